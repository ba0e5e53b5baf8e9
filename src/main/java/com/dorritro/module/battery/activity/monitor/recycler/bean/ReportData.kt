/*
 * Holds a report row's title and content text, with type defaulting to 1.
 */
package com.dorritro.module.battery.activity.monitor.recycler.bean

data class ReportData(val type: Int = 1, val title: String, val content: String)
