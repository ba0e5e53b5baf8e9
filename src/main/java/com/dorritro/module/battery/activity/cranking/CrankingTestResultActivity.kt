/*
 * Shows the result of one cranking test: the voltage, the time, a status message and icon, and the
 * voltage curve on a chart. The test arrives as a ReportEntity in the launching intent. initView
 * stores it in data and fills the fixed views. initData reads the same field, so the chart shows
 * the passed report only if initView has already run. The share and print buttons both capture the
 * result layout as an image on a background thread, then pass it to the system share sheet or to
 * the printer.
 */
package com.dorritro.module.battery.activity.cranking

import android.Manifest
import android.graphics.BitmapFactory
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.BarUtils
import com.elvishew.xlog.XLog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dorritro.lib.core.bean.tools.ScreenBean
import com.dorritro.lib.core.db.entity.ReportEntity
import com.dorritro.lib.core.ktbase.BaseViewModelActivity
import com.dorritro.lib.core.tools.ToastTools
import com.dorritro.lib.core.tools.listener.ShareListener
import com.dorritro.lib.core.utils.PictureUtils
import com.dorritro.lib.core.utils.PrintUtils
import com.dorritro.lib.core.utils.ScreenShotUtils
import com.dorritro.module.battery.R
import com.dorritro.module.battery.activity.monitor.view.MonitorChartResultView
import com.dorritro.module.battery.viewmodel.ShareViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Route(path = "/battery/cranking/result")
class CrankingTestResultActivity : BaseViewModelActivity<ShareViewModel>(),View.OnClickListener {

    companion object {
        /**
         * Intent extra key under which the caller puts a Parcelable ReportEntity.
         */
        const val KEY_DATA = "report"
    }

    /**
     * Starts as an empty ReportEntity, so the views can still be filled when the intent carries no
     * report.
     */
    var data : ReportEntity = ReportEntity()
        override fun initContentView(): Int {
        return R.layout.activity_cranking_test_result
    }

    override fun initView() {
        BarUtils.setStatusBarColor(this@CrankingTestResultActivity, ContextCompat.getColor(this@CrankingTestResultActivity, R.color.title_black_bg))
        mToolBar?.setBackgroundColor(ContextCompat.getColor(this@CrankingTestResultActivity, R.color.title_black_bg))
        setTitleText(R.string.home_tab_cranking)
        if (intent.hasExtra(KEY_DATA)){
            // hasExtra only checks the key, so a null value stored under it makes the !! throw a
            // NullPointerException here.
            data = intent.getParcelableExtra<ReportEntity>(KEY_DATA)!!
            Log.w("123","cranking data: $data")

        }
        var crankingResultTipText = getString(R.string.all_test_tip2)
        var crankingResultTipText3 = getString(R.string.all_test_tip3)
        var crankingResultTip = getString(R.string.all_test_tip4)

        findViewById<Button>(R.id.cranking_result_share_btn).setOnClickListener(this)
        findViewById<Button>(R.id.cranking_result_print_btn).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.v_back).setOnClickListener(this)
        // Rounds to two decimals, so 11.456 is shown as 11.46 followed by V.
        findViewById<TextView>(R.id.cranking_result_vol).setText(String.format("%.2f",data.cranking_vol)+"V")
        findViewById<TextView>(R.id.cranking_result_time).setText(data.cranking_time.toString() +"ms")
        // Statuses 1 to 4 each pick their own message, and any other value falls back to the
        // status 1 text.
        when(data.cranking_test_status){
            1->{findViewById<TextView>(R.id.cranking_result_tip_text).setText(getString(R.string.cranking_status2_1))}
            2->{findViewById<TextView>(R.id.cranking_result_tip_text).setText(getString(R.string.cranking_status2_2))}
            3->{findViewById<TextView>(R.id.cranking_result_tip_text).setText(getString(R.string.cranking_status2_3))}
            4->{findViewById<TextView>(R.id.cranking_result_tip_text).setText(getString(R.string.cranking_status5))}
            else-> {findViewById<TextView>(R.id.cranking_result_tip_text).setText(getString(R.string.cranking_status2_1))}
        }

