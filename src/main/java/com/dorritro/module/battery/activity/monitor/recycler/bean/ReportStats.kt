/*
 * Holds the text a ResultStatsViewDelegate row shows, with type defaulting to 1.
 */
package com.dorritro.module.battery.activity.monitor.recycler.bean

data class ReportStats(val type: Int = 1, val content: String)
