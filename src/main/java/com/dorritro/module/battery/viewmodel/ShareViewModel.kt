package com.dorritro.module.battery.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dorritro.lib.core.ktbase.BaseViewModel

/** The result screens' view model: the outcome of a share ([Result.code] 1 success). */
class ShareViewModel : BaseViewModel() {

    class Result(val code: Int, val msg: String)

    val resultLiveData = MutableLiveData<Result>()
}
