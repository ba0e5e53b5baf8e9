/*
 * Loads a statement page by mapping a type to a request code and fetching it through LmsRepository
 * inside launchUI. The result is posted to htmlViewData as a single-shot HtmlBean.
 */
package com.dorritro.jumpsurge.viewmodel

import com.dorritro.lib.core.http.repository.LmsRepository
import com.dorritro.lib.core.ktbase.BaseViewModel
import com.dorritro.lib.core.utils.SingleLiveEvent

class PolicyViewModel: BaseViewModel() {

    private val lmsRepository: LmsRepository by lazy { LmsRepository() }
    val htmlViewData = SingleLiveEvent<HtmlBean>()

    data class HtmlBean(
        val body: String? = null,
        val action:Int = 0
    )

    fun loadStatement(type: Int) {
        launchUI {
            // Types 1, 2 and 3 map to codes 21, 22 and 23, and any other type falls back to 21;
            // for example, type 5 requests "21".
            val code = when(type){
                1 -> 21
                2 -> 22
                3 -> 23
                else -> 21
            }
            val json = lmsRepository.getStatementUrl(code.toString())
            //有内容:请求成功 action = 1,否则:请求失败 action = 0
            htmlViewData.postValue(if (json != null && !json.htmlContent.isNullOrBlank()) HtmlBean(json.htmlContent, 1) else HtmlBean())
        }
    }
}
