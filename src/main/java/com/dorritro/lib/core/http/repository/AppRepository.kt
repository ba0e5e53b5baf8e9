package com.dorritro.lib.core.http.repository

import com.dorritro.lib.core.http.BaseRepository
import com.dorritro.lib.core.http.HttpClient

/** App version, feedback and the device's firmware packages. */
class AppRepository : BaseRepository() {

    /** The newest app version (`data` null when none is offered). */
    suspend fun getAppVersion() = HttpClient.api().appVersion()

    /** Sends the signed-in user's feedback text. */
    suspend fun feedback(content: String) = HttpClient.api().feedback(content)

    /** The firmware lines for device [sn], each with its newest package. */
    suspend fun getPackageSnList(sn: String) = HttpClient.api().packageList(sn)

    /** The texts of package [packageId]. */
    suspend fun getPackageDescribe(packageId: String) = HttpClient.api().packageDescribe(packageId)

    /** The download `url` of package [packageId] for device [sn]. */
    suspend fun getPackageInfo(sn: String, packageId: String) = HttpClient.api().packageInfo(sn, packageId)
}
