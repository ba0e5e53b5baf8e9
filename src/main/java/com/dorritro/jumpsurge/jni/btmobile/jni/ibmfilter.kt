package com.dorritro.jumpsurge.jni.btmobile.jni

import com.elvishew.xlog.XLog
import com.dorritro.jumpsurge.jni.btmobile.bean.CrankingAnalyzeBean

object ibmfilter {

    /**
     * Holds one callback only; assigning replaces the previous one, and while it is null results
     * are logged and dropped.
     */
    var listener: ((CrankingAnalyzeBean) -> Unit)? = null

    /**
     * Called from native code with the analysis result.
     */
    @JvmStatic
    fun Output(type: Int, mode: Int, count: Int, x: Float, y: Float, dataArray: FloatArray) {
        // The bean constructor takes x and y before mode, and count comes last, so this differs
        // from the native argument order.
        val bean = CrankingAnalyzeBean(type, x, y, mode, dataArray, count)
        XLog.tag("so_tag").w("分析回调: $bean")
        listener?.invoke(bean)
    }

}
