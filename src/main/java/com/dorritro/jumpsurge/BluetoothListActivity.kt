/*
 * Lets the user pick a tester from a live scan and moves the app's Bluetooth link to it. initView
 * builds and shows the list dialog, initData starts the scan as a WorkManager job, and each found
 * device arrives through found on the main thread and is added to the dialog. Choosing a device
 * saves its address, drops the current link and connects the chosen one; the connected callback
 * then ends the screen with RESULT_OK. found and onDestroy both use the lateinit dialog, so they
 * need initView to have run first.
 */
package com.dorritro.jumpsurge

import android.bluetooth.BluetoothDevice
import android.content.DialogInterface
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorritro.lib.core.BaseApplication
import com.dorritro.lib.core.bean.event.ble.BleSearchEvent
import com.dorritro.lib.core.bean.event.ble.BluetoothSearchResultEvent
import com.dorritro.lib.core.bluetooth.SearchBluetoothWorker
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.ktbase.BaseActivity
import com.dorritro.lib.ui.dialog.BluetoothListDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The device list (`/ble/list/activity`): scans for testers and lists them; the current link is
 * released, the chosen one connected and its address kept for the next start; closes (RESULT_OK)
 * once it is connected.
 */
@Route(path = "/ble/list/activity")
class BluetoothListActivity : BaseActivity() {
    private lateinit var dialog: BluetoothListDialog

    override fun initContentView() = R.layout.activity_bluetooth_list

    override fun initView() {
        setTitleText(R.string.ble_list_title)
        dialog = BluetoothListDialog.Builder(this)
            .setPositiveListener(object : BluetoothListDialog.OnClickListener {
                override fun onClick(dialog: DialogInterface?, selectDevice: BluetoothDevice?) {
                    // No device chosen: the screen just closes, and the saved address and the
                    // current link stay as they were; `return finish()` compiles because both
                    // sides are Unit.
                    if (selectDevice == null) return finish()
                    // The address is stored before the switch, so it is kept for the next start
                    // even if the new connection never comes up.
                    SharedManager.setDeviceAddress(selectDevice.address)
                    // disconnectService runs before connectBluetooth, so the current link is ended
                    // before the chosen device is connected.
                    BaseApplication.instance.disconnectService()
                    BaseApplication.instance.connectBluetooth(selectDevice)
                }
            })
            .setCancelListener(object : BluetoothListDialog.OnCancelClickListener {
                override fun onClick(dialog: DialogInterface?) = finish()
            })
            .create()
        dialog.show()
    }

    override fun initData() {
        // The scan is a one-time work request with no tie to this screen's lifecycle, which is why
        // onDestroy posts an event to stop it.
        WorkManager.getInstance(this).enqueue(OneTimeWorkRequest.from(SearchBluetoothWorker::class.java))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun found(event: BluetoothSearchResultEvent) {
        // Devices are added as their events come in; an event whose result is null adds nothing.
        event.result?.let { dialog.addDevice(it) }
    }

    override fun connected() {
        super.connected()
        // RESULT_OK tells the caller a tester is now connected; closing by cancel or with no
        // device sets no result here.
        setResult(RESULT_OK)
        finish()
    }

    override fun onDestroy() {
        // BleSearchEvent(2) asks the running scan to stop; it is posted however the screen closes,
        // whether by connecting, cancelling or otherwise.
        EventBus.getDefault().post(BleSearchEvent(2))
        dialog.dismiss()
        super.onDestroy()
    }
}
