/*
 * Abstract base for the app's screens that runs a fixed start-up order in onCreate. It locks
 * orientation, inflates the subclass layout, colors the status bar and registers in the
 * application's activity list, then binds the shared toolbar, calls initView and initData, and
 * checks login state. Toolbar fields are filled only when the layout has a toolbar_lay view, so
 * the title, icon and right-menu setters do nothing without one, while the getters throw.
 * Bluetooth connect events and version-update prompts arrive only between onStart and onStop. The
 * dialog helpers keep one loading dialog and one message dialog per screen, and a language change
 * is stored, applied and followed by a delayed recreate.
 */
package com.dorritro.lib.core.ktbase

import android.animation.ValueAnimator
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.annotation.Nullable
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LanguageUtils
import com.elvishew.xlog.XLog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dorritro.lib.core.BaseApplication
import com.dorritro.lib.core.R
import com.dorritro.lib.core.bluetooth.event.BluetoothConnectEvent
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.common.UserInfoManager
import com.dorritro.lib.core.tools.AppLanguageUtils
import com.dorritro.lib.core.tools.ScreenTool
import com.dorritro.lib.core.viewmodel.VersionViewModel
import com.dorritro.lib.core.widget.dialog.MsgDialog
import com.dorritro.lib.core.widget.dialog.TipDialog
import com.dorritro.lib.core.widget.dialog.TipProgressDialog
import com.dorritro.lib.core.widget.dialog.VersionTipDialog
import com.dorritro.lms.sdk.LMS
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 功能介绍：页面基类
 */
abstract class BaseActivity : RxAppCompatActivity() {

    //是否显示左上角的menu
    protected var showMenuLeft: Boolean = false

    /**
     * Main-looper handler; its pending posts, including the delayed recreate from change, are
     * dropped in onDestroy.
     */
    var mHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Simple name of the runtime subclass, not of BaseActivity.
     */
    val TAG: String = javaClass.simpleName

    /**
     * Shared by showBluetoothConnectTip, connected and the public setter, so a dialog set from
     * outside is the one connected dismisses.
     */
    @Nullable
    private var tipDialog: TipDialog? = null

    /**
     * Only one loading dialog is held; showLoading replaces it on each call.
     */
    @Nullable
    private var hud: TipProgressDialog? = null

    /**
     * Holds the dialog built by showSuccessMsg; while it is showing, later calls reuse it.
     */
    @Nullable
    private var errorTipDialog: TipDialog? = null

    /**
     * The context before attachBaseContext applies the language wrapper.
     */
    var primaryBaseActivity: Context? = null
        protected set

    /**
     * Created in onCreate and set to null in onDestroy, so it is usable only between them.
     */
    protected var mRxPermissions: RxPermissions? = null

    /**
     * Activity-scoped view model obtained lazily; its updateLiveData drives the prompt in onStart.
     */
    val versionViewModel: VersionViewModel by viewModels()

    private var bluetoothAnimator: ValueAnimator? = null

    /**
     * 是否显示返回按钮
     */
    protected var showToolBack: Boolean = true
    /**
     * 是否显示头部title
     */
    protected var showToolTitle: Boolean = true
    /**
     * Kept so that setToolBar can apply a title that was set before the toolbar views were found.
     */
    private var titleStr: String = ""

    protected var isShowBluetooth = true

    protected var mToolBar: Toolbar? = null

    protected var mTitleBack: ImageView? = null

    protected var mTitleText: TextView? = null

    /**
     * These lateinit views are set only when setToolBar finds toolbar_lay; reading them on a
     * screen without one throws UninitializedPropertyAccessException.
     */
    protected lateinit var mTitleIcon: ImageView

    protected lateinit var mMenuLay: View

    protected lateinit var mToolbarMenuLeft: TextView

    protected var mToolbarMenuImg: ImageView? = null

    protected var mToolbarMenuSecondImg: ImageView? = null

    protected var mToolbarMenuText: TextView? = null

