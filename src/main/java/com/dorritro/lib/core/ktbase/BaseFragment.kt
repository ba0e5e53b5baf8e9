/*
 * Gives fragments a shared base: it inflates the layout chosen by initContentView(), finds an
 * optional toolbar by id and applies the stored title, back and right-icon settings to it, and
 * offers loading and tip dialogs. onViewCreated creates RxPermissions, then calls setToolBar, then
 * initView. Setters store their values in fields so that setToolBar can apply them later, and they
 * update the views directly once the views exist. In this class, initData is called only when the
 * fragment becomes unhidden. onDestroyView clears pending handler posts and closes the loading
 * dialog.
 */
package com.dorritro.lib.core.ktbase

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.launcher.ARouter
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dorritro.lib.core.R
import com.dorritro.lib.core.widget.dialog.TipDialog
import com.dorritro.lib.core.widget.dialog.TipProgressDialog
import com.trello.rxlifecycle2.components.support.RxFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 *
 * Function：Fragment基类（标题栏、加载框、提示弹框等通用操作）
 */
abstract class BaseFragment : RxFragment() {

    /**
     * The lateinit toolbar views are assigned only in setToolBar, and only when the layout has a
     * toolbar_lay view; reading them in any other layout throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var mToolbarBackText: TextView

    protected var mToolBar: androidx.appcompat.widget.Toolbar? = null
    protected var mTitleText: TextView? = null
    protected lateinit var mTitleIcon: ImageView
    protected lateinit var mMenuLay: View

    protected lateinit var mToolbarBackImg: ImageView
    protected lateinit var mToolbarMenuImg: ImageView

    lateinit var rxPermissions: RxPermissions

    /**
     * The default is not empty, so setToolBar shows "title" unless setTitleText gives another
     * value first.
     */
    private var titleStr: String? = "title"
    private var rightListener:View.OnClickListener ?=null
    private var rightImg: Int = 0
    private var hud: TipProgressDialog?=null
    /**
     * These flags are read only in setToolBar, so hideToolbarBackIcon and hideToolbarTitle change
     * the toolbar only if they are called before onViewCreated.
     */
    protected var showToolBack = true
    protected var showToolTitle = true

    protected fun hideToolbarBackIcon() { showToolBack = false }

    protected fun hideToolbarTitle() { showToolTitle = false }

    /**
     * Before the toolbar is found, mTitleText is null, so only the stored value changes and
     * setToolBar applies it later.
     */
    fun setTitleText(title: String) {
        this.titleStr = title
        this.mTitleText?.let {
            it.text = title
        }
    }

    /**
     * Needs setToolBar to have found a toolbar; otherwise the !! on mTitleText throws.
     */
    protected fun setToolIcon(resId: Int) {
        this.mTitleText!!.visibility = View.GONE
        mTitleIcon!!.visibility = View.VISIBLE
        mTitleIcon!!.setImageResource(resId)
    }

