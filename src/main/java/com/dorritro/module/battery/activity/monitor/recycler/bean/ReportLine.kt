/*
 * Carries no data besides a type value, which defaults to 3.
 */
package com.dorritro.module.battery.activity.monitor.recycler.bean

data class ReportLine(val type: Int = 3)
