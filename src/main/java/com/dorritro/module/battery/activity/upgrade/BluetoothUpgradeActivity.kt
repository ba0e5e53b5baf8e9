/*
 * Shows the connected battery's firmware version, checks the server for a newer package and, with
 * the user's confirmation, runs the over-the-air upgrade. On start it reads the local version from
 * the Bluetooth service and calls checkVersion on the firmware view model. The result decides
 * whether the upgrade button, tip and release notes are shown. A click calls upgradeVersion, and a
 * downFirmwareLiveData event with action 1000 passes the package path and remote version to the
 * OTA view model's startTask. From then on, the OTA view model's progress and result events drive
 * the progress dialog and the final message.
 */
package com.dorritro.module.battery.activity.upgrade

import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.widget.NestedScrollView
import com.alibaba.android.arouter.facade.annotation.Route
import com.elvishew.xlog.XLog
import com.dorritro.lib.core.BaseApplication
import com.dorritro.lib.core.bluetooth.core.BluetoothLeService
import com.dorritro.lib.core.ktbase.BaseViewModelActivity
import com.dorritro.lib.core.tools.CheckDoubleClick
import com.dorritro.lib.core.tools.VersionTool
import com.dorritro.lib.core.widget.dialog.TipDialog
import com.dorritro.lib.core.widget.dialog.UpdateProgressDialog
import com.dorritro.lib.ui.widget.MarqueeButton
import com.dorritro.module.battery.R
import com.dorritro.module.battery.activity.upgrade.viewmodel.BluetoothUpgradeFirmwareViewModel
import com.dorritro.module.battery.activity.upgrade.viewmodel.BluetoothUpgradeOtaViewModel

/**
 * Registered with ARouter under this path, so other modules open this screen by the string rather
 * than by the class.
 */
@Route(path = "/battery/bluetooth/upgrade")
class BluetoothUpgradeActivity : BaseViewModelActivity<BluetoothUpgradeFirmwareViewModel>(), View.OnClickListener {

    /**
     * Set when the OTA view model reports action 100 and read at action 302 to log the elapsed
     * time; for example, a value of 10000 followed by success at 70000 logs 60000ms.
     */
    private var startSendTime = 0L

    private val otaViewModel: BluetoothUpgradeOtaViewModel by viewModels()

    /**
     * Set true when the upgrade button is clicked and cleared only in connected(); while true,
     * disConnected() returns before showing the disconnection dialog.
     */
    private var isUpgrade = false

    /**
     * 固件升级进度弹窗
     */
    var updateProgressDialog : UpdateProgressDialog? = null

    /**
     * The base class creates the activity's viewModel from this class; the OTA view model is
     * created separately through viewModels().
     */
    override fun providerVMClass(): Class<BluetoothUpgradeFirmwareViewModel>? = BluetoothUpgradeFirmwareViewModel::class.java

    override fun initContentView(): Int = R.layout.activity_bluetooth_upgrade

