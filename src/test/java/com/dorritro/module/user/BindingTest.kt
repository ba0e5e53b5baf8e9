/*
 * Signs in, opens the binding screen through the router and checks that the empty view shows.
 * While nothing is connected, adding only shows the connect tip. After a simulated tester
 * connects, adding and unbinding each go through a confirm dialog, and the empty view hides and
 * shows again in step with the list.
 */
package com.dorritro.module.user

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.dorritro.jumpsurge.AppRun
import com.dorritro.lib.core.BaseApplication
import com.dorritro.lms.sdk.LMS
import host.tester.TesterDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The account's bound devices; bind the connected tester, unbind it. */
@RunWith(RobolectricTestRunner::class)
class BindingTest {

    private val app = RuntimeEnvironment.getApplication() as BaseApplication

    private fun confirm() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        // Idling after each confirm lets the work the click started finish before the next check.
        AppRun.idle()
    }

    @Test
    fun bindsTheConnectedTesterAndUnbindsIt() {
        LMS.getInstance().activityLogin()
        ARouter.getInstance().build("/user/binding").navigation()
        // The intent that navigation started is taken and used to open the screen.
        val screen = AppRun.open(AppRun.next(), BindingActivity::class.java)
        val empty = screen.findViewById<View>(R.id.lt_device_null)
        val list = screen.findViewById<View>(R.id.recycler) as android.view.ViewGroup
        assertEquals(View.VISIBLE, empty.visibility)

        // Not connected: adding asks to connect first.
        screen.findViewById<View>(R.id.rl_add_device).performClick()
        assertEquals(screen.getString(com.dorritro.lib.core.R.string.bluetooth_connect_tip),
            ShadowDialog.getLatestDialog().findViewById<TextView>(com.dorritro.lib.core.R.id.dialog_message).text)

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // The tester appears only after the not-connected case has been checked.
        val tester = TesterDevice().add()
        app.connectBluetooth(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(tester.address))
        // A non-empty device code shows the app has read the tester's identity, not just opened
        // the link.
        AppRun.waitFor { !app.bluetoothService?.deviceCode.isNullOrEmpty() }
        assertTrue(app.isConnected)

        screen.findViewById<View>(R.id.rl_add_device).performClick()
        confirm()
        assertEquals(View.GONE, empty.visibility)
        // The list is measured and laid out by hand so that its rows exist as children to inspect.
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        // The row names the tester by its serial number, by default "BT012AAG100042".
        assertEquals(tester.sn, list.getChildAt(0).findViewById<TextView>(R.id.tv_device_name).text)

        list.getChildAt(0).findViewById<View>(R.id.tv_unbind).performClick()
        confirm()
        // Unbinding the only device brings the empty view back.
        assertEquals(View.VISIBLE, empty.visibility)
    }
}
