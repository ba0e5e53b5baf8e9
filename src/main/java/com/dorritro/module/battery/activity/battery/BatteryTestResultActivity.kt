/*
 * Displays a saved battery test report: it reads a ReportEntity from the launching intent, formats
 * its fields into eight title/value rows for a RecyclerView, and sets a status text, icon and
 * circular gauge from the test status and voltage. All setup happens in initView, which must fill
 * batteryValues completely before the rows are built at its end. The share and print buttons
 * screenshot the report layout off the main thread, then pass the image to the system share sheet
 * or to the print helper. Each result emitted by the ShareViewModel's LiveData closes the loading
 * indicator and shows a success or error message.
 */
package com.dorritro.module.battery.activity.battery

import android.Manifest
import android.graphics.BitmapFactory
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Route
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.BarUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dorritro.lib.core.bean.tools.ScreenBean
import com.dorritro.lib.core.db.entity.ReportEntity
import com.dorritro.lib.core.ktbase.BaseViewModelActivity
import com.dorritro.lib.core.tools.GsonTool
import com.dorritro.lib.core.tools.ToastTools
import com.dorritro.lib.core.tools.listener.ShareListener
import com.dorritro.lib.core.utils.PictureUtils
import com.dorritro.lib.core.utils.PrintUtils
import com.dorritro.lib.core.utils.ScreenShotUtils
import com.dorritro.module.battery.R
import com.dorritro.module.battery.adapter.BatteryResultsAdapter
import com.dorritro.module.battery.bean.BatteryResultsBean
import com.dorritro.module.battery.viewmodel.ShareViewModel

import kotlinx.android.synthetic.main.activity_battery_test_result.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Route(path = "/battery/result")
class BatteryTestResultActivity : BaseViewModelActivity<ShareViewModel>(), View.OnClickListener {
    private val mBattery = ArrayList<BatteryResultsBean>()
    private var mAdapter: BatteryResultsAdapter? = null
    /**
     * Eight value slots whose indexes match batteryTitle one-to-one: type, standard, capacity,
     * SOH, SOC, CCA, voltage, resistance.
     */
    private val batteryValues = arrayOfNulls<String>(8)
    private var batteryTitle: Array<String?>? = null

    companion object {
        const val KEY_DATA: String = "report"
    }

    /**
     * Starts as an empty ReportEntity and is replaced only when the intent carries the KEY_DATA
     * extra.
     */
    var data = ReportEntity()

    override fun initContentView() = R.layout.activity_battery_test_result

    override fun initData() {

    }

