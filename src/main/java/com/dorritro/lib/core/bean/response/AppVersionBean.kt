package com.dorritro.lib.core.bean.response

/** The app version the API offers: [versionCode] above the installed one asks for an update. */
class AppVersionBean {
    var versionCode: Int = 0
    var versionName: String? = null
    var description: String? = null
    /** 1: the update is required. */
    var upgradeFlag: Int = 0
}
