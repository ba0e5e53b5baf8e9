/*
 * Wraps the native ibmfilter library, loaded on construction, forwarding version queries,
 * initialisation and voltage batches to it.
 */
package com.dorritro.jumpsurge.jni.btmobile

import com.dorritro.jumpsurge.jni.btmobile.bean.CrankingAnalyzeBean
import com.dorritro.jumpsurge.jni.btmobile.so.ibmfilter

class VolTool {

    init {
        System.loadLibrary("ibmfilter")
    }

    fun queryVersion(): String {
        return ibmfilter.Version()
    }

    fun initSo() {
        ibmfilter.Init()
    }

    fun putVols(type: Int, vols: FloatArray) {
        ibmfilter.Input(type, vols)
    }

    fun listener(callback: (CrankingAnalyzeBean) -> Unit) {
        // Assigning replaces any earlier listener, so only the latest callback receives results.
        com.dorritro.jumpsurge.jni.btmobile.jni.ibmfilter.listener = {
            callback(it)
        }
    }
}