    override fun initView() {
        BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent))
        mToolBar?.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))

        setTitleText(R.string.home_tab_battery)
        if (intent.hasExtra(KEY_DATA)) {
            // If the extra key is present but holds null, the !! throws.
            data = intent.getParcelableExtra(KEY_DATA)!!
        }
        batteryTitle = arrayOf(
            this.getString(R.string.battery_new_step1),
            this.getString(R.string.battery_new_step2),
            this.getString(R.string.battery_step3),
            this.getString(R.string.report_battery_soh),
            this.getString(R.string.report_battery_soc),
            this.getString(R.string.report_battery_cca),
            this.getString(R.string.report_battery_vol),
            this.getString(R.string.report_battery_resistance)
        )
        mAdapter = BatteryResultsAdapter(this)
        rv_list.layoutManager = LinearLayoutManager(this)
        rv_list.adapter = mAdapter

        getString(R.string.all_test_tip2)
        getString(R.string.all_test_tip3)
        getString(R.string.all_test_tip4)
        // The battery type is one-based, so getBatteryType must return a value from 1 to the
        // array's length, or the lookup throws.
        batteryValues[0] = resources.getStringArray(R.array.battery_test_step1_choose)[GsonTool.getBatteryType(data.battery_type) - 1]
        batteryValues[1] = data.battery_standard
        // The standards CCA, SAE, JIS and BCI label both capacity and cranking value with "CCA".
        // Any other standard uses "A", so a capacity of "600" under another standard becomes
        // "600A".
        when (data.battery_standard) {
            "CCA","SAE","JIS","BCI" -> {
                batteryValues[2] = data!!.battery_capacity + "CCA"
                batteryValues[5] = "${data.battery_cca}CCA"
            }
            else -> {
                batteryValues[2] = data!!.battery_capacity + "A"
                batteryValues[5] = "${data.battery_cca}A"
            }
        }
        batteryValues[3] = "${data.battery_soh}%"
        batteryValues[4] = "${data.battery_soc}%"
        batteryValues[6] = "${data.battery_vol}V"
        batteryValues[7] = "${data.battery_resistance}mΩ"

        v_back.setOnClickListener(this)
        tv_share.setOnClickListener(this)
        charging_result_print_btn.setOnClickListener(this)
        Log.w("123","data:${data}")
        // Status 4 reuses the text for status 2. Any status outside 0 to 4 falls through to the
        // status2_5 text.
        when (data.battery_test_status) {
            0 -> battery_result_tip_text.text = this.getString(R.string.battery_status2_0)
            1 -> battery_result_tip_text.text = this.getString(R.string.battery_status2_1)
            2 -> battery_result_tip_text.text = this.getString(R.string.battery_status2_2)
            3 -> battery_result_tip_text.text = this.getString(R.string.battery_status2_3)
            4 -> battery_result_tip_text.text = this.getString(R.string.battery_status2_2)
            else -> battery_result_tip_text.text = this.getString(R.string.battery_status2_5)
        }
        // Icon and gauge state follow a coarser grouping than the text: 0 is success (state 1); 1,
        // 2 and 4 are warnings (state 2); 3 and anything else are errors (state 3).
        when (data.battery_test_status) {
            0 -> {
                battery_result_tip_img.setImageResource(R.drawable.ic_connect_success_svg)
                circle_result_view.voltageState = 1
            }
            1, 2, 4 -> {
                battery_result_tip_img.setImageResource(R.drawable.ic_connect_warn_svg)
                circle_result_view.voltageState = 2
            }
            else -> {
                battery_result_tip_img.setImageResource(R.drawable.ic_connect_error_svg)
                circle_result_view.voltageState = 3
            }
        }
        var progress = data.battery_vol
        // animation duration scales with the voltage, at least one second
        var duration = ((progress - 6) / 12 * 3000).toLong()
        // A reading of 18 V gives (18 - 6) / 12 * 3000 = 3000 ms. Any reading of 6 V or less
        // yields zero or less and is raised here.
        if (duration < 1000) {
            duration = 1000L
        }
        // Start and end speed are both the voltage, so the gauge animates straight to that
        // reading. The completion callback does nothing.
        circle_result_view.setSpeed(progress.toFloat(), progress.toFloat(), duration) {

        }
        circle_result_view.setCenterSpeed(progress.toFloat())

        // Shows the message as a success only when the code is 1. Any other code is shown as an
        // error.
        viewModel.resultLiveData.observe(this) {
            dismissLoading()
            if (it.code == 1) {
                showSuccessMsg(it.msg)
            } else {
                showErrorMsg(it.msg)
            }
        }

        // Pairs titles and values by index, so both arrays must keep the same order and length.
        for (i in batteryTitle!!.indices) {
            val bean: BatteryResultsBean = BatteryResultsBean()
            bean.batteryTitle = batteryTitle!![i]
            bean.batteryValue = batteryValues[i]
            mBattery.add(bean)
        }

        mAdapter!!.setData(mBattery, false)
    }

    /**
     * Dispatches by comparing the clicked view with each control. The back and share branches
     * return early.
     */
    override fun onClick(v: View?) {
        if (v == v_back) {
            finish()
            return
        }
        if (v == tv_share) {
            // Sharing runs only after storage permission is granted. The capture, decode and save
            // then run on an IO coroutine before the system share sheet opens with the screenshot.
            RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe {
                if (it) {
                    CoroutineScope(Dispatchers.IO).launch {
                        val screenBean = ScreenBean()
                        ScreenShotUtils.shotScreen(applicationContext, battery_report_lay, 1, screenBean)
                        // The screenshot is read back through its content URI. use closes the
                        // stream once decoding finishes.
                        val bitmap = contentResolver.openInputStream(screenBean.fileUri).use { BitmapFactory.decodeStream(it) }
                        PictureUtils.saveBitmap(bitmap)
                        // All three share callbacks are empty, so the outcome of sharing is not
                        // reported to the user.
                        ScreenShotUtils.shareImgSystem(screenBean, this@BatteryTestResultActivity, object : ShareListener {
                            override fun onComplete() {

                            }

                            override fun onError(code: Int, throwable: Throwable) {

                            }

                            override fun onCancel(code: Int) {

                            }
                        })
                    }
                } else {
                    ToastTools.showShort("no access")
                }
            }
            return
        }
        if (v == charging_result_print_btn) {
            // Launched on Main so that, after the IO block finishes, execution returns to the main
            // thread for the toast.
            CoroutineScope(Dispatchers.Main).launch {
                withContext(Dispatchers.IO) {
                    val screenBean = ScreenBean()
                    ScreenShotUtils.shotScreen(applicationContext, battery_report_lay, 1, screenBean)
                    val bitmap = contentResolver.openInputStream(screenBean.fileUri).use { BitmapFactory.decodeStream(it) }
                    PictureUtils.saveBitmap(bitmap)
                    // Hands the screenshot's URI to the print helper while still on the IO
                    // dispatcher. primaryBaseActivity must be non-null here.
                    PrintUtils.planA(primaryBaseActivity!!, screenBean.fileUri)
                    Log.w("123","截图信息:${screenBean}")
                }
                // This toast runs on the main thread once the capture, save and print hand-off
                // are done.
                ToastTools.showShort(R.string.tip_photo_saved)
            }
        }
    }

    /**
     * Supplies ShareViewModel as the class behind viewModel.
     */
    override fun providerVMClass(): Class<ShareViewModel>? {
        return ShareViewModel::class.java
    }

}
