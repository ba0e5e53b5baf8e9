package com.dorritro.module.battery

import android.graphics.Canvas
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorritro.jumpsurge.AppRun
import com.dorritro.jumpsurge.MainActivity
import com.dorritro.jumpsurge.R
import com.dorritro.lib.core.db.AppDatabase
import com.dorritro.lib.ui.CircleVoltageResultView
import com.dorritro.module.battery.activity.charging.ChargingTestActivity
import com.dorritro.module.battery.activity.charging.ChargingTestResultActivity
import host.tester.TesterDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The charging test from Home through its three steps to the saved result with its dial, also after a refused step. */
@RunWith(RobolectricTestRunner::class)
class ChargingTestJobTest {

    private val tester = TesterDevice()

    /**
     * Home → charging, then Next through ripple, no-load and load, each step's tip shown before the next;
     * [clampsOffFirst]: a first Next with the clamps off is refused, then the clamps go on and the test runs.
     */
    private fun runTest(main: MainActivity, clampsOffFirst: Boolean = false): ChargingTestResultActivity {
        val screen = BatteryRun.fromHome(main, R.id.home_charging, ChargingTestActivity::class.java)
        val tip = screen.findViewById<TextView>(R.id.charging_test_tip)
        val next = screen.findViewById<View>(R.id.charging_test_next)
        AppRun.waitFor { screen.findViewById<TextView>(R.id.charging_test_vol).text == "12.60V" }
        assertEquals(screen.getString(R.string.charging_step_ripple), tip.text)
        if (clampsOffFirst) {
            tester.clampConnected = false
            next.performClick()
            AppRun.waitFor { tip.text == "command FE 02 refused, status 0" && next.isEnabled }
            tester.clampConnected = true
        }
        listOf(R.string.charging_step_no_load, R.string.charging_step_load).forEach { step ->
            next.performClick()
            assertTrue(!next.isEnabled)
            AppRun.waitFor { tip.text == screen.getString(step) && next.isEnabled }
        }
        next.performClick()
        AppRun.waitFor { shadowOf(BatteryRun.app).peekNextStartedActivity() != null }
        return AppRun.open(AppRun.next(), ChargingTestResultActivity::class.java)
    }

    private fun text(screen: ChargingTestResultActivity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    private fun icon(screen: ChargingTestResultActivity) =
        shadowOf(screen.findViewById<ImageView>(R.id.charging_result_tip_img).drawable).createdFromResId

    @Test
    fun chargingTestFromHomeShowsAndSavesTheResult() {
        val main = BatteryRun.start(tester)
        BatteryRun.connect(tester)

        // A good alternator.
        var result = runTest(main)
        assertEquals("14.20V", text(result, R.id.charging_result_no_load_vol))
        assertEquals("13.90V", text(result, R.id.charging_result_load_vol))
        assertEquals("45.0mV", text(result, R.id.charging_result_ripple))
        assertEquals(result.getString(R.string.charging_status2_3), text(result, R.id.charging_result_tip_text))
        assertEquals(R.drawable.ic_connect_success_svg, icon(result))
        val dial = result.findViewById<CircleVoltageResultView>(R.id.circle_result_view)
        assertEquals(listOf(1f, 14.2f), listOf(dial.voltageState.toFloat(), dial.speedCenter))
        // Each value's onEnd runs once, when its own animation ends.
        var ends = 0
        dial.setSpeed(12f, 12f, 100) { ends++ }
        AppRun.idle(500)
        dial.setSpeed(13f, 13f, 100)
        AppRun.idle(500)
        assertEquals(1, ends)
        // A dial drawn before any value: no fill and no outer ring (sweeps), both pointers at the start (134°).
        val canvas = Canvas()
        CircleVoltageResultView(result).apply { layout(0, 0, 600, 500) }.draw(canvas)
        val arcs = (0 until shadowOf(canvas).arcPaintHistoryCount).map { shadowOf(canvas).getDrawnArc(it) }
        assertEquals(listOf(360f, 360f, 270f, 0f, 0f, 1f, 1f), arcs.map { it.sweepAngle })
        assertEquals(listOf(134f, 134f), arcs.takeLast(2).map { it.startAngle })
        val dao = AppDatabase.getInstance().reportDao()
        AppRun.waitFor { BatteryRun.offMain { dao.getByUserId("0") }.size == 1 }
        val report = BatteryRun.offMain { dao.getByUserId("0") }.single()
        assertEquals(listOf(3, 3, 14.2f, 13.9f, 45f), listOf(report.type, report.charging_test_status, report.charging_noLoad_vol, report.charging_loaded_vol, report.charging_ripple))
        result.finish()

        // A failing alternator: the engine runs but the voltage stays at the battery's; the loaded
        // voltage shown is capped at the no-load one. A first try with the clamps off is refused.
        tester.noLoadVol = 12.3f
        tester.loadedVol = 12.5f
        result = runTest(main, clampsOffFirst = true)
        assertEquals(listOf("12.30V", "12.30V"), listOf(text(result, R.id.charging_result_no_load_vol), text(result, R.id.charging_result_load_vol)))
        assertEquals(result.getString(R.string.charging_status2_1), text(result, R.id.charging_result_tip_text))
        assertEquals(R.drawable.ic_connect_error_svg, icon(result))
        assertEquals(3, result.findViewById<CircleVoltageResultView>(R.id.circle_result_view).voltageState)
        AppRun.waitFor { BatteryRun.offMain { dao.getByUserId("0") }.size == 2 }
    }
}
