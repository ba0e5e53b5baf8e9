/*
 * Runs network calls in the ViewModel's coroutine scope and turns their failures into events that
 * screens observe. launchUI checks connectivity, runs the block on the IO dispatcher under a
 * timeout, maps 401, 504, other HTTP and offline failures to repository exception types on the
 * error event, and posts to the finally event last. Volatile fields let subclasses hold a
 * coroutine in awaitDelay until msgFlag is 0 and cancel the pending hint job with cancelJob.
 */
package com.dorritro.lib.core.ktbase

import android.accounts.NetworkErrorException
import android.util.Log
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.NetworkUtils
import com.google.gson.Gson
import com.dorritro.lib.core.bean.base.Resp
import com.dorritro.lib.core.http.BaseRepository
import com.dorritro.lib.core.http.ErrorCodeMsg
import com.dorritro.lib.core.utils.SingleLiveEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import retrofit2.HttpException

/**
 * 所有基类的ViewModel,核心类
 * 管理协程的生命周期
 *
 */
open class BaseViewModel : ViewModel(), LifecycleObserver {

    //请求异常的监听
    private val error: SingleLiveEvent<Exception> by lazy { SingleLiveEvent<Exception>() }

    //请求完成的监听
    private val finally: SingleLiveEvent<Int> by lazy { SingleLiveEvent<Int>() }

    //成功提示
    val tip: SingleLiveEvent<String> by lazy { SingleLiveEvent<String>() }

    /**
     * Values are posted to it only from launchUI's catch block.
     */
    fun getError(): MutableLiveData<Exception> = error

    fun getFinally(): MutableLiveData<Int> = finally

    fun getTip(): MutableLiveData<String> = tip

    /**
     * 发起请求,在协程内,真正的耗时操作子线程,出错后抛异常
     * @param block 里面执行的内容
     */
    fun launchUI(
        url: String = "",
        block: suspend CoroutineScope.() -> Unit): Job {
        // The block runs on the IO dispatcher, so each event below is sent with postValue, which
        // hands the value to the main thread, rather than setValue.
        return viewModelScope.launch(Dispatchers.IO) {
            try {
                if (!NetworkUtils.isConnected()) {
                    throw NetworkErrorException("网络已断开，请检查网络:${url}")
                }

                //设置超时时间
                withTimeout(15 * 1000L) { block() } // 超时将抛TimeoutCancellationException异常
            } catch (e: Exception) {
                if (e is HttpException) {
                    if (e.code() == 401) {
                        //未登录
                        error.postValue(BaseRepository.TokenInvalidException(ErrorCodeMsg.getMsg("401")))
                        // Returning here still runs the finally block, so 200 is posted after the
                        // token error.
                        return@launch
                    }
                    if (e.code() == 504) {
                        error.postValue(BaseRepository.ServerException(ErrorCodeMsg.getMsg("504")))
                        return@launch
                    }

                    //原返回内容
                    var oldResponseResultJson = ""

                    // The error body is read as a Resp and its code picks the message; any failure
                    // reading or parsing it falls back to "default".
                    val code = try {
                        oldResponseResultJson = e.response()!!.errorBody()!!.source().buffer.readUtf8()
                        val baseJsonData =  Gson().fromJson<Resp>(oldResponseResultJson, Resp::class.java)

                        //返回的是其它code码
                        baseJsonData.code
                    } catch (ex: Exception) {
                        Log.e("http", "网络异常中解析数据错误")
                        "default"
                    }

                    error.postValue(BaseRepository.HttpErrException(ErrorCodeMsg.getMsg(code), code, e.response()!!.raw().request().url().toString()))
                } else if (e is NetworkErrorException) {
                    // For example, launchUI("user/info") with no network posts an HttpErrException
                    // with the 499 message, code "499" and url "user/info".
                    error.postValue(BaseRepository.HttpErrException(ErrorCodeMsg.getMsg("499"), "499", url))
                } else {
                    error.postValue(e)
                }
            } finally {
                finally.postValue(200)
            }
        }
    }

    /**
     * Volatile, so each poll in awaitDelay reads the latest value written from any thread.
     */
    @Volatile private var msgFlag = 0
    protected fun setMsgFlag(flag: Int) { msgFlag = flag }
    private var msgTask: Job? = null // 当前展示中的轻提示 task
    protected fun setMsgTask(task: Job?) { msgTask = task }

    @Volatile private var volAnalyze = false // 当前是否正在分析声波图
    fun isVolAnalyze() = volAnalyze
    fun setVolAnalyze(analyze: Boolean) { volAnalyze = analyze }

    /**
     * 阻塞 task 直到 [msgFlag] 为 0.
     */
    protected suspend fun awaitDelay() {
        // Polls every 10 ms; a flag never set back to 0 keeps the caller suspended until its job
        // is cancelled.
        while (msgFlag > 0) {
            delay(10)
        }
    }

    /**
     * 取消当前正等待展示中的轻提示
     */
    protected fun cancelJob() {
        // Only an active task is cancelled and cleared; a finished one stays referenced, while the
        // flag below is reset either way.
        if (msgTask?.isActive == true) {
            msgTask?.cancel()
            msgTask = null
        }
        // No task waits on the flag any more: the next start's awaitDelay() must not wait for a reply that was refused or lost.
        msgFlag = 0
    }
}
