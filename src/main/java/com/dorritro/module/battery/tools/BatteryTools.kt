package com.dorritro.module.battery.tools

/** Battery ratings: standards, CCA, state of charge and health. */
object BatteryTools {

    /** CCA factor of each battery type (battery_test_step1_choose order); the tester measures every type alike. */
    val batteryTypes = floatArrayOf(1f, 1f, 1f, 1f, 1f)

    /** The tester's region of a rating standard: 0 China (GB), 1 Europe (EN, DIN, IEC), 2 America and Japan. */
    fun getCcaType(standard: String) = when (standard) {
        "GB" -> 0
        "EN", "DIN", "IEC" -> 1
        else -> 2
    }

    /** The rating the tester takes: a GB capacity in Ah as CCA (8.5 A per Ah), any other as it is. */
    fun getCcaValue(standard: String, rated: Float) = (if (standard == "GB") rated * 8.5f else rated).toInt()

    /** State of charge in % from the rest voltage: 11.8 V empty, 12.7 V full. */
    fun getSoc(vol: Float) = ((vol - 11.8f) / 0.9f * 100).toInt().coerceIn(0, 100)

    /** State of health in %: the measured CCA against the rated one. */
    fun getSoh(cca: Int, rated: Int) = if (rated <= 0) 0 else (cca * 100 / rated).coerceIn(0, 100)
}
