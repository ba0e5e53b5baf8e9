package com.dorritro.lib.core.http.repository

import com.dorritro.lib.core.http.BaseRepository
import com.dorritro.lib.core.http.HttpClient

/** The signed-in user's test reports on the server. */
class BatteryRepository : BaseRepository() {

    /** Uploads one report; `data` is its server id. */
    suspend fun reportUpload(deviceSn: String?, testJson: String, time: String) = HttpClient.api().reportUpload(deviceSn, testJson, time)

    /** A page of reports, newest first, in `data.records`. */
    suspend fun reportQuery(page: Int, pageSize: Int) = HttpClient.api().reportQuery(page, pageSize)

    suspend fun reportDelete(id: String?) = HttpClient.api().reportDelete(id)
}
