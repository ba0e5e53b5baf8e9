package com.dorritro.lib.core.bean.response

/** One report the server holds: its id and the report's JSON as uploaded. */
class ResponseReportData {
    var testReportId: String = ""
    var testInfo: String = ""
}
