package com.dorritro.module.battery.activity.upgrade

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.startup.InitializationProvider
import com.dorritro.jumpsurge.ApiRun
import com.dorritro.jumpsurge.AppRun
import com.dorritro.jumpsurge.mainOnMy
import com.dorritro.lib.core.BaseApplication
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.widget.dialog.UpdateProgressDialog
import com.dorritro.module.battery.R
import host.tester.TesterDevice
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** My → firmware update takes the tester from V1.00 to the server's V1.05; then it is the latest; a corrupt file fails its check, an archive without firmware its download. */
@RunWith(RobolectricTestRunner::class)
class FirmwareUpgradeTest : ApiRun() {

    /** The server's package [version]: a zip holding a .BIN, its 45-byte header naming version, SKU and payload [length]. */
    private fun offer(version: String, payload: ByteArray, length: Int = payload.size) {
        val head = ByteArray(45)
        version.toByteArray().copyInto(head, 5)
        "TD52130147".toByteArray().copyInto(head, 13)
        byteArrayOf((length shr 24).toByte(), (length shr 16).toByte(), (length shr 8).toByte(), length.toByte()).copyInto(head, 23)
        ZipOutputStream(File(dir.root, "JS2000_$version.zip").outputStream()).use {
            it.putNextEntry(ZipEntry("JS2000_$version.BIN"))
            it.write(head + payload)
        }
        server.addPackage("BT012", "V2200Plus", "JS2000", version, "Faster cranking test", "JS2000_$version.zip")
    }

    private fun dialogText() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(com.dorritro.lib.core.R.id.dialog_message)?.text.toString()

    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(com.dorritro.lib.core.R.id.dialog_positive).performClick()

    @Test
    fun upgradesTheTesterThenItIsLatestAndACorruptFileFails() {
        // The system creates the app's providers at its start: WorkManager's initializer.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.dorritro.jumpsurge.androidx-startup")
        val app = BaseApplication.instance
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val tester = TesterDevice().add()
        // An earlier run picked the tester: Main reconnects it at its start.
        SharedManager.setDeviceAddress(tester.address)
        SharedManager.setAutoConnect(true)
        val payload = "V1.05".toByteArray().copyOf(8) + ByteArray(6000) { (it * 7).toByte() }
        offer("V1.05", payload)
        val main = mainOnMy()
        val my = main.get()
        AppRun.waitFor { !app.bluetoothService?.deviceCode.isNullOrEmpty() }
        val update = my.findViewById<View>(R.id.rl_firmware_update)
        update.performClick() // signed out: the sign-in page
        // As on a phone, Main pauses under the screen (Home stops polling the voltage) and resumes after it.
        fun open(): ActivityController<BluetoothUpgradeActivity> {
            if (!my.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) main.resume()
            update.performClick()
            return Robolectric.buildActivity(BluetoothUpgradeActivity::class.java, AppRun.next()).setup().also { main.pause() }
        }
        var screen = open()
        fun text(id: Int) = screen.get().findViewById<TextView>(id).text.toString()
        val button = { screen.get().findViewById<View>(R.id.bluetooth_update_btn) }
        AppRun.waitFor { button().isShown }
        assertEquals("Firmware update", text(R.id.toolbar_title))
        assertTrue(screen.get().findViewById<View>(R.id.toolbar_title).isShown)
        assertTrue(AppRun.belowStatusBar(screen.get().findViewById(R.id.toolbar_lay)))
        assertEquals("Firmware version: V1.00", text(R.id.bluetooth_update_version_text))
        assertEquals("New version: V1.05", text(R.id.bluetooth_update_tip_text))
        assertEquals("What is new:\nFaster cranking test", text(R.id.bluetooth_update_info_text))

        // Not on Wi-Fi the download is asked first; then download, unzip, send with progress, success.
        button().performClick()
        AppRun.waitFor { dialogText() == screen.get().getString(R.string.firmware_update_tip) }
        confirm()
        AppRun.waitFor { dialogText() == "The firmware was updated." }
        assertEquals("100%\nUpdating…", ShadowDialog.getShownDialogs().filterIsInstance<UpdateProgressDialog>().single().messageText!!.text)
        assertArrayEquals(payload, tester.firmwareImage)
        assertEquals("Firmware version: V1.05", text(R.id.bluetooth_update_version_text))
        // The app reconnects and the tester reports its new version.
        AppRun.waitFor { app.bluetoothService?.versionName == "V1.05" }
        confirm()
        screen.pause().stop().destroy()

        AppRun.waitFor { app.bluetoothService?.sn == tester.sn }
        screen = open()
        AppRun.waitFor { text(R.id.bluetooth_update_tip_text) == "The firmware is the latest version." }
        assertFalse(button().isShown)
        screen.pause().stop().destroy()

        // A package whose header announces one byte more than it holds fails the file check: nothing is sent.
        offer("V1.06", payload, payload.size + 1)
        screen = open()
        AppRun.waitFor { button().isShown }
        button().performClick()
        AppRun.waitFor { dialogText() == screen.get().getString(R.string.firmware_update_tip) }
        confirm()
        AppRun.waitFor { dialogText() == "The firmware update failed." }
        assertEquals(1, tester.received.count { it[6] == 0xCF.toByte() && it[7] == 1.toByte() })
        assertEquals("V1.05", tester.version)
        screen.pause().stop().destroy()

        // Connected again, an archive that holds no .BIN: the download is reported failed and nothing is sent.
        ZipOutputStream(File(dir.root, "JS2000_V1.07.zip").outputStream()).use { it.putNextEntry(ZipEntry("readme.txt")); it.write(payload) }
        server.addPackage("BT012", "V2200Plus", "JS2000", "V1.07", "Faster cranking test", "JS2000_V1.07.zip")
        app.connectBluetooth(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(tester.address))
        AppRun.waitFor { app.bluetoothService?.sn == tester.sn }
        screen = open()
        AppRun.waitFor { button().isShown }
        button().performClick()
        AppRun.waitFor { dialogText() == screen.get().getString(R.string.firmware_update_tip) }
        confirm()
        AppRun.waitFor { dialogText() == screen.get().getString(R.string.setting_firmware_update_get_information_error) }
        assertEquals(1, tester.received.count { it[6] == 0xCF.toByte() && it[7] == 1.toByte() })
    }
}
