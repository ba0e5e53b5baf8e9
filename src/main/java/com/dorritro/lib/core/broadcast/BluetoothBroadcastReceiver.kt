/*
 * Keeps BaseApplication.isBluetoothOpen in step with the adapter's state broadcasts and, when the
 * adapter is turned off, has the app end its link to the tester.
 */
package com.dorritro.lib.core.broadcast

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dorritro.lib.core.BaseApplication

/** Follows the adapter being switched on and off; off ends the tester's link. */
class BluetoothBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != BluetoothAdapter.ACTION_STATE_CHANGED) return
        // A missing extra reads as ERROR and, like the turning-on and turning-off states, changes
        // nothing.
        when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
            BluetoothAdapter.STATE_ON -> BaseApplication.instance.isBluetoothOpen = true
            BluetoothAdapter.STATE_OFF -> {
                BaseApplication.instance.isBluetoothOpen = false
                // The flag is cleared first, then the service link is dropped.
                BaseApplication.instance.disconnectService()
            }
        }
    }
}
