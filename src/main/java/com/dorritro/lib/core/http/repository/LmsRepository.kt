package com.dorritro.lib.core.http.repository

import com.dorritro.lib.core.http.BaseRepository
import com.dorritro.lib.core.http.HttpClient

/** Statement pages. */
class LmsRepository : BaseRepository() {

    /** The statement of [code] ("21", "22", "23"), with its `htmlContent`. */
    suspend fun getStatementUrl(code: String) = HttpClient.api().statement(code).data
}
