package com.dorritro.lib.core.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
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

    /** Hands a found version on once: the observer that each start adds gets no version found before. */
    val updateLiveData: MutableLiveData<AppVersionBean> = object : MutableLiveData<AppVersionBean>() {
        private var pending = false

        override fun setValue(value: AppVersionBean?) {
            pending = true
            super.setValue(value)
        }

        override fun observe(owner: LifecycleOwner, observer: Observer<in AppVersionBean>) {
            super.observe(owner) { if (pending) { pending = false; observer.onChanged(it) } }
        }
    }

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
