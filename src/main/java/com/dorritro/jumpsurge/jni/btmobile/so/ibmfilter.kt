/*
 * Native entry points for version lookup, initialization, and feeding typed float sample arrays.
 */
package com.dorritro.jumpsurge.jni.btmobile.so

object ibmfilter {

    @JvmStatic
    external fun Version(): String

    @JvmStatic
    external fun Init()

    @JvmStatic
    external fun Input(type: Int, dataArray: FloatArray)

}