    /**
     * All observers are registered here, and the version check is started at the end of this
     * method.
     */
    override fun initView() {
        setTitleText(R.string.setting_firmware_update)
        setViewWhetherToDisplay(View.GONE)

        findViewById<MarqueeButton>(R.id.bluetooth_update_btn).setOnClickListener(this)
        findViewById<ImageView>(R.id.bluetooth_update_img).setOnClickListener(this)

        // Action 1001 shows a confirmation; confirming starts downloadFile with a loading
        // indicator, and cancelling closes the screen.
        viewModel.downloadTipLiveData.observe(this) {
            when(it.action){
                400 -> {//下载固件包失败
                    dismissLoading()
                    showSuccessMsg(R.string.setting_firmware_update_get_information_error){ finish() }
                }
                1001 -> {//立刻下载固件，提示用户
                    dismissLoading()
                    TipDialog.Builder(this)
                        .setMessage(R.string.firmware_update_tip)
                        .setPositiveListener(R.string.app_confirm) {
                            showLoading(getString(R.string.setting_firmware_update_get_information))
                            viewModel.downloadFile()
                        }
                        .setCancelListener(R.string.app_cancel){ finish() }
                        .create().show()
                }
            }
        }

        // Handles the OTA life cycle: 100 marks the start time, 301 shows the checking text, and
        // -1 and 302 close the progress dialog before showing their result message.
        otaViewModel.updateLiveData.observe(this) {
            when(it.action){
                100 ->{
                    Log.w("123", "请求升级已准备")
                    startSendTime = System.currentTimeMillis()
                }
                -1 ->{//升级失败
                    cancelProgress()
                    showSuccessMsg(R.string.setting_firmware_update_updating_error) { finish() }
                    // Re-enables the button disabled in onClick, so its text can show the failure
                    // state.
                    findViewById<MarqueeButton>(R.id.bluetooth_update_btn).isEnabled = true
                    findViewById<MarqueeButton>(R.id.bluetooth_update_btn).setText(R.string.setting_firmware_update_updating_error)
                }
                301 ->{//版本校验
                    Log.w("123", "版本校验")
                    findViewById<MarqueeButton>(R.id.bluetooth_update_btn).setText(R.string.setting_firmware_update_checking)
                }
                302 ->{//升级成功
                    cancelProgress()
                    Log.w("123", "升级校验成功")
                    findViewById<MarqueeButton>(R.id.bluetooth_update_btn).isEnabled = true
                    findViewById<MarqueeButton>(R.id.bluetooth_update_btn).setText(R.string.setting_firmware_update)
                    findViewById<TextView>(R.id.bluetooth_update_tip_text).setText(R.string.setting_firmware_update_latest_version)
                    findViewById<TextView>(R.id.bluetooth_update_version_text).text =
                        "${getString(R.string.setting_firmware_update_version)}V${it.versionInfo}"
                    // After a successful upgrade, the button and release notes are hidden, leaving
                    // only the new version number.
                    findViewById<MarqueeButton>(R.id.bluetooth_update_btn).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.bluetooth_upgrade_tip).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.bluetooth_update_info_text).visibility = View.GONE
                    findViewById<NestedScrollView>(R.id.bluetooth_update_info_lay).visibility = View.GONE
                    Log.w("123", "send package usage time: ${System.currentTimeMillis() - startSendTime}ms")
                    showSuccessMsg(R.string.setting_firmware_update_updating_successful) { finish() }
                }
            }
        }
        // Each progress value is written into the dialog, so 42 is displayed as "42%" followed by
        // the updating text on a second line.
        otaViewModel.sendProcessLiveData.observe(this){
            updateProgress(it)
        }
        otaViewModel.versionLiveData.observe(this) {
            findViewById<TextView>(R.id.bluetooth_update_version_text).text =
                "${getString(R.string.setting_firmware_update_version)}V${it}"
        }
        // Both versions pass through VersionTool.getVersion before display. The local version is
        // always shown, and hasUpdate alone decides whether the button, tip and release notes
        // become visible.
        viewModel.checkVersionLiveData.observe(this) {
            dismissLoading()
            findViewById<TextView>(R.id.bluetooth_update_tip_text).visibility = View.VISIBLE
            val remoteVersion = VersionTool.getVersion(it.remoteVersion)
            val localVersion = VersionTool.getVersion(it.localVersion)
            findViewById<TextView>(R.id.bluetooth_update_version_text).text =
                "${getString(R.string.setting_firmware_update_version)}V${localVersion}"
            if(it.hasUpdate){//需要升级
                findViewById<MarqueeButton>(R.id.bluetooth_update_btn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.bluetooth_upgrade_tip).visibility = View.VISIBLE
                findViewById<NestedScrollView>(R.id.bluetooth_update_info_lay).visibility = View.VISIBLE
                findViewById<TextView>(R.id.bluetooth_update_tip_text).text =
                    "${getString(R.string.setting_firmware_update_uversion)}V${remoteVersion}"
                findViewById<TextView>(R.id.bluetooth_update_info_text).text = "${getString(R.string.setting_firmware_update_content)}\n${it.info}"
                findViewById<TextView>(R.id.bluetooth_update_info_text).visibility = View.VISIBLE
            }else{
                findViewById<MarqueeButton>(R.id.bluetooth_update_btn).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.bluetooth_upgrade_tip).visibility = View.INVISIBLE
                findViewById<NestedScrollView>(R.id.bluetooth_update_info_lay).visibility = View.GONE
                findViewById<TextView>(R.id.bluetooth_update_tip_text).setText(R.string.setting_firmware_update_latest_version)
            }
        }
        // Action 1000 starts the OTA transfer only when bean is non-null; a null bean leaves the
        // screen unchanged with no message.
        viewModel.downFirmwareLiveData.observe(this) {
            if(it.action == 200){
                dismissLoading()
                findViewById<TextView>(R.id.bluetooth_update_tip_text).visibility = View.VISIBLE
                findViewById<TextView>(R.id.bluetooth_update_tip_text).setText(R.string.setting_firmware_update_latest_version)
            }else if (it.action == 400){
                dismissLoading()
                showSuccessMsg(it.msg)
            }else if (it.action == 1000){
                if (it.bean != null) {
                    otaViewModel.startTask(it.bean.upgradePackagePath, it.bean.remoteVersion)
                }
            }
        }

        // With no Bluetooth service, the version label reads "Null", no check is started, and the
        // upgrade controls stay hidden.
        val service = BaseApplication.instance.bluetoothService
        if (service == null){
            findViewById<TextView>(R.id.bluetooth_update_version_text).text = "${getString(R.string.setting_firmware_update_version)}Null"
        } else {
            // The service is cast to BluetoothLeService to read versionName; the loading indicator
            // stays up until checkVersionLiveData or an error event dismisses it.
            val version = VersionTool.getVersion((service as BluetoothLeService).versionName)
            findViewById<TextView>(R.id.bluetooth_update_version_text).text = "${getString(R.string.setting_firmware_update_version)}V${version}"
            findViewById<TextView>(R.id.bluetooth_update_tip_text).visibility = View.INVISIBLE
            viewModel.checkVersion()
            showLoading(getString(R.string.setting_firmware_update_get_information))
        }
        // These views start hidden whatever the service state; only the check result at
        // checkVersionLiveData reveals them.
        findViewById<TextView>(R.id.bluetooth_update_info_text).visibility = View.GONE
        findViewById<NestedScrollView>(R.id.bluetooth_update_info_lay).visibility = View.GONE

        findViewById<MarqueeButton>(R.id.bluetooth_update_btn).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.bluetooth_upgrade_tip).visibility = View.INVISIBLE
    }

    override fun initData() {
    }

    /**
     * Keeps the screen on while this screen is in the foreground, so the display does not sleep
     * during a long transfer.
     */
    override fun onResume() {
        super.onResume()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * The flag is cleared on pause, so it never outlives the visible screen.
     */
    override fun onPause() {
        super.onPause()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Views are matched by comparing against fresh findViewById lookups of the two clickable
     * views.
     */
    override fun onClick(v: View){
        if(v == findViewById<MarqueeButton>(R.id.bluetooth_update_btn)){
            isUpgrade = true
            viewModel.upgradeVersion()
            // Disabling the button blocks repeated clicks until a failure or success event enables
            // it again.
            findViewById<MarqueeButton>(R.id.bluetooth_update_btn).isEnabled = false
            findViewById<MarqueeButton>(R.id.bluetooth_update_btn).setText(R.string.setting_firmware_update_updating)
        }else if (v == findViewById<ImageView>(R.id.bluetooth_update_img)){
            if (CheckDoubleClick.isFastDoubleClick()) return
        }
    }

    /**
     * 更新进度
     */
    private fun updateProgress(progress: Int){
        // Reuses a single dialog instance. The first call creates it with the current value. When
        // the dialog exists but is hidden, it is shown again with its previous text, and the new
        // value appears from the next call.
        if (updateProgressDialog?.isShowing == true) {
            updateProgressDialog?.messageText?.text = "${progress}%\n${getString(R.string.setting_firmware_update_updating)}"
        } else {
            if (updateProgressDialog == null) {
                updateProgressDialog = UpdateProgressDialog.Builder(this)
                    .setMessage("${progress}%\n${getString(R.string.setting_firmware_update_updating)}")
                    .create()
            }
            updateProgressDialog!!.show()
        }
    }

    /**
     * 隐藏进度弹窗
     */
    private fun cancelProgress(){
        // Only dismisses the dialog and keeps the instance, so a later updateProgress can show it
        // again.
        if (updateProgressDialog?.isShowing == true) {
            updateProgressDialog?.dismiss()
        }
    }

    /**
     * Clearing the flag here means a disconnection after reconnecting shows the dialog again.
     */
    override fun connected() {
        super.connected()
        isUpgrade = false
    }

    /**
     * 用于显示蓝牙断开弹窗
     */
    private var disConnectDialog: TipDialog? = null

    /**
     * Returns early when the service reports resetStatus 0 or an upgrade has been started.
     * Otherwise it drops any loading indicator and offers a dialog whose confirm button closes the
     * screen.
     */
    override fun disConnected() {
        val service = BaseApplication.instance.bluetoothService
        if(service?.resetStatus == 0) return
        if(isUpgrade){
            return
        }
        dismissLoading()
        // Prevents stacking a second dialog when several disconnection events arrive while one is
        // still open.
        if (disConnectDialog?.isShowing == true) return
        disConnectDialog = TipDialog.Builder(this)
            .setMessage(R.string.bluetooth_connect_error)
            .setPositiveListener(R.string.app_confirm) {
                finish()
            }.create()
        disConnectDialog?.show()
    }

    /**
     * An error whose text matches this string resource is only logged; every other error goes to
     * the base class handling.
     */
    override fun httpErrorTip(text: String, requestUrl: String) {
        if(text.contentEquals(getString(R.string.http_code_z15109))){
            XLog.w("绑定异常提示: $text")
        }else{
            super.httpErrorTip(text, requestUrl)
        }
    }


}
