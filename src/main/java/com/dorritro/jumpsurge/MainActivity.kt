/*
 * Hosts the main screen with bottom tabs: a ViewPager of home, report and my fragments, switched
 * by three tab buttons that route through onClick into changeTab and setTextColor. selectTab holds
 * the current index. It is written to the saved-state bundle and read back on restore, so the same
 * page, icon, status bar style and label color return. Setup requests storage permission, tries to
 * reconnect automatically to a saved Bluetooth device and checks the version. Each resume
 * reapplies the stored language to LMS, and the back key asks for confirmation before exiting the
 * whole app.
 */
package com.dorritro.jumpsurge

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.BarUtils
import com.elvishew.xlog.XLog
import com.dorritro.jumpsurge.adapter.FragmentPagerAdapter
import com.dorritro.jumpsurge.fragment.HomeFragment
import com.dorritro.jumpsurge.fragment.MyFragment
import com.dorritro.jumpsurge.fragment.ReportFragment
import com.dorritro.lib.core.BaseApplication
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.ktbase.BaseActivity
import com.dorritro.lib.core.tools.PermissionTool
import com.dorritro.lib.core.tools.ToastTools
import com.dorritro.lib.core.viewmodel.VersionViewModel
import com.dorritro.lib.core.widget.dialog.TipDialog
import com.dorritro.lms.sdk.LMS
import kotlinx.android.synthetic.main.activity_mian.*

/**
 * des   : app 主界面
 * <p>
 * 为底Tab 所在页面
 */
@Route(path = "/app/main")
class MainActivity : BaseActivity(), View.OnClickListener {
    // Index of the visible tab: 0 home, 1 report, 2 my, following the fragment order in initPager.
    // It is the only tab state that is saved across recreation.
    private var selectTab: Int = 0 //选中的哪个Tab
    private val viewModel: VersionViewModel by viewModels()

    override fun initContentView(): Int = R.layout.activity_mian

