/*
 * Shows a finished charging test: it reads a ReportEntity from the launching Intent, fills the
 * voltage and ripple labels, and picks a status text, icon and dial state from its
 * charging_test_status. The dial then animates toward the loaded and no-load voltages. Share and
 * print each capture the charging_result_lay layout to an image file through ScreenBean, save a
 * decoded copy, and then hand the file URI to the system share sheet or to PrintUtils.
 * ShareViewModel results are reported as success or error messages.
 */
package com.dorritro.module.battery.activity.charging

import android.Manifest
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.graphics.BitmapFactory
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.BarUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dorritro.lib.core.bean.tools.ScreenBean
import com.dorritro.lib.core.db.entity.ReportEntity
import com.dorritro.lib.core.ktbase.BaseViewModelActivity
import com.dorritro.lib.core.tools.ToastTools
import com.dorritro.lib.core.tools.listener.ShareListener
import com.dorritro.lib.core.utils.PictureUtils
import com.dorritro.lib.core.utils.PrintUtils
import com.dorritro.lib.core.utils.ScreenShotUtils
import com.dorritro.lib.ui.CircleVoltageResultView
import com.dorritro.module.battery.R
import com.dorritro.module.battery.viewmodel.ShareViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 充电测试结果页面
 */
@Route(path = "/battery/charging/result")
class ChargingTestResultActivity : BaseViewModelActivity<ShareViewModel>(), View.OnClickListener {

    /**
     * Stays an empty ReportEntity unless the Intent carries KEY_DATA. When the extra is present,
     * the non-null assertion in initView throws if the parcel reads back as null.
     */
    var data: ReportEntity = ReportEntity()

    override fun initContentView(): Int = R.layout.activity_charging_test_result

    override fun initView() {
        BarUtils.setStatusBarColor(this,ContextCompat.getColor(this,R.color.title_black_bg))
        mToolBar?.setBackgroundColor(ContextCompat.getColor(this,R.color.title_black_bg))
        setTitleText(R.string.home_tab_charging)
        if (intent.hasExtra(KEY_DATA)){
            data = intent.getParcelableExtra(KEY_DATA)!!
        }
        findViewById<Button>(R.id.charging_result_share_btn).setOnClickListener(this)
        findViewById<Button>(R.id.charging_result_print_btn).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.v_back).setOnClickListener(this)
        // Voltages are formatted to two decimals, so 12.634 shows as "12.63V". Ripple is printed
        // unformatted with an "mV" suffix.
        findViewById<TextView>(R.id.charging_result_load_vol).text = String.format("%.2f",data.charging_loaded_vol)+"V"
        findViewById<TextView>(R.id.charging_result_no_load_vol).text = String.format("%.2f",data.charging_noLoad_vol) +"V"
        findViewById<TextView>(R.id.charging_result_ripple).text = "${data.charging_ripple}mV"
        // The tip text follows the status code 1 to 4. Any other code reuses the status-1 text.
        when (data.charging_test_status){
            1 ->{
                findViewById<TextView>(R.id.charging_result_tip_text).text = getString(R.string.charging_status2_1)
            }
            2 ->{
                findViewById<TextView>(R.id.charging_result_tip_text).text = getString(R.string.charging_status2_2)
            }
            3 ->{
                findViewById<TextView>(R.id.charging_result_tip_text).text = getString(R.string.charging_status2_3)
            }
            4 ->{
                findViewById<TextView>(R.id.charging_result_tip_text).text = getString(R.string.charging_status2_4)
            }
            else ->{
                findViewById<TextView>(R.id.charging_result_tip_text).text = getString(R.string.charging_status2_1)
            }
        }
        // The dial state runs inverse to the status. Status 1 gives 3 with the error icon, 2 gives
        // 2 with the warning icon, and 3 gives 1 with the success icon. Status 4 and any unknown
        // code fall to the else branch, which shows the error look even though status 4 has its
        // own tip text above.
        when (data.charging_test_status){
            1 ->{
                findViewById<CircleVoltageResultView>(R.id.circle_result_view).voltageState = 3
                findViewById<ImageView>(R.id.charging_result_tip_img).setImageResource(R.drawable.ic_connect_error_svg)
            }
            2 ->{
                findViewById<CircleVoltageResultView>(R.id.circle_result_view).voltageState = 2
                findViewById<ImageView>(R.id.charging_result_tip_img).setImageResource(R.drawable.ic_connect_warn_svg)
            }
            3 ->{
                findViewById<CircleVoltageResultView>(R.id.circle_result_view).voltageState = 1
                findViewById<ImageView>(R.id.charging_result_tip_img).setImageResource(R.drawable.ic_connect_success_svg)
            }else ->{
            findViewById<CircleVoltageResultView>(R.id.circle_result_view).voltageState = 3
            findViewById<ImageView>(R.id.charging_result_tip_img).setImageResource(R.drawable.ic_connect_error_svg)
        }
        }

