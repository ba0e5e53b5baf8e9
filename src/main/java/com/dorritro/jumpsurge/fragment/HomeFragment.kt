/*
 * Drives the Home tab from the app's connection state. Every render reads
 * BaseApplication.instance.isConnected afresh instead of keeping a copy; while the fragment is
 * started it listens on EventBus, re-rendering on each connect event and showing each voltage
 * event as text and on the gauge. Voltage polling through HomeViewModel runs only between onResume
 * and onPause. The test entries and the monitor check the connection at click time and otherwise
 * show the connect tip.
 */
package com.dorritro.jumpsurge.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.alibaba.android.arouter.launcher.ARouter
import com.dorritro.jumpsurge.R
import com.dorritro.jumpsurge.viewmodel.HomeViewModel
import com.dorritro.lib.core.BaseApplication
import com.dorritro.lib.core.bluetooth.event.BluetoothConnectEvent
import com.dorritro.lib.core.bluetooth.event.BluetoothVolEvent
import com.dorritro.lib.core.ktbase.BaseFragment
import com.dorritro.module.battery.activity.battery.BatteryTestActivity
import com.dorritro.module.battery.activity.charging.ChargingTestActivity
import com.dorritro.module.battery.activity.cranking.CrankingTestActivity
import kotlinx.android.synthetic.main.fragment_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** The Home tab: the tester's connection state; the tests and the monitor start here. */
class HomeFragment : BaseFragment() {

    override fun initContentView(): Int = R.layout.fragment_home

    override fun initView() {
        // The state is shown here and again in onStart, so the first frame is right before any
        // event arrives.
        showConnectState()
        home_battery.setOnClickListener(test(BatteryTestActivity::class.java))
        home_charging.setOnClickListener(test(ChargingTestActivity::class.java))
        home_cranking.setOnClickListener(test(CrankingTestActivity::class.java))
        home_monitor.setOnClickListener { open("/battery/monitor/main") }
    }

    /** A test entry: opens the test's screen, or asks to connect the tester first. */
    private fun test(screen: Class<*>) = View.OnClickListener {
        // isConnected is read on every click, not when the listener is built, so a listener made
        // while disconnected opens the test once the tester is linked.
        if (BaseApplication.instance.isConnected) startActivity(Intent(context, screen)) else showBluetoothConnectTip()
    }

    override fun initData() {
    }

    /** A routed entry (the monitor): opens [path], or asks to connect the tester first. */
    private fun open(path: String) {
        if (BaseApplication.instance.isConnected) ARouter.getInstance().build(path).navigation(context) else showBluetoothConnectTip()
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        // Registering first and then re-reading the state catches any connect or disconnect that
        // happened while the fragment was stopped and unregistered.
        showConnectState()
    }

    override fun onStop() {
        super.onStop()
        // From here until the next onStart, connect and voltage events are missed, which is why
        // onStart re-renders.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getConnectState(event: BluetoothConnectEvent) {
        showConnectState()
    }

    /** The connection state; while disconnected, no voltage. */
    private fun showConnectState() {
        val connected = BaseApplication.instance.isConnected
        home_connect_state.setText(if (connected) R.string.home_connected else R.string.home_disconnected)
        // On disconnect the voltage text is blanked and the needle moved to the gauge's minimum;
        // while connected nothing is reset here, and the next voltage event sets both.
        if (!connected) {
            home_vol_text.text = ""
            home_vol_gauge.setSpeed(home_vol_gauge.minSpeed, home_vol_gauge.minSpeed, 300)
        }
    }

    // The tester: an entry to the device list, and its live voltage, polled while Home is shown.
    private val volViewModel: HomeViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The device list opens whatever the connection state, since it is where the user connects
        // or switches tester.
        home_connect.setOnClickListener { ARouter.getInstance().build("/ble/list/activity").navigation(context) }
    }

    override fun onResume() {
        super.onResume()
        // Polling is bound to resume and pause, so it stops whenever Home leaves the foreground.
        volViewModel.startReadVol()
    }

    override fun onPause() {
        super.onPause()
        volViewModel.stopReadVol()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showVol(event: BluetoothVolEvent) {
        // One value drives both views: a 12.6 V event shows 12.6 through the home_vol format and
        // moves the needle to 12.6.
        home_vol_text.text = getString(R.string.home_vol, event.vol)
        home_vol_gauge.setSpeed(event.vol, event.vol, 300)
    }
}
