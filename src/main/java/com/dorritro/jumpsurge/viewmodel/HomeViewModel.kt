/*
 * Runs a repeating tick in the view model's scope, so it is cancelled when the view model clears.
 * Each tick, while BaseApplication reports a connection, posts a SendMsgEvent carrying
 * BTCoreCmd.readVolCmd(1) on EventBus.
 */
package com.dorritro.jumpsurge.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorritro.lib.core.BaseApplication
import com.dorritro.lib.core.bean.event.SendMsgEvent
import com.dorritro.lib.core.bluetooth.core.BTCoreCmd
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class HomeViewModel: ViewModel() {

    var job: Job? = null

    fun startReadVol(time: Long = 1000) {
        // Cancelling the earlier job first keeps repeated starts from stacking several polling
        // loops.
        stopReadVol()
        job = viewModelScope.launch {
            flow{
                var i = 0
                while (i < Integer.MAX_VALUE){
                    // Emitting before the delay makes the first command go out at once rather than
                    // after one interval.
                    emit(i)
                    delay(time)
                    ++i
                }
            }.collect {
                // Ticks while disconnected are skipped, not queued for later.
                if (BaseApplication.instance.isConnected){
                    EventBus.getDefault().post(SendMsgEvent(BTCoreCmd.readVolCmd(1), type = 1))
                }
            }
        }
    }

    fun stopReadVol() {
        job?.takeIf { it.isActive }?.cancel()
    }


}