    protected var ltView: LinearLayout? = null

    /**
     * When null, the back button finishes the activity; otherwise backListener is called instead.
     */
    var toolbarListener: ToolbarListener? = null

    /**
     * 初始化 Layout
     */
    protected abstract fun initContentView(): Int

    /**
     * 初始化 View
     */
    protected abstract fun initView()

    /**
     * 初始化数据
     */
    protected abstract fun initData()

    /**
     * Hook for subclasses, called on the main thread for each connect event whose type is not 601.
     */
    protected open fun disConnected() {
    }

    /**
     * By default this hides the connect prompt if it is up; overrides should call super to keep
     * that.
     */
    protected open fun connected() {
        if (tipDialog != null && tipDialog!!.isShowing) {
            tipDialog!!.dismiss()
        }
    }

    protected open fun showBluetoothConnectTip() {
        if (tipDialog == null) {
            // Built once and reused, so later calls show the same message and listeners.
            tipDialog = TipDialog.Builder(this)
                .setCanceled(false)
                .setMessage(getString(R.string.bluetooth_connect_tip))
                .setPositiveListener(getString(R.string.app_confirm)
                ) {
                    // Opens the Bluetooth list screen through the router, tagged with
                    // REQUEST_CODE_BLUETOOTH_LIST so the result can be matched on return.
                    ARouter.getInstance().build("/ble/list/activity")
                        .withString("action", "test")
                        .navigation(this@BaseActivity, REQUEST_CODE_BLUETOOTH_LIST)
                }
                .setCancelListener(getString(R.string.app_cancel)).create()
        }
        // Dismissing first lets a visible prompt be shown again rather than skipped.
        if (tipDialog!!.isShowing) {
            tipDialog!!.dismiss()
        }
        tipDialog!!.show()
    }

    /**
     * 在BaseActivity的onCreate方法中setContentView后，设置状态栏颜色。
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Orientation is fixed from the ScreenTool setting before the layout is inflated.
        requestedOrientation = if (!ScreenTool.isShowLandscape()) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        // Must come before setToolBar, which looks up the toolbar views in this layout.
        setContentView(initContentView())
        BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorAccent))
        // Activity管理
        BaseApplication.instance.activitys.add(this)
        mRxPermissions = RxPermissions(this)
        // setToolBar reads showToolBack and showMenuLeft here, before initView runs, so a subclass
        // must set them before calling super.onCreate for them to affect visibility.
        setToolBar()
        initView()
        initData()
        // Runs last, after the subclass has set up its views and data.
        synLogin()
    }

    override fun attachBaseContext(newBase: Context?) {
        // Saved before wrapping; newBase must not be null or the !! below throws.
        primaryBaseActivity = newBase
        // Wraps the context with the language stored by change, so a recreated activity picks up
        // the new locale.
        super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase!!, SharedManager.getLanguage(newBase)))
    }

    override fun onStart() {
        super.onStart()
        // Registration in onStart is paired with unregistration in onStop. Bluetooth events
        // therefore reach only started activities, and none are delivered while this one is in the
        // background. The update observer added here is removed in onStop the same way.
        EventBus.getDefault().register(this)
        versionViewModel.updateLiveData.observe(this) {
            XLog.w("提醒用户升级版本: $it")
            // A new dialog is built for each value the live data emits.
            VersionTipDialog.Builder(this)
                .setMessage(R.string.updata_new_version_update)
                .setDescription(it.description)
                .setUpgradeFlag(it.upgradeFlag)
                .setPositiveListener(R.string.app_confirm) {
                    // 跳转应用市场更新
                    try {
                        // Opens the store page for this package; when no app handles market URIs
                        // the error is only logged.
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                    } catch (e: ActivityNotFoundException) {
                        XLog.e("open market error:" + e.message)
                    }
                }
                .create()
                .show()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        versionViewModel.updateLiveData.removeObservers(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mRxPermissions = null
        // Drops any pending recreate posted by change so it does not run after destruction.
        mHandler.removeCallbacksAndMessages(null)
        // Removes this instance from the list it joined in onCreate.
        BaseApplication.instance.activitys.remove(this)
    }

    protected fun showToolbarMenu() {
        // Only sets the flag; it changes visibility only if called before setToolBar runs in
        // onCreate.
        showMenuLeft = true
    }

    protected fun hideToolbarBackIcon() {
        showToolBack = false
        if (mToolBar != null) {
            // Checked against mToolBar because mTitleBack is looked up only when the toolbar
            // exists.
            mTitleBack!!.visibility = View.GONE
        }
    }

    protected fun hideToolbarTitle() {
        showToolTitle = false
    }

    fun setTitleText(@StringRes titleRes: Int) {
        setTitleText(getString(titleRes))
    }

    fun setTitleText(title: String) {
        if (mTitleText != null) {
            mTitleText!!.text = title
        }
        // Stored even without a toolbar, so a later setToolBar call applies it.
        titleStr = title
    }

    protected fun setRightImg(resId: Int, listener: View.OnClickListener) {
        // Returns silently on screens without the toolbar menu image.
        if (mToolbarMenuImg == null) {
            return
        }
        mToolbarMenuImg!!.visibility = View.VISIBLE
        mToolbarMenuImg!!.setImageResource(resId)
        mToolbarMenuImg!!.setOnClickListener(listener)
    }


    /**
     * Throws NullPointerException when the layout has no toolbar.
     */
    protected val rightImgView: ImageView
        get() = mToolbarMenuImg!!

