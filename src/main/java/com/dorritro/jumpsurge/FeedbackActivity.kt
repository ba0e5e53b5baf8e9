/*
 * Sends what the user typed as feedback through AppRepository and tells them, by a tip, once it
 * has been sent.
 */
package com.dorritro.jumpsurge

import com.alibaba.android.arouter.facade.annotation.Route
import com.dorritro.lib.core.http.repository.AppRepository
import com.dorritro.lib.core.ktbase.BaseViewModel
import com.dorritro.lib.core.ktbase.BaseViewModelActivity
import com.dorritro.lib.core.tools.ToastTools
import kotlinx.android.synthetic.main.activity_feedback.*

/** Feedback: the text is sent to the API; an empty text gives a tip. */
@Route(path = "/setting/feedback")
class FeedbackActivity : BaseViewModelActivity<BaseViewModel>() {

    override fun providerVMClass() = BaseViewModel::class.java

    override fun initContentView() = R.layout.activity_feedback

    override fun initView() {
        setTitleText(R.string.my_feedback)
        feedback_send_btn.setOnClickListener {
            val text = feedback_edit.text.toString().trim()
            // The text is trimmed first, so blank or whitespace-only input counts as empty: the
            // tip is shown and neither loading nor a request starts.
            if (text.isEmpty()) return@setOnClickListener ToastTools.showShort(R.string.feedback_empty)
            showLoading()
            // The request runs in the view model's launchUI; the sent tip is posted only after
            // feedback returns, so a call that throws skips it.
            viewModel.launchUI {
                AppRepository().feedback(text)
                viewModel.tip.postValue(getString(R.string.feedback_sent))
            }
        }
    }

    override fun initData() {
    }
}