        // The icon mapping differs from the message mapping: 1 gets the warning icon, 2 and 3 the
        // success icon, and 4 or any other value the error icon.
        when(data.cranking_test_status){
            1->{findViewById<ImageView>(R.id.cranking_result_tip_img).setImageResource(R.drawable.ic_connect_warn_svg)}
            2->{findViewById<ImageView>(R.id.cranking_result_tip_img).setImageResource(R.drawable.ic_connect_success_svg)}
            3->{findViewById<ImageView>(R.id.cranking_result_tip_img).setImageResource(R.drawable.ic_connect_success_svg)}
            else->{findViewById<ImageView>(R.id.cranking_result_tip_img).setImageResource(R.drawable.ic_connect_error_svg)}
        }
        // Each result from the view model hides the loading indicator. Code 1 is shown as success
        // and any other code as an error.
        viewModel.resultLiveData.observe(this) { recordSource ->
            dismissLoading()
            if (recordSource.code == 1) {
                showSuccessMsg(recordSource.msg)
            } else {
                showErrorMsg(recordSource.msg)
            }
        }

    }

    override fun initData() {

        var list = ArrayList<Float>()
        try{
            // The voltages are stored as text such as "[12.1,11.8,9.6]". Stripping the brackets
            // and splitting on commas gives "12.1", "11.8" and "9.6". Parsing stops at the first
            // bad entry and keeps the floats already added. An empty string yields one empty
            // token, which fails toFloat, so the list stays empty.
            for(i in data.cranking_voltage_arr.replace("[","").replace("]","").split (",")){
                list.add(i.toFloat())
            }
        }catch (e: Exception) {
            XLog.e("数据提取错误")
        }

        // The chart receives whatever was parsed, even an empty or partial list.
        findViewById<MonitorChartResultView>(R.id.chart).addEntry(list,1 )
        findViewById<MonitorChartResultView>(R.id.chart).indexTip(data.cranking_min_vol, data.cranking_vol, data.cranking_min_index, data.cranking_start_index)

    }

    /**
     * Finds which control was clicked by comparing v against each control looked up by id.
     */
    override fun onClick(v: View?) {

        if(v == findViewById<LinearLayout>(R.id.v_back)){
            finish()
        }else if(v == findViewById<Button>(R.id.cranking_result_share_btn)){
            // Asks for read-storage permission before sharing. If it is denied, only a toast is
            // shown.
            RxPermissions(this)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { granted->
                    if (granted) {
                        // The new scope is not bound to the activity's lifecycle, so the work
                        // continues after the activity finishes.
                        CoroutineScope(Dispatchers.IO).launch {
                            val shareBean = ScreenBean()
                            // The ScreenBean is made fresh for each capture, and its fileUri is
                            // read right after this call.
                            ScreenShotUtils.shotScreen(applicationContext, findViewById<LinearLayout>(R.id.cranking_result_lay)as View, 2,shareBean)
                            // Reads the captured image back from fileUri and decodes it before
                            // PictureUtils saves it.
                            var path = PictureUtils.saveBitmap(contentResolver.openInputStream(shareBean.fileUri).use { BitmapFactory.decodeStream(it) })
                            ScreenShotUtils.shareImgSystem(shareBean, this@CrankingTestResultActivity, object : ShareListener {
                                override fun onComplete() {
                                }

                                override fun onError(id: Int, throwable: Throwable) {
                                }

                                override fun onCancel(id: Int) {
                                }
                            })

                        }
                    } else {
                        ToastTools.showShort("no access")
                    }
                }
        }else if(v == findViewById<Button>(R.id.cranking_result_print_btn)){
            // The toast runs on Main once the screenshot, save and print hand-off are done.
            CoroutineScope(Dispatchers.Main).launch{
                // Runs the same capture steps as sharing, but without the permission request, and
                // then prints.
                withContext(Dispatchers.IO) {
                    val shareBean = ScreenBean()
                    ScreenShotUtils.shotScreen(applicationContext, findViewById<LinearLayout>(R.id.cranking_result_lay)as View, 2,shareBean)
                    var path = PictureUtils.saveBitmap(contentResolver.openInputStream(shareBean.fileUri).use { BitmapFactory.decodeStream(it) })
                    // Throws a NullPointerException if primaryBaseActivity is null.
                    PrintUtils.planA(primaryBaseActivity!!, shareBean.fileUri)
                    Log.w("123","截图信息:${shareBean.toString()}")
                }
                ToastTools.showShort(R.string.tip_photo_saved)
            }

        }


    }
    /**
     * Supplies the ViewModel class that the base activity is given for viewModel.
     */
    override fun providerVMClass(): Class<ShareViewModel>?  = ShareViewModel::class.java



}