    protected fun setRightImgRes(resId: Int) {
        // Unlike setRightImg, this has no null check, so it throws without a toolbar.
        mToolbarMenuImg!!.setImageResource(resId)
    }

    protected fun setRightSecondImg(resId: Int, listener: View.OnClickListener) {
        if (mToolbarMenuSecondImg == null) {
            return
        }
        mToolbarMenuSecondImg!!.visibility = View.VISIBLE
        mToolbarMenuSecondImg!!.setImageResource(resId)
        mToolbarMenuSecondImg!!.setOnClickListener(listener)
    }

    protected val rightSecondImgView: ImageView
        get() = mToolbarMenuSecondImg!!

    protected fun setRightSecondImgRes(resId: Int) {
        mToolbarMenuSecondImg!!.setImageResource(resId)
    }

    protected fun setViewWhetherToDisplay(vis: Int) {
        // Needs a toolbar layout containing lt_view; otherwise the !! throws.
        ltView!!.visibility = vis
    }

    //right menu
    protected fun setRightText(@StringRes resId: Int, listener: View.OnClickListener? = null) {
        val str = getString(resId)
        setRightText(str, listener)
    }

    protected fun setRightText(str: String, listener: View.OnClickListener? = null) {
        if (mToolbarMenuText == null) {
            return
        }
        mToolbarMenuText?.visibility = View.VISIBLE
        mToolbarMenuText?.text = str
        // A null listener clears any earlier click handler.
        mToolbarMenuText?.setOnClickListener(listener)
    }

    protected val rightTextView: TextView
        get() = mToolbarMenuText!!

    protected fun setToolListener(listener: ToolbarListener) {
        toolbarListener = listener
    }

    protected fun setToolListener(resId: Int, listener: ToolbarListener) {
        // The icon and the listener are both set only when the back view exists; otherwise the
        // call does nothing.
        if (mTitleBack != null) {
            mTitleBack!!.setImageResource(resId)
            toolbarListener = listener
        }
    }

    protected fun setToolIcon(resId: Int) {
        // The lateinit icon is set only when setToolBar found a toolbar, so this check avoids an
        // access exception; when it passes, the icon replaces the title text.
        if (!::mTitleIcon.isInitialized) {
            return
        }
        mTitleText!!.visibility = View.GONE
        mTitleIcon.visibility = View.VISIBLE
        mTitleIcon.setImageResource(resId)
    }

