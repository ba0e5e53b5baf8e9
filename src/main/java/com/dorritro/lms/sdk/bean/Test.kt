/*
 * Mutable string and integer pair with data-class equality and copy.
 */
package com.dorritro.lms.sdk.bean

data class Test(
    var str:String,
    var a:Int
)
