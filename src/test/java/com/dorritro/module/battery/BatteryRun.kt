package com.dorritro.module.battery

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry.getInstrumentation
import com.dorritro.jumpsurge.AppRun
import com.dorritro.jumpsurge.MainActivity
import com.dorritro.jumpsurge.R
import com.dorritro.lib.core.BaseApplication
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.ui.picker.CharacterPickerWindow
import com.dorritro.module.battery.activity.battery.BatteryTestActivity
import com.dorritro.module.battery.activity.battery.BatteryTestResultActivity
import host.tester.TesterDevice
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The host's side of a test run: the phone with the tester near it, the app started, the tester connected. */
object BatteryRun {

    val app get() = RuntimeEnvironment.getApplication() as BaseApplication

    /** Bluetooth and storage on and allowed, the tester powered on; the app started (consent given before) on Main. */
    fun start(tester: TesterDevice): MainActivity {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        tester.add()
        SharedManager.setHasShowClause(true)
        return AppRun.open(AppRun.launch(), MainActivity::class.java)
    }

    /** Connects the tester as the device list does, and waits until it has been read. */
    fun connect(tester: TesterDevice) {
        app.connectBluetooth(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(tester.address))
        AppRun.waitFor { app.bluetoothService?.softCode == tester.softCode }
    }

    /** Home → battery: the test screen, once it shows the tester's voltage. */
    fun openTest(main: MainActivity): BatteryTestActivity {
        val screen = fromHome(main, R.id.home_battery, BatteryTestActivity::class.java)
        AppRun.waitFor { screen.findViewById<TextView>(R.id.battery_test_vol).text == "12.60V" }
        return screen
    }

    /** Chooses the battery type in the dialog, the standard and rating in the picker (by position), and starts. */
    fun runTest(screen: BatteryTestActivity, type: Int, standard: Int, rating: Int) {
        screen.findViewById<View>(R.id.battery_test_type).performClick()
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.dialog_select_recycler)
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 1200)
        list.getChildAt(type).performClick()
        AppRun.idle(300)
        screen.findViewById<View>(R.id.battery_test_rating).performClick()
        val picker = shadowOf(app).latestPopupWindow as CharacterPickerWindow
        picker.setCurrentPositions(standard, rating, -1)
        picker.confirm.performClick()
        screen.findViewById<View>(R.id.battery_test_start).performClick()
    }

    /** The result screen the test opened. */
    fun result(): BatteryTestResultActivity {
        AppRun.waitFor { shadowOf(app).peekNextStartedActivity() != null }
        return AppRun.open(AppRun.next(), BatteryTestResultActivity::class.java)
    }

    /** Room refuses the main thread. */
    fun <T> offMain(block: () -> T): T {
        var result: Result<T>? = null
        Thread { result = runCatching(block) }.apply { start() }.join()
        return result!!.getOrThrow()
    }

    /** Every text the screen shows, laid out as on a phone. */
    fun texts(screen: Activity): List<String> {
        val root = screen.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        fun of(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { of(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString())
        return of(root)
    }

    /** Taps [entry] on Home and opens the screen it starts as Android does: Main pauses under it (Home stops polling the voltage). */
    fun <T : Activity> fromHome(main: MainActivity, entry: Int, type: Class<T>): T {
        if (!main.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) getInstrumentation().callActivityOnResume(main)
        main.findViewById<View>(entry).performClick()
        return AppRun.open(AppRun.next(), type).also { getInstrumentation().callActivityOnPause(main) }
    }
}