    protected open fun setToolBar() {
        mToolBar = findViewById(R.id.toolbar_lay)
        // Without toolbar_lay, the remaining fields stay null or uninitialized and all toolbar
        // setup is skipped.
        if (mToolBar == null) {
            return
        }
        ltView = findViewById(R.id.lt_view)
        mTitleBack = findViewById(R.id.toolbar_back_img)
        mTitleText = findViewById(R.id.toolbar_title)
        mTitleIcon = findViewById(R.id.toolbar_icon)
        mMenuLay = findViewById<View>(R.id.toolbar_menu_lay)
        mToolbarMenuLeft = findViewById<View>(R.id.toolbar_menu_left) as TextView
        mToolbarMenuImg = findViewById(R.id.toolbar_menu_img)
        mToolbarMenuSecondImg = findViewById(R.id.toolbar_menu_second_img)
        mToolbarMenuText = findViewById(R.id.toolbar_menu_text)
        setSupportActionBar(mToolBar)
        // The framework title is cleared and disabled so that only the custom title TextView shows
        // text.
        mToolBar!!.title = ""
        supportActionBar?.setDisplayShowTitleEnabled(false)
        if (showToolBack) {
            mTitleBack!!.visibility = View.VISIBLE
            // The click goes through setToolBarBackClick, which chooses between finish and the
            // listener.
            mTitleBack!!.setOnClickListener { view: View -> setToolBarBackClick(view) }
            mTitleText!!.visibility = View.VISIBLE
            if (TextUtils.isEmpty(titleStr)) {
                mTitleText!!.text = ""
            } else {
                mTitleText!!.text = titleStr
            }
        } else {
            mTitleBack!!.visibility = View.GONE
            mTitleText!!.visibility = View.GONE
        }

        if (showMenuLeft) {
            mToolbarMenuLeft.visibility = View.VISIBLE
        } else {
            mToolbarMenuLeft.visibility = View.GONE
        }
        // 默认让右边按钮隐藏
        mToolbarMenuImg!!.visibility = View.GONE
        mToolbarMenuSecondImg!!.visibility = View.GONE
        mToolbarMenuText!!.visibility = View.GONE
    }

    private fun setToolBarBackClick(view: View) {
        if (null == toolbarListener) {
            finish()
        } else {
            toolbarListener!!.backListener()
        }
    }

    interface ToolbarListener {
        fun backListener()
    }

