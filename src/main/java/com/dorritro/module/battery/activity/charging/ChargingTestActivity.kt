/*
 * Runs the charging test screen: step records which steps are done, and Next calls the view
 * model's step that follows. The tip codes the view model sends move step on and set the
 * instructions. The voltage reading begins in initData and is stopped in onDestroy.
 */
package com.dorritro.module.battery.activity.charging

import com.alibaba.android.arouter.launcher.ARouter
import com.dorritro.lib.core.ktbase.BaseViewModelActivity
import com.dorritro.module.battery.R
import kotlinx.android.synthetic.main.activity_charging_test.*

/**
 * The charging test, opened from Home with the engine running: Next runs the ripple step, then the
 * no-load step, then the loaded step, each after the user's go; the saved report opens the result.
 */
class ChargingTestActivity : BaseViewModelActivity<ChargingViewModel>() {

    /** Steps done: 0 none, 1 ripple, 2 no-load. */
    private var step = 0

    override fun providerVMClass() = ChargingViewModel::class.java

    override fun initContentView() = R.layout.activity_charging_test

    override fun initView() {
        setTitleText(R.string.home_tab_charging)
        charging_test_tip.setText(R.string.charging_step_ripple)
        charging_test_next.setOnClickListener {
            // Next stays disabled until the next tip arrives, so one tap can start a step only
            // once.
            charging_test_next.isEnabled = false
            when (step) {
                0 -> viewModel.startCoreStep()
                1 -> viewModel.startCoreStep2()
                else -> viewModel.startCoreStep3()
            }
        }
        viewModel.volLiveData.observe(this) { charging_test_vol.text = String.format("%.2fV", it) }
        viewModel.tipLiveData.observe(this) {
            charging_test_next.isEnabled = true
            when (it.code) {
                2001 -> charging_test_tip.setText(R.string.charging_step_no_load)
                2002 -> charging_test_tip.setText(R.string.charging_step_load)
                1003 -> charging_test_tip.setText(R.string.test_no_reply)
                else -> charging_test_tip.text = it.msg
            }
            // Code 2001 after the ripple step gives 1, so the next tap runs startCoreStep2, and
            // 2002 gives 2, which leads to startCoreStep3. Any other code, 1003 included, sets 0,
            // and Next starts from the ripple step again.
            step = if (it.code == 2001) 1 else if (it.code == 2002) 2 else 0
        }
        viewModel.resultLiveData.observe(this) {
            // Saves the report as type 3 before it opens the result screen.
            viewModel.saveReport(it, 3)
            ARouter.getInstance().build("/battery/charging/result").withParcelable(ChargingTestResultActivity.KEY_DATA, it).navigation(this)
            finish()
        }
    }

    override fun initData() = viewModel.readVol()

    override fun onDestroy() {
        viewModel.stopCoreReadVol()
        super.onDestroy()
    }
}
