package com.dorritro.jumpsurge

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorritro.lib.core.BaseApplication
import host.tester.TesterDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** From the launcher, through consent, to Main showing the My tab. */
fun mainOnMy(): ActivityController<MainActivity> {
    AppRun.open(AppRun.launch(), ClauseActivity::class.java).findViewById<View>(R.id.clause_agree_btn).performClick()
    val main = Robolectric.buildActivity(MainActivity::class.java, AppRun.next()).setup()
    main.get().findViewById<View>(R.id.id_tab_my).performClick()
    AppRun.idle()
    return main
}

/** The account on My: signed-out look, sign in and out through the account SDK, the SN row. */
@RunWith(RobolectricTestRunner::class)
class MyAccountTest {

    @Test
    fun signInShowsTheProfileSnFollowsTheTesterSignOutRestores() {
        val app = BaseApplication.instance
        val main = mainOnMy()
        val my = main.get()
        val name = my.findViewById<TextView>(R.id.tv_name)
        val email = my.findViewById<TextView>(R.id.tv_email)
        val avatar = { shadowOf(my.findViewById<ImageView>(R.id.img_photo).drawable).createdFromResId }
        fun signedOut() {
            assertEquals(my.getString(R.string.app_sign_in), name.text)
            assertEquals(View.GONE, email.visibility)
            assertEquals(R.mipmap.img_default_avatar, avatar())
        }
        signedOut()
        assertFalse(app.isReportNeedRefresh)

        // The account SDK's page signs in; back on Main, My shows the profile (its avatar has no
        // address, so the failed load shows the default) and flags the reports.
        my.findViewById<View>(R.id.rl_login).performClick()
        main.pause().resume()
        assertEquals("Local user", name.text)
        assertEquals(View.VISIBLE, email.visibility)
        assertEquals("user@localhost", email.text)
        assertEquals(R.mipmap.img_default_avatar, avatar())
        assertTrue(app.isReportNeedRefresh)

        // A connected tester's SN shows when My is shown again; its disconnect (602) clears it.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val tester = TesterDevice().add()
        app.connectBluetooth(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(tester.address))
        val sn = my.findViewById<TextView>(R.id.setting_sn_text)
        repeat(100) { if (app.bluetoothService?.sn != tester.sn) AppRun.idle(100) }
        my.findViewById<View>(R.id.id_tab_index).performClick()
        my.findViewById<View>(R.id.id_tab_my).performClick()
        AppRun.idle()
        assertEquals(tester.sn, sn.text.toString())
        tester.disconnect()
        AppRun.idle(100)
        assertEquals("", sn.text.toString())

        // The profile page signs out: the signed-out look is back and the reports flagged again.
        app.isReportNeedRefresh = false
        my.findViewById<View>(R.id.rl_login).performClick()
        main.pause().resume()
        signedOut()
        assertTrue(app.isReportNeedRefresh)
    }
}
