/*
 * Shows one of three statement pages. The intent's type picks the title and is passed to
 * PolicyViewModel.loadStatement; the htmlViewData observer loads the fetched HTML into the WebView
 * when action is 1 and otherwise shows the failure text, which requestError also shows.
 * requestFinally hides the loading that initData starts.
 */
package com.dorritro.jumpsurge

import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorritro.jumpsurge.viewmodel.PolicyViewModel
import com.dorritro.lib.core.ktbase.BaseViewModelActivity
import kotlinx.android.synthetic.main.activity_policy.*

/** A statement page: `key_theme_type` 1/2/3 is fetched from the API and shown; a failed fetch shows the failure text. */
@Route(path = "/app/policy")
class PolicyActivity : BaseViewModelActivity<PolicyViewModel>() {
    // Read on first use; a missing extra gives 1.
    private val type by lazy { intent.getIntExtra("key_theme_type", 1) }

    override fun providerVMClass() = PolicyViewModel::class.java

    override fun initContentView() = R.layout.activity_policy

    override fun initView() {
        setTitleText(listOf(R.string.statement_private, R.string.statement_policy, R.string.statement_copyright)[(type - 1).coerceIn(0, 2)])
        viewModel.htmlViewData.observe(this) {
            // With action 1 the body must be non-null, since `!!` throws otherwise; the HTML is
            // loaded with no base URL.
            if (it.action == 1) policy_web.loadDataWithBaseURL(null, it.body!!, "text/html", "utf-8", null)
            policy_fail_txt.visibility = if (it.action == 1) View.GONE else View.VISIBLE
        }
    }

    override fun initData() {
        showLoading()
        viewModel.loadStatement(type)
    }

    override fun requestError(it: Exception?) {
        super.requestError(it)
        policy_fail_txt.visibility = View.VISIBLE
    }

    override fun requestFinally(it: Int?) = dismissLoading()
}
