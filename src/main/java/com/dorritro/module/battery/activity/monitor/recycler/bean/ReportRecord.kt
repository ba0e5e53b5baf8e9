/*
 * Pairs a stored monitor report entity with a date string, with type defaulting to 1.
 */
package com.dorritro.module.battery.activity.monitor.recycler.bean

import com.dorritro.lib.core.db.entity.MonitorReportEntity

data class ReportRecord(val type: Int = 1, val bean: MonitorReportEntity, val date: String)
