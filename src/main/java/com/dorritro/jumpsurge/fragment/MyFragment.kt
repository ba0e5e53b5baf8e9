/*
 * Shows the profile and settings page. initView routes six rows to one click handler, and initData
 * fills the name, email and round avatar from the LMS SDK's stored profile, or from one fetched
 * when none is stored. onResume and setMenuVisibility reset the header to a sign-in state when
 * logged out. The isLogin field keeps the last login state seen, and a change in either direction
 * sets BaseApplication's isReportNeedRefresh flag. The fragment is on EventBus only between
 * onStart and onStop, where a connection event can blank the serial number text.
 */
package com.dorritro.jumpsurge.fragment

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.CleanUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.elvishew.xlog.XLog
import com.dorritro.jumpsurge.R
import com.dorritro.lib.core.BaseApplication
import com.dorritro.lib.core.bluetooth.event.BluetoothConnectEvent
import com.dorritro.lib.core.common.UserInfoManager
import com.dorritro.lib.core.db.AppDatabase
import com.dorritro.lib.core.ktbase.BaseFragment
import com.dorritro.lib.core.utils.GlideCircleTransform
import com.dorritro.lib.core.widget.dialog.TipDialog
import com.dorritro.lms.sdk.LMS
import com.dorritro.lms.sdk.bean.PersonInfoBean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyFragment : BaseFragment(), View.OnClickListener {
    /**
     * Last login state this fragment saw, compared with LMS's live state to detect a login or
     * logout.
     */
    private var isLogin = false

    override fun initView() {
        // All rows share this fragment as listener; onClick tells them apart by view identity.
        requireView().findViewById<RelativeLayout>(R.id.rl_login).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_language).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_feedback).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_firmware_update).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_version).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_clear_lay).setOnClickListener(this)
    }

    override fun initContentView(): Int {
        return R.layout.fragment_my
    }

    override fun initData() {
        // Overwrites isLogin without flagging a change, so onResume compares and flags before it
        // calls initData.
        isLogin = LMS.getInstance().isLogin

        // Uses the locally stored profile when present; otherwise asks LMS to fetch it and fills
        // the views in the callback.
        val personInfoBean = LMS.getInstance().localUserInfo
        if (personInfoBean == null) {
            LMS.getInstance().getUserInfo { personInfoBean: PersonInfoBean? -> this.setInfo(personInfoBean!!) }
        } else {
            setInfo(personInfoBean)
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop means getConnectState receives events only
        // between start and stop.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // Example: isLogin was false and LMS now reports logged in, so the refresh flag is set
        // once and the info reloads; a later resume with no change leaves the flag alone.
        if (LMS.getInstance().isLogin) {
            if (!isLogin) {
                isLogin = true
                BaseApplication.instance.isReportNeedRefresh = true
            }
            initData()
        } else {
            // Logged-out placeholder header; setMenuVisibility repeats the same reset.
            requireView().findViewById<TextView>(R.id.tv_name).setText(R.string.app_sign_in)
            requireView().findViewById<TextView>(R.id.tv_email).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.img_photo).setImageResource(R.mipmap.img_default_avatar)
            if (isLogin) {
                isLogin = false
                BaseApplication.instance.isReportNeedRefresh = true
            }
        }
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onClick(v: View) {
        // Each branch looks the row up by id again and compares references with ===.
        if (v === requireView().findViewById<View>(R.id.rl_login)) {//个人信息
            LMS.getInstance().activityUserInfo()
        } else if (v === requireView().findViewById<View>(R.id.rl_language)) {//语言
            // Opens the language screen through the host activity with request code 100, so the
            // result is delivered to that activity.
            ARouter.getInstance().build("/user/language").navigation(activity, 100)
        } else if (v === requireView().findViewById<View>(R.id.rl_feedback)) {//反馈
            // Feedback checks login through UserInfoManager, while firmware update asks LMS
            // directly.
            if (UserInfoManager.isLogin()) {
                ARouter.getInstance().build("/setting/feedback").navigation(activity)
            } else {
                LMS.getInstance().activityLogin()
            }
        } else if (v === requireView().findViewById<View>(R.id.rl_firmware_update)) {
            // Login is checked before the Bluetooth connection, so a logged-out user is sent to
            // login even when a device is connected.
            if (!LMS.getInstance().isLogin) {
                LMS.getInstance().activityLogin()
                return
            }
            if (!BaseApplication.instance.isConnected) {
                showBluetoothConnectTip()
                return
            }
            ARouter.getInstance().build("/battery/bluetooth/upgrade").navigation(activity)
        } else if (v === requireView().findViewById<View>(R.id.rl_version)) {//版本
            ARouter.getInstance().build("/app/version").navigation(activity)
        } else if (v === requireView().findViewById<View>(R.id.rl_clear_lay)) {//清除缓存
            // clearData runs only from this dialog's confirm button.
            TipDialog.Builder(requireContext())
                .setMessage(R.string.set_clear_cache_question)
                .setCanceled(false)
                .setPositiveListener(R.string.app_confirm) { clearData() }
                .setCancelListener(R.string.app_cancel)
                .create().show()
        }
    }

    private fun setInfo(personInfoBean: PersonInfoBean) {
        // Made visible again because the logged-out paths hide it.
        requireView().findViewById<TextView>(R.id.tv_email).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_name).text = personInfoBean.userName
        requireView().findViewById<TextView>(R.id.tv_email).text = personInfoBean.email
        val url = personInfoBean.url
        // Loads the avatar URL, center-cropped and passed through GlideCircleTransform with 3f and
        // the white color. The default avatar is shown if loading fails.
        Glide.with(this)
            .load(url)
            .centerCrop()
            .error(R.mipmap.img_default_avatar)
            .transform(
                GlideCircleTransform(
                    3f, ContextCompat.getColor(
                        requireContext(), R.color.white
                    )
                )
            )
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(requireView().findViewById(R.id.img_photo));
    }


    private fun clearData() {
        // Launched in lifecycleScope, so the work is cancelled when the fragment's lifecycle ends.
        lifecycleScope.launch {
            showLoading()
            withContext(Dispatchers.IO){
                try {
                    // Deletes this user id's rows from five DAOs, then cleans the external cache.
                    // Any exception is logged and swallowed, so the completion dialog still
                    // appears.
                    val userId = UserInfoManager.getUserId()
                    //删除数据
                    AppDatabase.getInstance(BaseApplication.instance.baseContext)
                            .volDao().deleteByUserId(userId)
                    AppDatabase.getInstance(BaseApplication.instance.baseContext)
                            .volMinuteDao().deleteByUserId(userId)
                    AppDatabase.getInstance(BaseApplication.instance.baseContext)
                            .volHourDao().deleteByUserId(userId)
                    AppDatabase.getInstance(BaseApplication.instance.baseContext)
                            .volDayDao().deleteByUserId(userId)
                    AppDatabase.getInstance(BaseApplication.instance.baseContext)
                            .monitorReportDao().deleteByUserId(userId)
                    //清空缓存文件
                    CleanUtils.cleanExternalCache()
                } catch (e: Exception) {
                    XLog.w("清除缓存异常: ${e.message}")
                }
                // Waits one second on the IO dispatcher even after a quick or failed clear, so the
                // loading state stays up at least that long before dismissLoading.
                delay(1000)
            }
            dismissLoading()
            TipDialog.Builder(requireContext())
                .setMessage(R.string.cache_clearing_completed)
                .setCanceled(true)
                .setPositiveListener(R.string.app_confirm)
                .create().show()
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            // Shows the bluetooth service's sn, or empty text when bluetoothService is null.
            requireView().findViewById<TextView>(R.id.setting_sn_text).text =
                BaseApplication.instance.bluetoothService?.sn ?: ""
            // Same logged-out reset as onResume, for when the page becomes visible without a
            // resume.
            if (!LMS.getInstance().isLogin) {
                requireView().findViewById<TextView>(R.id.tv_name).setText(R.string.app_sign_in)
                requireView().findViewById<TextView>(R.id.tv_email).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.img_photo)
                    .setImageResource(R.mipmap.img_default_avatar)
                if (isLogin) {
                    isLogin = false
                    BaseApplication.instance.isReportNeedRefresh = true
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getConnectState(event: BluetoothConnectEvent) {
        // Only event type 602 clears the serial number text; other types are ignored.
        if (event.eventType == 602) {
            requireView().findViewById<TextView>(R.id.setting_sn_text).text = ""
        }
    }
}
