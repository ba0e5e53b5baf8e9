/*
 * Holds a date string for a report row, with type defaulting to 1.
 */
package com.dorritro.module.battery.activity.monitor.recycler.bean

data class ReportDate(val type: Int = 1, val date: String)
