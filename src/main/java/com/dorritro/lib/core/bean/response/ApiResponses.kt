package com.dorritro.lib.core.bean.response

import com.dorritro.lib.core.bean.base.Resp

/** An API answer with its [data]. */
class DataResp<T> : Resp() {
    var data: T? = null
}

/** One page of [records] out of [total]. */
class PageData<T> {
    var total: Int = 0
    var records: ArrayList<T> = ArrayList()
}

/** A statement page (code "21"/"22"/"23"). */
class StatementBean {
    var code: String = ""
    var htmlContent: String? = null
}

/** The newest app version the server offers; [upgradeFlag] 1 forces the update. */
class AppVersionBean {
    var versionCode: Int = 0
    var versionName: String = ""
    var description: String = ""
    var upgradeFlag: Int = 0
}

/** A firmware line for a device: its newest package [maxVersionSoftId] at [maxVersion]. */
class PackageRecord {
    var softName: String = ""
    var softCode: String = ""
    var maxVersion: String? = null
    var maxVersionSoftId: String = ""
}

/** A firmware package's texts. */
class PackageDescribe {
    var otherExplain: ArrayList<Explain> = ArrayList()

    /** One text; [valueType] 3 is the update description. */
    class Explain {
        var valueType: Int = 0
        var textDescription: String = ""
    }
}

/** Where a firmware package is downloaded. */
class PackageInfo {
    var url: String = ""
}