    override fun initView() {
        // uiActive is set here and cleared in onDestroy, so it stays true while this screen
        // exists.
        BaseApplication.instance.uiActive = true
        BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent))
        mToolBar?.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
        initPager()
        id_tab_index.setOnClickListener(this@MainActivity)
        id_tab_record.setOnClickListener(this@MainActivity)
        id_tab_my.setOnClickListener(this@MainActivity)
        // Tab 0 is the default; onRestoreInstanceState overrides it when a saved tab exists.
        changeTab(0)
        setTextColor(0)

        viewModel.checkVersion()  //检索版本
    }

    override fun initData() {
        // A denied storage permission only logs a warning. deviceConnect below does not depend on
        // this result.
        mRxPermissions!!.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe { granted ->
            if (!granted) {
                XLog.w("没有赋予文件读写权限")
            }
        }

        deviceConnect()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_TAB_SELECT, selectTab)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // getInt returns 0 when the key is absent, which falls back to the home tab.
        selectTab = savedInstanceState.getInt(KEY_TAB_SELECT)
        changeTab(selectTab)
        setTextColor(selectTab)
    }

    /**
     * 初始化Pager
     */
    private fun initPager() {
        val fragments: MutableList<Fragment> = ArrayList()
        fragments.add(HomeFragment());
        fragments.add(ReportFragment());
        fragments.add(MyFragment())
        id_viewpager.adapter = FragmentPagerAdapter(supportFragmentManager, fragments)
        // ViewPager keeps pages within 3 positions of the current one alive, and with three pages
        // that covers all of them.
        id_viewpager.offscreenPageLimit = 3 //三页面预加载
    }

    /**
     * 切换Tab
     *
     * @param postion
     */
    private fun changeTab(postion: Int) {
        // All three icons are cleared first so at most one stays selected. A position outside 0 to
        // 2 leaves none selected and the pager where it was.
        img_index.isSelected = false
        img_record.isSelected = false
        img_my.isSelected = false

        when (postion) {
            0 -> {
                BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent))
                BarUtils.setStatusBarLightMode(this, false)

                id_viewpager.currentItem = 0
                img_index.isSelected = true
            }
            // Only the report tab uses a white status bar with light mode on, and only this case
            // forces the bar visible. Tabs 0 and 2 use a transparent bar with light mode off.
            1 -> {
                BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white))
                BarUtils.setStatusBarVisibility(this, true)
                BarUtils.setStatusBarLightMode(this, true)

                id_viewpager.currentItem = 1
                img_record.isSelected = true
            }
            2 -> {
                BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent))
                BarUtils.setStatusBarLightMode(this, false)

                id_viewpager.currentItem = 2
                img_my.isSelected = true
            }
        }
    }

    /**
     * 重置Tab文字颜色
     */
    private fun setTextColor(postion: Int) {
        // Every label is reset to the unselected color before the chosen one is highlighted,
        // mirroring the icon reset in changeTab.
        text_index.setTextColor(Color.parseColor("#98A1AF"))
        text_record.setTextColor(Color.parseColor("#98A1AF"))
        text_my.setTextColor(Color.parseColor("#98A1AF"))

        when (postion) {
            0 -> {
                text_index.setTextColor(Color.parseColor("#FF333333"))
            }
            1 -> {
                text_record.setTextColor(Color.parseColor("#FF333333"))
            }
            2 -> {
                text_my.setTextColor(Color.parseColor("#FF333333"))
            }
        }
    }

    override fun onClick(v: View?) {
        // Views are matched by identity against the three tab containers. Any other view falls
        // into the empty branch and changes nothing.
        when (v) {
            id_tab_index -> {
                selectTab = 0
                changeTab(selectTab)
                setTextColor(selectTab)
            }
            id_tab_record -> {
                selectTab = 1
                changeTab(selectTab)
                setTextColor(selectTab)
            }
            id_tab_my -> {
                selectTab = 2
                changeTab(selectTab)
                setTextColor(selectTab)
            }
            else -> {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 100 with result code 200 is handled. The select_lan extra, defaulting
        // to 0, goes to selectLanguage, followed by a success toast.
        if (requestCode == 100 && resultCode == 200) {
            data!!.let {
                if (it.hasExtra("select_lan")) {
                    selectLanguage(it.getIntExtra("select_lan", 0))
                    ToastTools.showShort(R.string.tip_save_success)
                }
            }
        }
    }

    //点击返回键退出应用
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is not passed to super.onKeyDown. Exiting happens only through the dialog's
        // positive button, which calls exitAll and then finishes this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//如果是返回键,退出应用
            TipDialog.Builder(this)
                .setMessage(R.string.main_exit)
                .setCancelListener(R.string.app_no)
                .setPositiveListener(R.string.app_yes) {
                    BaseApplication.instance.exitAll()
                    finish()
                }
                .create().show()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 已保存设备且开启自动连接、当前未连接时，自动连接设备
     */
    private fun deviceConnect() {
        // Without Bluetooth scan permission, the reconnect is skipped entirely.
        if (!PermissionTool.checkBluetoothScan()) {
            return
        }
        val macStr = SharedManager.getDeviceAddress()
        // A reconnect needs all three conditions: a non-empty saved address, auto-connect turned
        // on and no current connection.
        if (!TextUtils.isEmpty(macStr) && SharedManager.getAutoConnect() && !BaseApplication.instance.isConnected) {
            // getRemoteDevice builds the device object from the saved MAC string. BaseApplication
            // makes the connection itself.
            val bluetoothDevice: BluetoothDevice =
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macStr)
            Log.w("123", "自动连接设备 address: $macStr, type:${bluetoothDevice.type}")
            BaseApplication.instance.connectBluetooth(bluetoothDevice)
        }
    }

    override fun onResume() {
        super.onResume()
        // Applied on every resume, so a language chosen on another screen takes effect when the
        // user comes back here.
        LMS.getInstance().setLanguage(SharedManager.getLanguage(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        BaseApplication.instance.uiActive = false
    }

    companion object {
        /**
         * Bundle key under which selectTab is saved and restored.
         */
        private const val KEY_TAB_SELECT: String = "tab_select"
    }
}
