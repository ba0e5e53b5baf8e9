package com.dorritro.jumpsurge.fragment

import com.dorritro.jumpsurge.R
import com.dorritro.lib.core.BaseApplication
import com.dorritro.lib.core.bluetooth.event.BluetoothConnectEvent
import com.dorritro.lib.core.ktbase.BaseFragment
import kotlinx.android.synthetic.main.fragment_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** The Home tab: the tester's connection state; the tests and the monitor start here. */
class HomeFragment : BaseFragment() {

    override fun initContentView(): Int = R.layout.fragment_home

    override fun initView() {
        showConnectState()
    }

    override fun initData() {
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        showConnectState()
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getConnectState(event: BluetoothConnectEvent) {
        showConnectState()
    }

    private fun showConnectState() {
        home_connect_state.setText(if (BaseApplication.instance.isConnected) R.string.home_connected else R.string.home_disconnected)
    }
}
