/*
 * Runs the cranking test end to end against a simulated tester, using BatteryRun to start the app,
 * connect the tester and open screens as Android would. The order matters: connect first, then
 * openTest, which taps Start only after the screen reads the tester. The first run simulates a
 * crank and checks the result screen, the Room row and the chart's two marked points drawn into a
 * real bitmap, which needs native graphics and a fixed density. The second run sends no crank and
 * waits for the timeout tip. The last one opens the screen with the clamps off and expects Start
 * to stay disabled.
 */
package com.dorritro.module.battery

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SizeUtils
import com.dorritro.jumpsurge.AppRun
import com.dorritro.jumpsurge.MainActivity
import com.dorritro.jumpsurge.R
import com.dorritro.lib.core.common.UserInfoManager
import com.dorritro.lib.core.db.AppDatabase
import com.dorritro.module.battery.BatteryRun.offMain
import com.dorritro.module.battery.BatteryRun.texts
import com.dorritro.module.battery.activity.cranking.CrankingTestActivity
import com.dorritro.module.battery.activity.cranking.CrankingTestResultActivity
import com.dorritro.module.battery.activity.monitor.view.MonitorChartResultView
import com.github.mikephil.charting.components.YAxis
import host.tester.TesterDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The cranking test from Home to its saved result with the marked curve; no crank gives the timeout tip. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
class CrankingJobTest {

    private val tester = TesterDevice()

    /**
     * Returns the screen already started, so the caller only has to feed the tester a crank or
     * wait.
     */
    private fun openTest(main: MainActivity): CrankingTestActivity {
        val screen = BatteryRun.fromHome(main, R.id.home_cranking, CrankingTestActivity::class.java)
        // Start enables only once the screen has read the tester, so the voltage and tip checks
        // below come after this wait.
        AppRun.waitFor { screen.findViewById<View>(R.id.cranking_test_start).isEnabled }
        assertEquals("12.60V", screen.findViewById<TextView>(R.id.cranking_test_vol).text)
        assertEquals(screen.getString(R.string.cranking_step_start), tip(screen))
        screen.findViewById<View>(R.id.cranking_test_start).performClick()
        return screen
    }

    private fun tip(screen: CrankingTestActivity) = screen.findViewById<TextView>(R.id.cranking_test_tip).text.toString()

    @Test
    fun crankingTestFromHomeShowsSavesAndTimesOut() {
        val main = BatteryRun.start(tester)
        BatteryRun.connect(tester)

        openTest(main)
        // The report must give back the 9.6 V minimum and the resting 12.6 V as the cranking
        // voltage, each within 0.05 V.
        tester.crank(9.6f, 400)
        AppRun.waitFor { shadowOf(BatteryRun.app).peekNextStartedActivity() != null }
        val result = AppRun.open(AppRun.next(), CrankingTestResultActivity::class.java)
        val report = result.data
        assertEquals(9.6f, report.cranking_min_vol, 0.05f)
        assertEquals(12.6f, report.cranking_vol, 0.05f)
        val shown = texts(result)
        listOf("Cranking voltage", "12.60V", "Cranking time", "${report.cranking_time}ms", "Cranking voltage good")
            .forEach { assertTrue("$it in $shown", it in shown) }
        assertEquals(R.drawable.ic_connect_success_svg, shadowOf(result.findViewById<ImageView>(R.id.cranking_result_tip_img).drawable).createdFromResId)
        // The save is asynchronous, so this waits for a type 2 row before single() below, which
        // also fails if more than one row was saved.
        AppRun.waitFor { offMain { AppDatabase.getInstance().reportDao().getByUserId(UserInfoManager.getUserId()) }.any { it.type == 2 } }
        val saved = offMain { AppDatabase.getInstance().reportDao().getByUserId(UserInfoManager.getUserId()) }.single()
        // The saved row must hold the same curve and indexes the screen was given, plus the
        // tester's serial.
        assertEquals(listOf(report.cranking_voltage_arr, report.cranking_min_index, report.cranking_start_index, tester.sn),
            listOf(saved.cranking_voltage_arr, saved.cranking_min_index, saved.cranking_start_index, saved.device_sn))

        // The curve, and a second later its two marked points: the minimum and the start point, each a dot in a white ring.
        val chart = result.findViewById<MonitorChartResultView>(R.id.chart)
        val set = chart.data.getDataSetByIndex(0)
        assertEquals(report.cranking_voltage_arr.split(",").size, chart.data.entryCount)
        // 1100 ms leaves a margin over the one-second delay before the points are marked.
        AppRun.idle(1100)
        val bitmap = Bitmap.createBitmap(chart.width, chart.height, Bitmap.Config.ARGB_8888)
        chart.draw(Canvas(bitmap))
        // At xxhdpi (density 3), 4 dp and 5 dp are 12 and 15 px, so this is 27 / 2 = 13 px,
        // between the dot's edge and the ring's outer edge.
        val ring = (SizeUtils.dp2px(4f) + SizeUtils.dp2px(5f)) / 2
        listOf(report.cranking_min_index to R.color.chart_line, report.cranking_start_index to R.color.chart_theme_second).forEach { (index, color) ->
            val p = chart.getPosition(set.getEntryForIndex(index), YAxis.AxisDependency.LEFT)
            // The centre pixel must exactly match the dot colour for that index, and the pixel 13
            // px above it must be white.
            assertEquals(ContextCompat.getColor(result, color), bitmap.getPixel(p.x.toInt(), p.y.toInt()))
            assertEquals(ContextCompat.getColor(result, R.color.white), bitmap.getPixel(p.x.toInt(), p.y.toInt() - ring))
        }
        result.finish()

        // No crank within the wait: the timeout tip, and no result.
        val screen = openTest(main)
        val timeout = screen.getString(R.string.cranking_timeout)
        // This bound uses the wall clock and idles the looper in 50 ms steps, so a missing timeout
        // fails the test instead of hanging it.
        val end = System.currentTimeMillis() + 60_000 // the view model waits 30 s of the clock
        while (tip(screen) != timeout && System.currentTimeMillis() < end) AppRun.idle(50)
        assertEquals(timeout, tip(screen))
        // A timeout must not start the result screen.
        assertNull(shadowOf(BatteryRun.app).peekNextStartedActivity())

        // Clamps off: the clamp check's refusal shows and Start stays off.
        tester.clampConnected = false
        // The clamp check runs when the screen opens, so Start is never tapped here.
        val refused = BatteryRun.fromHome(main, R.id.home_cranking, CrankingTestActivity::class.java)
        AppRun.waitFor { tip(refused) == "command FE 02 refused, status 0" }
        assertFalse(refused.findViewById<View>(R.id.cranking_test_start).isEnabled)
    }
}
