/*
 * Builds the activity's ViewModel from the class a subclass names, observes its error, finally and
 * tip events, and shows failures as dialogs. initVM runs before super.onCreate and startObserve
 * after it, so the ViewModel exists during the base setup and the observers follow this activity's
 * lifecycle. requestError chooses a message by exception type and hands it to httpErrorTip or
 * tokenTip, both open for subclasses.
 */
package com.dorritro.lib.core.ktbase

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dorritro.lib.core.R
import com.dorritro.lib.core.http.BaseRepository
import com.dorritro.lib.core.http.ErrorCodeMsg
import com.dorritro.lib.core.widget.dialog.TipDialog
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * 如果有ViewModel就用下面的
 *
 */
abstract class BaseViewModelActivity<VM : BaseViewModel> : BaseActivity() {
    protected lateinit var viewModel: VM //不初始化直接使用会抛异常

    abstract fun providerVMClass(): Class<VM>?

    override fun onCreate(savedInstanceState: Bundle?) {
        initVM()
        super.onCreate(savedInstanceState)
        startObserve()
    }

    private fun initVM() {
        // A null class from providerVMClass throws here at startup; keyed on this activity, the
        // provider returns the same instance across configuration changes.
        viewModel = ViewModelProvider(this).get(providerVMClass()!!)
        lifecycle.addObserver(viewModel)
    }

    private fun startObserve() {
        // Errors and tips call dismissLoading first; the finally event only forwards to
        // requestFinally.
        viewModel.getError().observe(this, Observer {
            dismissLoading()
            requestError(it)
        })
        viewModel.getFinally().observe(this, Observer {
            requestFinally(it)
        })
        viewModel.tip.observe(this, Observer{
            dismissLoading()
            showSuccessMsg(it)
        })

    }


    /**
     * 出现异常的统一处理方式子类可重写
     */
    open fun requestError(it: Exception?) {
        it?.run {
            Log.e("123", "处理一些已知异常 :$this")
            // Tested before CancellationException, of which it is a subclass; in the other order a
            // timeout would only be logged instead of showing the 408 message.
            if (this is TimeoutCancellationException) {
                httpErrorTip(ErrorCodeMsg.getMsg("408"), "")
            } else if (this is CancellationException) {
                Log.d("${TAG}--->接口请求取消", this.message.toString())
            }else if (this is BaseRepository.TokenInvalidException) {
                tokenTip(this.message!!)
            } else if (this is BaseRepository.ServerException) {
                httpErrorTip(this.message!!, "")
            } else if (this is BaseRepository.HttpErrException) {
                // Only this branch passes a request url, which the default httpErrorTip does not
                // display.
                httpErrorTip(this.message!!, this.url)
            } else {
                httpErrorTip(this.message.toString(), "")
            }
        }
    }

    /**
     * Receives 200 after each launchUI request; empty by default.
     */
    open fun requestFinally(it: Int?) {

    }


    override fun onDestroy() {
        super.onDestroy()
        lifecycle.removeObserver(viewModel)
    }


    /**
     * 网络错误的统一处理方式
     */
    open fun httpErrorTip(text: String, requestUrl: String) {
        TipDialog.Builder(this)
            .setMessage(text).setPositiveListener(R.string.app_confirm)
            .create().show()
    }

    private var logoutDialog : TipDialog? = null
    /**
     * 登出
     */
    open fun tokenTip(str: String) {
        // Keeps a second token dialog from stacking on one still showing, for example when several
        // requests fail with 401 together.
        if (logoutDialog?.isShowing == true) {
            return
        }
        logoutDialog = TipDialog.Builder(this)
            .setMessage(str)
            .setCanceled(false)
            .setPositiveListener(R.string.app_confirm) {
            }
            .create()
        logoutDialog?.show()
    }

}