    /**
     * Runs on the main thread; events arrive only while registered between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getConnectState(event: BluetoothConnectEvent) {
        // 601: 蓝牙已连接
        if (event.eventType == 601) {
            connected()
        } else {
            // Every other event type goes to disConnected, not just one specific disconnect code.
            disConnected()
        }
    }

    @Nullable
    fun getTipDialog(): TipDialog? {
        return tipDialog
    }

    fun setTipDialog(@Nullable dialog: TipDialog?) {
        this.tipDialog = dialog
    }

    fun showLoading(str: String = "") {
        hud?.run {
            // Dismisses the previous dialog before its reference is replaced, so it is not left on
            // screen.
            if (isShowing) {
                dismiss()
            }
        }
        // An empty string selects the default loading text; the dialog cannot be cancelled by the
        // user.
        hud = if (str.isEmpty()) {
            TipProgressDialog.Builder(this).setMessage(R.string.tip_loading).setCanceleable(false).create()
        } else {
            TipProgressDialog.Builder(this).setMessage(str).setCanceleable(false).create()
        }
        // The new dialog is kept in hud even when it is not shown, so dismissLoading stays a no-op
        // for it.
        if (!isFinishing && !isDestroyed) {
            hud!!.show()
        }
    }

    fun dismissLoading() {
        // Does nothing when no dialog exists or it is already hidden.
        if (hud?.isShowing == true) {
            hud!!.dismiss()
        }
    }

    @Nullable
    fun getErrorTipDialog(): TipDialog? {
        return errorTipDialog
    }

    fun setErrorTipDialog(@Nullable dialog: TipDialog?) {
        this.errorTipDialog = dialog
    }

    fun showSuccessMsg(@StringRes strRes: Int, event: (() -> Unit)? = null) {
        showSuccessMsg(getString(strRes), event)
    }

    fun showSuccessMsg(msg: String, event: (() -> Unit)? = null) {
        // Launched in lifecycleScope on Main, so it can be called from any thread and is dropped
        // once the activity is destroyed.
        lifecycleScope.launch(Dispatchers.Main) {
            if (errorTipDialog?.isShowing == true) {
                // Only the text changes; the confirm action keeps the event from the call that
                // built the dialog, and the event passed now is not attached.
                errorTipDialog!!.messageText?.text = msg
            } else {
                errorTipDialog = TipDialog.Builder(this@BaseActivity)
                    .setMessage(msg)
                    .setPositiveListener(R.string.app_confirm) {
                        event?.invoke()
                    }
                    .setCanceled(false)
                    .create()
                errorTipDialog!!.show()
            }

        }
    }

    fun showErrorMsg(@StringRes strRes: Int, callback: (() -> Unit)? = null) {
        showErrorMsg(getString(strRes), callback)
    }

    fun showErrorMsg(msg: String, callback: (() -> Unit)? = null) {
        // A new dialog is built on every call, so repeated errors stack rather than replace one
        // another.
        MsgDialog.Builder(this)
            .setMessage(msg)
            .setImg(R.drawable.ic_tip_error_svg)
            .setCloseListener(object : MsgDialog.OnClickListener {
                override fun onClick(dialog: MsgDialog) {
                    callback?.invoke()
                }
            })
            .create()
            .show()
    }

    /**
     * 选择语言设置
     */
    fun selectLanguage(checkId: Int) {
        // Maps list positions to stored language codes; for example, checkId 3 gives "de", and any
        // value outside 0 to 9 falls back to the system language.
        when (checkId) {
            0 -> {
                change("en")
            }
            1 -> {
                change("ru")
            }
            2 -> {
                change("ja")
            }
            3 -> {
                change("de")
            }
            4 -> {
                change("fr")
            }
            5 -> {
                change("pt")
            }
            6 -> {
                change("es")
            }
            7 -> {
                change("it")
            }
            8 -> {
                change("zh_CN")
            }
            9 -> {
                change("zh_TW")
            }
            else -> {
                change(AppLanguageUtils.getSystemLanguage())
            }
        }
    }

    private fun change(localeStr: String) {
        val locale = AppLanguageUtils.getLocaleByLanguage(localeStr)
        // Saved first so that attachBaseContext reads the new code when the activity is recreated.
        SharedManager.setLanguage(this, localeStr)
        LanguageUtils.applyLanguage(locale)
        // The recreate is delayed by 100 ms through mHandler, and onDestroy clears it if the
        // activity goes away first.
        mHandler.postDelayed({ recreate() }, 100)
    }

    private fun synLogin() {
        // Matches by simple class name, so only subclasses with exactly these names trigger the
        // sync, and renaming them stops it.
        if (javaClass.simpleName == "MainActivity" || javaClass.simpleName == "SettingActivity") {
            LMS.getInstance().syncUserInfo()
        }

        // isReportNeedRefresh is set whenever the LMS login state and UserInfoManager disagree, in
        // either direction.
        if (LMS.getInstance().isLogin) {
            // The try covers only the UserInfoManager check in this branch; a failure is logged
            // and leaves the flag unchanged.
            try {
                if (!UserInfoManager.isLogin()) {
                    BaseApplication.instance.isReportNeedRefresh = true
                }
            } catch (e: Exception) {
                XLog.e("login error:" + e.message)
            }
        } else if (UserInfoManager.isLogin()) {
            BaseApplication.instance.isReportNeedRefresh = true
        }
    }

    companion object {
        /**
         * Request code passed with the Bluetooth list navigation in showBluetoothConnectTip.
         */
        const val REQUEST_CODE_BLUETOOTH_LIST = 123
    }


}
