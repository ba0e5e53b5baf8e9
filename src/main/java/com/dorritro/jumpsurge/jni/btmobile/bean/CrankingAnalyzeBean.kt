/*
 * Holds one cranking analysis result delivered to VolTool listeners.
 */
package com.dorritro.jumpsurge.jni.btmobile.bean

data class CrankingAnalyzeBean(
    val type: Int,
    val volMin: Float,
    val volStart: Float,
    val crankingTimeCount: Int,
    val volData: FloatArray,
    val secondIndex: Int,
) {
    /**
     * Omits volData, so printing a result does not list every sample.
     */
    override fun toString(): String {
        return "CrankingAnalyzeBean(type=$type, volMin=$volMin, volStart=$volStart, crankingTimeCount=$crankingTimeCount, secondIndex=$secondIndex)"
    }
}
