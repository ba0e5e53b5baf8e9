package com.dorritro.lib.core.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorritro.lib.core.bean.response.AppVersionBean

/** Asks the API whether a newer app version exists; [updateLiveData] gets it when there is one. */
class VersionViewModel : ViewModel() {

    val updateLiveData: MutableLiveData<AppVersionBean> = MutableLiveData()

    fun checkVersion() {
    }
}
