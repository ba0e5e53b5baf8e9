/*
 * Gives fragments the same ViewModel setup and error handling as the activity base, tied to the
 * fragment's view lifecycle. initVM runs on each onViewCreated, before super, and leaves viewModel
 * unassigned when providerVMClass returns null. onActivityCreated attaches the observers only if
 * viewModel was assigned, and onDestroy removes the lifecycle registration under the same check.
 * Events reach requestError, requestFinally and showErrorMsg, and errors end in a dialog from
 * httpErrorTip or tokenTip.
 */
package com.dorritro.lib.core.ktbase

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dorritro.lib.core.R
import com.dorritro.lib.core.http.BaseRepository
import com.dorritro.lib.core.http.ErrorCodeMsg
import com.dorritro.lib.core.widget.dialog.TipDialog
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * 如果有ViewModel方法就用下面的
 *
 */
abstract class BaseViewModelFragment<VM : BaseViewModel> : BaseFragment() {

    private val fragmentName = javaClass.simpleName
    protected lateinit var viewModel: VM //不初始化直接使用会抛异常

    /**
     * Returning null leaves viewModel unassigned, so the base observers in startObserve are not
     * added.
     */
    abstract fun providerVMClass(): Class<VM>?

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initVM()
        super.onViewCreated(view, savedInstanceState)
    }

    private fun initVM() {
        providerVMClass()?.let {
            // Keyed on the fragment rather than its view, so a recreated view gets back the same
            // ViewModel; adding that observer again to the same lifecycle has no further effect.
            viewModel = ViewModelProvider(this).get(it)
            lifecycle.addObserver(viewModel)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reading an unassigned lateinit would throw, which happens when providerVMClass returned
        // null.
        if (::viewModel.isInitialized)
            lifecycle.removeObserver(viewModel)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated, so viewModel has been assigned by initVM at this point unless
        // providerVMClass returned null.
        if (::viewModel.isInitialized) startObserve()
    }


    private fun startObserve() {
        // The view is the lifecycle owner, so these observers go with the view and are added
        // again when it is created again.
        viewModel.getError().observe(viewLifecycleOwner, Observer {
            dismissLoading()
            requestError(it)
        })
        viewModel.getFinally().observe(viewLifecycleOwner, Observer {
            requestFinally(it)
        })
        viewModel.tip.observe(viewLifecycleOwner, Observer{
            dismissLoading()
            // Tip text goes to showErrorMsg here, where the activity base uses showSuccessMsg.
            showErrorMsg(it)
        })
    }


    /**
     *  出现异常的统一处理方式可重写
     */
    open fun requestError(it: Exception?) {
        it?.run {
            // Checked before CancellationException because a timeout is a subclass of it and would
            // otherwise only be logged.
            if (this is TimeoutCancellationException) {
                httpErrorTip(ErrorCodeMsg.getMsg("408"), "")
            } else if (this is CancellationException) {
                Log.d("${TAG}--->接口请求取消", this.message.toString())
            }  else if (this is BaseRepository.TokenInvalidException) {
                tokenTip(this.message!!)
            } else if (this is BaseRepository.ServerException) {
                httpErrorTip(this.message!!, "")
            } else if (this is BaseRepository.HttpErrException) {
                httpErrorTip(this.message!!, this.url)
            } else {
                httpErrorTip(this.message.toString(), "")
            }
        }
    }

    /**
     * Called with 200 once every launchUI request ends; does nothing unless overridden.
     */
    open fun requestFinally(it: Int?) {

    }


    /**
     * 网络错误的统一处理方式
     */
    open fun httpErrorTip(text: String, requestUrl: String) {
        // requestUrl is not used by this default; an override can show it.
        TipDialog.Builder(requireContext())
            .setMessage(text).setPositiveListener(R.string.app_confirm)
            .create().show()
    }

    /**
     * 登出
     */
    fun tokenTip(str: String) {
        // Not open, and each call builds and shows a new dialog; requireActivity throws if the
        // fragment is not attached.
        TipDialog.Builder(requireActivity())
            .setMessage(str)
            .setPositiveListener(R.string.app_confirm) {
            }
            .create().show()
    }

}
