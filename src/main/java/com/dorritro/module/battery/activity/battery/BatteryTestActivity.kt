/*
 * Runs the battery test screen: the chosen battery type and rating are kept here, and Start passes
 * them to BatteryViewModel.startTest. The view model's voltage, tip and result LiveData drive the
 * screen. The voltage reading starts in initData. A result is saved, opens the result screen with
 * the report and closes this one.
 */
package com.dorritro.module.battery.activity.battery

import android.view.Gravity
import com.alibaba.android.arouter.launcher.ARouter
import com.dorritro.btmobile.ui.picker.data.PickerData
import com.dorritro.lib.core.ktbase.BaseViewModelActivity
import com.dorritro.lib.ui.dialog.SelectDialog
import com.dorritro.lib.ui.picker.CharacterPickerWindow
import com.dorritro.lib.ui.picker.data.OptionsWindowHelper
import com.dorritro.module.battery.R
import kotlinx.android.synthetic.main.activity_battery_test.*

/**
 * The battery test, opened from Home: the battery type (SelectDialog) and the standard and rating
 * (picker) are chosen, Start runs the test on the tester, and the saved report opens the result.
 */
class BatteryTestActivity : BaseViewModelActivity<BatteryViewModel>() {

    // Index into battery_test_step1_choose; 0, its first entry, shows until the user picks
    // another.
    private var type = 0
    private var rating = PickerData()

    override fun providerVMClass() = BatteryViewModel::class.java

    override fun initContentView() = R.layout.activity_battery_test

    override fun initView() {
        setTitleText(R.string.home_tab_battery)
        battery_test_type.text = resources.getStringArray(R.array.battery_test_step1_choose)[type]
        battery_test_type.setOnClickListener {
            SelectDialog.Builder(this).datas(R.array.battery_test_step1_choose).setsSelect(type).setItemClickListener { index, item ->
                type = index
                battery_test_type.text = item.name
            }.create().show()
        }
        battery_test_rating.setOnClickListener {
            val window = CharacterPickerWindow(this)
            OptionsWindowHelper.setPickerData(window.pickerView)
            // The picker opens on the rating chosen last.
            OptionsWindowHelper.setCurrentPositions(window, rating.firstItem, rating.secondShow, "")
            window.listener = { first, second ->
                rating = OptionsWindowHelper.getData(first, second)
                battery_test_rating.text = "${rating.firstItem} ${rating.secondShow}"
            }
            window.showAtLocation(battery_test_rating, Gravity.BOTTOM, 0, 0)
        }
        battery_test_start.setOnClickListener {
            // Clears the last run's tip before a new test starts.
            battery_test_tip.text = ""
            viewModel.startTest(rating.firstItem, rating.secondItem, rating.secondShow, type)
        }
        // Shows two decimals, e.g. 12.6 shows as 12.60V.
        viewModel.volLiveData.observe(this) { battery_test_vol.text = String.format("%.2fV", it) }
        viewModel.tipLiveData.observe(this) {
            // Code 1003 shows the localized no-reply text; any other tip shows its message as
            // sent.
            battery_test_tip.text = if (it.code == 1003) getString(R.string.test_no_reply) else it.msg
        }
        viewModel.resultLiveData.observe(this) {
            viewModel.saveReport(it)
            ARouter.getInstance().build("/battery/result").withParcelable(BatteryTestResultActivity.KEY_DATA, it).navigation(this)
            // Because this screen finishes, back from the result screen skips it.
            finish()
        }
    }

    override fun initData() = viewModel.startVol()
}
