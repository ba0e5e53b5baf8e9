package com.dorritro.module.battery

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dorritro.jumpsurge.AppRun
import com.dorritro.btmobile.lib.bean.battery.SearchTypeBean
import com.dorritro.jumpsurge.R
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.common.UserInfoManager
import com.dorritro.lib.core.db.AppDatabase
import com.dorritro.lib.core.db.entity.ReportEntity
import com.dorritro.lib.core.tools.GsonTool
import com.dorritro.lib.ui.adapter.DialogSelectAdapter
import com.dorritro.lms.sdk.LMS
import com.dorritro.module.battery.BatteryRun.offMain
import com.dorritro.module.battery.BatteryRun.openTest
import com.dorritro.module.battery.BatteryRun.result
import com.dorritro.module.battery.BatteryRun.runTest
import com.dorritro.module.battery.BatteryRun.texts
import com.dorritro.module.battery.activity.battery.BatteryTestActivity
import com.dorritro.module.battery.activity.battery.BatteryTestResultActivity
import com.dorritro.module.battery.activity.battery.BatteryViewModel
import host.server.ApiServer
import host.tester.TesterDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The battery test from Home to its saved result, for a good and a weak battery, and its refusals. */
@RunWith(RobolectricTestRunner::class)
class BatteryTestJobTest {

    @get:Rule val dir = TemporaryFolder()
    private val tester = TesterDevice()

    private fun tip(screen: BatteryTestActivity) = screen.findViewById<TextView>(R.id.battery_test_tip).text.toString()

    private fun statusIcon(result: BatteryTestResultActivity) =
        shadowOf(result.findViewById<ImageView>(R.id.battery_result_tip_img).drawable).createdFromResId

    private fun reports(): List<ReportEntity> = offMain { AppDatabase.getInstance().reportDao().getByUserId(UserInfoManager.getUserId()) }

    @Test
    fun batteryTestFromHomeShowsAndSavesTheResult() {
        val main = BatteryRun.start(tester)
        // Not connected: the entry asks to connect the tester first.
        main.findViewById<View>(R.id.home_battery).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        BatteryRun.connect(tester)

        // Nothing chosen: the tip, and no test.
        var screen = openTest(main)
        screen.findViewById<View>(R.id.battery_test_start).performClick()
        AppRun.waitFor { tip(screen) == screen.getString(R.string.battery_start_select_tip) }
        // A standard with a blank or non-numeric rating: the same tip, and no test.
        for (rated in listOf("", "abc")) {
            screen.findViewById<TextView>(R.id.battery_test_tip).text = ""
            ViewModelProvider(screen)[BatteryViewModel::class.java].startTest("CCA", rated, rated, 0)
            AppRun.waitFor { tip(screen) == screen.getString(R.string.battery_start_select_tip) }
        }
        assertEquals(0, tester.received.count { it[6] == 0xEE.toByte() })
        // The select list given the same rows again still lists them, and clearing it leaves the caller's rows.
        val rows = SearchTypeBean().apply { list.add(SearchTypeBean.Data(1, "Flooded")) }
        val select = DialogSelectAdapter(screen).apply { datas(rows); datas(rows) }
        assertEquals(1, select.itemCount)
        select.clear()
        assertEquals(1, rows.list.size)

        // A good battery: AGM flat plate, JIS 55B24 (435 CCA).
        runTest(screen, type = 1, standard = 2, rating = 7)
        var result = result()
        var shown = texts(result)
        listOf("Battery type", "AGM flat plate", "Standard", "JIS", "Rating", "55B24 / 435CCA", "Health (SOH)", "95%", "Charge (SOC)", "89%",
            "Measured CCA", "413CCA", "Voltage", "12.6V", "Internal resistance", "7.2mΩ", "Good battery").forEach { assertTrue(it, it in shown) }
        assertEquals(R.drawable.ic_connect_success_svg, statusIcon(result))
        AppRun.waitFor { reports().size == 1 }
        var report = reports()[0]
        assertEquals(listOf(1, 95, 413, "JIS", "2", tester.sn, 0), listOf(report.type, report.battery_soh, report.battery_cca, report.battery_standard, report.battery_type, report.device_sn, report.has_upload))
        assertTrue(System.currentTimeMillis() / 1000 - report.create_time in 0..60)
        result.finish()

        // Signed in, a weak battery: GB 60 Ah (510 CCA); the report is also uploaded.
        val server = ApiServer(dir.root)
        SharedManager.setBaseHost(server.url)
        LMS.getInstance().activityLogin()
        tester.soh = 40
        screen = openTest(main)
        runTest(screen, type = 0, standard = 5, rating = 6)
        result = result()
        shown = texts(result)
        listOf("Flooded", "GB", "60Ah / 510A", "40%", "204A", "Bad battery: replace it").forEach { assertTrue(it, it in shown) }
        assertEquals(R.drawable.ic_connect_error_svg, statusIcon(result))
        AppRun.waitFor { reports().singleOrNull()?.has_upload == 1 }
        report = reports()[0]
        assertEquals(server.reports.single().id, report.test_report_id)
        assertEquals(40, GsonTool.fromJson<ReportEntity>(server.reports.single().testInfo)!!.battery_soh)
        server.close()
        result.finish()

        // The tester does not answer the settings: after its resends the test stops with 1003.
        screen = openTest(main)
        tester.dropReplies(0xEE01, 3)
        runTest(screen, type = 0, standard = 0, rating = 0)
        // Once the settings are out, the service resends them twice, 5 s apart, before it gives up.
        AppRun.waitFor { tester.received.count { it[6] == 0xEE.toByte() } == 3 }
        Thread.sleep(15_000)
        AppRun.waitFor { tip(screen) == screen.getString(R.string.test_no_reply) }
        assertEquals(null, shadowOf(BatteryRun.app).peekNextStartedActivity())
    }
}
