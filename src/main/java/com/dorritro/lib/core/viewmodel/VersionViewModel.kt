package com.dorritro.lib.core.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.AppUtils
import com.dorritro.lib.core.bean.response.AppVersionBean
import com.dorritro.lib.core.http.repository.AppRepository
import com.elvishew.xlog.XLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Asks the API whether a newer app version exists; [updateLiveData] gets it when there is one. */
class VersionViewModel : ViewModel() {

    val updateLiveData: MutableLiveData<AppVersionBean> = MutableLiveData()

    /** A failed check is only logged: the prompt simply does not come. */
    fun checkVersion() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val version = AppRepository().getAppVersion().data
                if (version != null && version.versionCode > AppUtils.getAppVersionCode()) updateLiveData.postValue(version)
            } catch (e: Exception) {
                XLog.w("版本检查失败: ${e.message}")
            }
        }
    }
}
