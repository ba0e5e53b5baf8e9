package com.dorritro.lib.core.bean.livedata

/** The firmware package found for the tester: its texts from the API and its files here. */
class FirmwareInfoBean {
    var sn = ""
    var describe = ""
    var remoteVersion = ""
    var softCode = ""
    var fileUrl = ""
    var fileName = ""
    var upgradePackagePath = ""
}

/** A version check's answer: whether [remoteVersion] is newer than [localVersion], and its [info]. */
class UpdateInfoBean(val hasUpdate: Boolean, val softCode: String, val info: String, val remoteVersion: String, val localVersion: String)

/** An upgrade step's [action] (e.g. -1 failed, 302 done, 1001 ask to download) with its [progress] and [versionInfo]. */
class UpdatePackageBean(val action: Int, val progress: Int = 0, val versionInfo: String = "")