        // The centre value is set from the no-load voltage before setVol starts the dial
        // animation.
        findViewById<CircleVoltageResultView>(R.id.circle_result_view).setCenterSpeed(data.charging_noLoad_vol)
        setVol(data.charging_loaded_vol,data.charging_noLoad_vol)

        // A result code of 1 counts as success. Any other code shows its message as an error. The
        // loading indicator is dismissed first in either case.
        viewModel.resultLiveData.observe(this) {
            dismissLoading()
            if (it.code == 1) {
                showSuccessMsg(it.msg)
            } else {
                showErrorMsg(it.msg)
            }
        }
    }

    companion object{
        const val KEY_DATA = "report"
    }
    override fun initData() {

    }

    override fun providerVMClass(): Class<ShareViewModel>? {
        return ShareViewModel::class.java
    }
    override fun onClick(v: View?) {
        // Matches the clicked view by equality against a fresh lookup of each id, so views without
        // one of these three ids do nothing.
        when(v){
            findViewById<LinearLayout>(R.id.v_back) ->{
                finish()
            }
            findViewById<Button>(R.id.charging_result_share_btn) -> {
                // Capture and share start only after the storage permission is granted. A denial
                // shows a short toast instead.
                RxPermissions(this)
                    .request(Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                    .subscribe { aBoolean ->
                        if (aBoolean) {
                            CoroutineScope(Dispatchers.IO).launch {
                                val bean = ScreenBean()
                                // shotScreen fills bean, including its fileUri, which the next
                                // line reads back. The decode therefore depends on this call
                                // having finished writing the file.
                                ScreenShotUtils.shotScreen(applicationContext, findViewById<LinearLayout>(R.id.charging_result_lay), 3, bean)
                                val bitmap = contentResolver.openInputStream(bean.fileUri).use { BitmapFactory.decodeStream(it) }
                                PictureUtils.saveBitmap(bitmap)
                                // The share listener callbacks are empty, so completion, error and
                                // cancel produce no feedback here.
                                ScreenShotUtils.shareImgSystem(bean,this@ChargingTestResultActivity,object : ShareListener {
                                    override fun onComplete() {
                                    }

                                    override fun onError(code: Int, throwable: Throwable) {
                                    }

                                    override fun onCancel(code: Int) {

                                    }

                                })
                            }

                        }else{
                            ToastTools.showShort("no access")
                        }
                    }
            }
            findViewById<Button>(R.id.charging_result_print_btn) ->{
                //打印
                CoroutineScope(Dispatchers.Main).launch {
                    withContext(Dispatchers.IO) {
                        val bean = ScreenBean()
                        ScreenShotUtils.shotScreen(applicationContext, findViewById<LinearLayout>(R.id.charging_result_lay), 3, bean)
                        val bitmap = contentResolver.openInputStream(bean.fileUri).use { BitmapFactory.decodeStream(it) }
                        PictureUtils.saveBitmap(bitmap)
                        PrintUtils.planA(primaryBaseActivity!!, bean.fileUri)
                        Log.w("123", "截图信息:$bean")
                    }
                    ToastTools.showShort(R.string.tip_photo_saved)
                }

            }
        }
    }

    /**
     * Derives the dial duration from the first voltage and clamps it to 1000–3000. For example,
     * 12.6 gives (6.6 / 12) × 3000 = 1650. A value of 10 gives exactly 1000, 20 gives 3500 and is
     * capped at 3000, and anything at or below 10 is raised to 1000.
     */
    private fun setVol(firstVol: Float, secondVol: Float) {
        // The Float result is truncated toward zero by toLong before the bounds are applied.
        var time = ((firstVol - 6) / 12 * 3000).toLong()
        if (time < 1000) {
            time = 1000
        }
        if (time > 3000) {
            time = 3000
        }
        findViewById<CircleVoltageResultView>(R.id.circle_result_view).setSpeed(firstVol, secondVol, time)
    }
}
