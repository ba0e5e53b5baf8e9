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
    fun Output(type: Int, crankingTimeCount: Int, secondIndex: Int, volMin: Float, volStart: Float, dataArray: FloatArray) {
        // The bean constructor takes volMin and volStart before crankingTimeCount, and secondIndex
        // comes last, so this differs from the native argument order.
        val bean = CrankingAnalyzeBean(type, volMin, volStart, crankingTimeCount, dataArray, secondIndex)
        XLog.tag("so_tag").w("分析回调: $bean")
        listener?.invoke(bean)
    }

}