    /**
     * A resId of 0 hides the right icon. Because mToolbarMenuImg is lateinit, calling this before
     * setToolBar assigns it throws instead of skipping the update.
     */
    protected fun setRightImg(resId: Int) {
        this.rightImg = resId
        mToolbarMenuImg?.also {
            if (resId == 0) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                it.setImageResource(resId)
            }
        }
    }

    /**
     * The listener is attached before the image is set. With resId 0 the icon is hidden but keeps
     * the listener.
     */
    protected fun setRightImg(resId: Int, listener: View.OnClickListener) {
        this.rightListener = listener
        mToolbarMenuImg?.also {
            it.setOnClickListener(rightListener)
        }
        setRightImg(resId)
    }

    /**
     * 设置返回按钮点击监听
     */
    protected fun setToolListener(listener: ToolbarListener) {
        this.toolbarListener = listener
    }

    /**
     * While this is null, the back icon finishes the host activity.
     */
    private var toolbarListener: ToolbarListener? = null

    interface ToolbarListener {
        fun backListener()
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(initContentView(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rxPermissions = RxPermissions(requireActivity())
        // setToolBar runs before initView so that subclasses can use the toolbar fields inside
        // initView.
        setToolBar()
        initView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // initData runs each time a show/hide transaction makes this fragment visible, not when it
        // is first created.
        if (!hidden){
            initData()
        }
    }

    /** 填充布局 */
    abstract fun initContentView(): Int

    /** 初始化view */
    abstract fun initView()

    /** 设置数据 */
    abstract fun initData()

    private fun setToolBar() {
        // The cast is to a nullable type, so a layout without toolbar_lay returns here and leaves
        // the lateinit fields unassigned.
        mToolBar = requireView().findViewById<View>(R.id.toolbar_lay) as androidx.appcompat.widget.Toolbar?
        if (mToolBar == null) return
        mToolbarBackImg = mToolBar!!.findViewById<View>(R.id.toolbar_back_img) as ImageView
        mToolbarBackText = mToolBar!!.findViewById<View>(R.id.toolbar_menu_left) as TextView
        mTitleText = mToolBar!!.findViewById<View>(R.id.toolbar_title) as TextView
        mTitleIcon = mToolBar!!.findViewById<View>(R.id.toolbar_icon) as ImageView
        mMenuLay = mToolBar!!.findViewById<View>(R.id.toolbar_menu_lay) as LinearLayout
        mToolbarMenuImg = mToolBar!!.findViewById<View>(R.id.toolbar_menu_img) as ImageView

        // 去掉默认导航图标
        mToolBar!!.navigationIcon = null

        if (showToolBack) {
            mToolbarBackImg.visibility = View.VISIBLE
            mToolbarBackImg.setOnClickListener {
                if (toolbarListener == null) {
                    requireActivity().finish()
                } else {
                    toolbarListener!!.backListener()
                }
            }
        } else {
            mToolbarBackImg.visibility = View.GONE
        }

        if (showToolTitle) {
            mTitleText!!.visibility = View.VISIBLE
            // An empty title hides the text view. Otherwise the toolbar's own title is cleared and
            // the action bar title is turned off; that cast needs the host to be an
            // AppCompatActivity.
            if (TextUtils.isEmpty(titleStr))
                mTitleText!!.visibility = View.GONE
            else {
                mTitleText!!.text = titleStr
                mToolBar!!.title = ""
                (activity as AppCompatActivity).supportActionBar?.setDisplayShowTitleEnabled(false)
            }
        } else {
            mTitleText!!.visibility = View.GONE
        }

        // Example: rightImg 0 hides the icon and removes its click listener; a non-zero id shows
        // that drawable with the stored rightListener.
        if (rightImg == 0) {
            this.mToolbarMenuImg.visibility = View.GONE
            this.mToolbarMenuImg.setOnClickListener(null)
        } else {
            this.mToolbarMenuImg.visibility = View.VISIBLE
            this.mToolbarMenuImg.setImageResource(rightImg)
            this.mToolbarMenuImg.setOnClickListener(rightListener)
        }
        // The left text view is always hidden, whatever the other settings are.
        mToolbarBackText.visibility = View.GONE
    }

    /**
     * 显示加载框，调用dismissLoading()来关闭
     */
    fun showLoading(str: String = "") {
        // Closes any dialog that is showing, so only one loading dialog is tracked. showLoading()
        // shows R.string.tip_loading, and showLoading("Saving") shows "Saving". If the activity is
        // finishing, the dialog is still created and stored but not shown.
        if (hud != null) {
            if (hud!!.isShowing) hud!!.dismiss()
        }
        hud = if (str.isEmpty()) TipProgressDialog.Builder(requireContext())
                .setMessage(R.string.tip_loading)
                .setCanceleable(false)
                .create() else TipProgressDialog.Builder(requireContext())
                .setMessage(str)
                .setCanceleable(false)
                .create()
        if (!requireActivity().isFinishing && !requireActivity().isDestroyed) {
            hud!!.show()
        }
    }


    /**
     * Does nothing when no dialog exists or it is already hidden; the reference is kept for the
     * next showLoading.
     */
    fun dismissLoading() {
        if (hud != null) {
            if (hud!!.isShowing) hud!!.dismiss()
        }
    }
    /**
     * 显示成功提示弹框
     */
    var tipDialog: TipDialog? = null
    fun showSuccessMsg(strRes: Int) {
        showSuccessMsg(getString(strRes))
    }

    /**
     * Each call builds a new dialog that is not stored, so repeated calls stack dialogs. The
     * coroutine is tied to the fragment's lifecycleScope and runs on the main dispatcher.
     */
    fun showSuccessMsg(str: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            TipDialog.Builder(requireContext())
                    .setMessage(str)
                    .setPositiveListener(R.string.app_confirm)
                    .setCanceled(false)
                    .create().show()
        }
    }


    /**
     * 显示错误提示弹框
     */
    fun showErrorMsg(strRes: Int) {
        showErrorMsg(getString(strRes))
    }

    /**
     * Follows the same steps as showSuccessMsg, including stacking a new dialog on each call.
     */
    fun showErrorMsg(str: String) {
      lifecycleScope.launch(Dispatchers.Main){

          TipDialog.Builder(requireContext())
                  .setMessage(str)
                  .setPositiveListener(R.string.app_confirm)
                  .setCanceled(false)
                  .create().show()
      }
    }
    /**
     * The dialog is built once and reused. A showing dialog is dismissed before show() is called
     * again. Confirming routes to the device list with the extra action set to "test".
     */
    protected open fun showBluetoothConnectTip() {
        // 提示用户连接设备，确认后跳转到设备列表
        if (tipDialog == null) {
            tipDialog = TipDialog.Builder(requireContext())
                .setCanceled(false)
                .setMessage(getString(R.string.bluetooth_connect_tip))
                .setPositiveListener(getString(R.string.app_confirm)) {
                    ARouter.getInstance()
                        .build("/ble/list/activity")
                        .withString("action", "test")
                        .navigation(requireContext())
                }
                .setCancelListener(getString(R.string.app_cancel)).create()
        }
        if (tipDialog!!.isShowing) {
            tipDialog!!.dismiss()
        }
        tipDialog!!.show()
    }
    val TAG  = "BaseFragment"
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whichever thread
     * posts it.
     */
    val handler = Handler(Looper.getMainLooper())
    override fun onDestroyView() {
        super.onDestroyView()
        // Drops every pending post so none runs after the view is gone, and closes the loading
        // dialog so its window does not outlive the view.
        handler.removeCallbacksAndMessages(null)
        dismissLoading()
    }
}
