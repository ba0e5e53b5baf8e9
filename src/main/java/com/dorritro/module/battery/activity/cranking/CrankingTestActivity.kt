package com.dorritro.module.battery.activity.cranking

import com.alibaba.android.arouter.launcher.ARouter
import com.dorritro.lib.core.ktbase.BaseViewModelActivity
import com.dorritro.module.battery.R
import kotlinx.android.synthetic.main.activity_cranking_test.*

/**
 * The cranking test, opened from Home: the clamps are checked and the voltage shows; Start samples
 * the voltage until the filter has seen a crank (or the wait ends), and the saved report opens the
 * result. A failure stops the sampling.
 */
class CrankingTestActivity : BaseViewModelActivity<CrankingDemoViewModel>() {

    override fun providerVMClass() = CrankingDemoViewModel::class.java

    override fun initContentView() = R.layout.activity_cranking_test

    override fun initView() {
        setTitleText(R.string.home_tab_cranking)
        cranking_test_start.isEnabled = false
        cranking_test_start.setOnClickListener {
            cranking_test_start.isEnabled = false
            cranking_test_tip.setText(R.string.cranking_step_crank)
            viewModel.startReadVol()
            viewModel.startTest()
        }
        viewModel.volLiveData.observe(this) { cranking_test_vol.text = String.format("%.2fV", it) }
        viewModel.tipLiveData.observe(this) {
            if (it.code == 2001) {
                cranking_test_start.isEnabled = true
                cranking_test_tip.setText(R.string.cranking_step_start)
            } else {
                viewModel.cancelReadVol()
                if (it.code == 1003) cranking_test_tip.setText(R.string.cranking_timeout) else cranking_test_tip.text = it.msg
            }
        }
        viewModel.resultLiveData.observe(this) {
            viewModel.saveReport(it)
            ARouter.getInstance().build("/battery/cranking/result").withParcelable(CrankingTestResultActivity.KEY_DATA, it).navigation(this)
            finish()
        }
    }

    override fun initData() = viewModel.startFirst()
}
