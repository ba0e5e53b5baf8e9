package com.dorritro.jumpsurge

import android.net.ConnectivityManager
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorritro.jumpsurge.adapter.ReportPagingAdapter
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.common.UserInfoManager
import com.dorritro.lib.core.db.AppDatabase
import com.dorritro.lib.core.db.ReportDao
import com.dorritro.lib.core.db.entity.ReportEntity
import com.dorritro.lib.core.tools.GsonTool
import com.dorritro.lms.sdk.LMS
import com.dorritro.module.battery.activity.battery.BatteryTestResultActivity
import com.dorritro.module.battery.activity.charging.ChargingTestResultActivity
import com.dorritro.module.battery.activity.cranking.CrankingTestResultActivity
import com.dorritro.module.battery.activity.report.adapter.ReportAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import host.server.ApiServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Runs [block] on the report table off the main thread (Room refuses it). */
fun <T> reports(block: ReportDao.() -> T) = runBlocking(Dispatchers.IO) { AppDatabase.getInstance().reportDao().block() }

/** A [type] report of the current user kept in Room as the app's save path keeps it (create_time in seconds, upload pending). */
fun saved(type: Int, time: Long, set: ReportEntity.() -> Unit = {}) = ReportEntity().apply {
    this.type = type
    user_id = UserInfoManager.getUserId()
    create_time = time
    set()
    id = reports { insert(this@apply) }
}

/** Main from the launcher (consent given) on its Reports tab. */
class ReportsTab {
    val main = AppRun.open(AppRun.launch(), MainActivity::class.java)
    val list: RecyclerView = main.findViewById(R.id.report_recycler)
    val adapter get() = list.adapter as ReportPagingAdapter
    val refresh: SmartRefreshLayout = main.findViewById(R.id.report_recycler_lay)

    init {
        main.findViewById<View>(R.id.id_tab_record).performClick()
    }

    fun row(i: Int): View {
        AppRun.idle()
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    fun text(i: Int, id: Int) = row(i).findViewById<TextView>(id).text.toString()

    fun click(id: Int) = main.findViewById<View>(id).performClick()

    /** The message of the latest dialog while it shows. */
    fun dialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(com.dorritro.lib.core.R.id.dialog_message)?.text?.toString()

    /** Delete, check the question, confirm. */
    fun delete() {
        assertTrue(main.findViewById<View>(R.id.lt_delete).isEnabled)
        click(R.id.lt_delete)
        assertEquals(main.getString(R.string.test_delete), dialog())
        ShadowDialog.getLatestDialog().findViewById<View>(com.dorritro.lib.core.R.id.dialog_positive).performClick()
        assertEquals(main.getString(R.string.bluetooth_loading_tip), dialog())
    }
}

/** Signed out: the user's local reports newest first by month with their icons; edit, select, delete, also after the list was emptied; the module's list's icons. */
@RunWith(RobolectricTestRunner::class)
class ReportsSignedOutTest {
    @Test
    fun listsLocalReportsAndDeletesThem() {
        SharedManager.setHasShowClause(true)
        val battery = saved(1, 1715767200) { battery_test_status = 1 } // 2024-05-15
        val charging = saved(3, 1718445600) { charging_test_status = 1; charging_noLoad_vol = 14.2f } // 2024-06-15
        val cranking = saved(2, 1718877600) { cranking_test_status = 2; cranking_vol = 9.6f } // 2024-06-20
        saved(3, 1718900000) { has_upload = 2 }
        val tab = ReportsTab()
        AppRun.waitFor { tab.adapter.reportList.size == 3 }
        assertTrue(AppRun.belowStatusBar(tab.main.findViewById(R.id.rl_edit))) // the header row
        listOf(cranking to listOf("Cranking test", "2024-06", R.drawable.ic_connect_success_svg),
            charging to listOf("Charging test", "", R.drawable.ic_connect_error_svg),
            battery to listOf("Battery test", "2024-05", R.drawable.ic_connect_warn_svg)).forEachIndexed { i, (report, look) ->
            assertEquals(report.id, tab.adapter.reportList[i].id)
            assertEquals(look[0], tab.text(i, R.id.item_report_content_name))
            val month = tab.row(i).findViewById<TextView>(R.id.item_report_subject_time)
            assertEquals(look[1], if (month.isShown) month.text else "")
            assertEquals(look[2], shadowOf(tab.row(i).findViewById<ImageView>(R.id.item_report_content_img).drawable).createdFromResId)
        }
        assertFalse(tab.refresh.autoRefresh())
        assertFalse(tab.refresh.autoLoadMore())

        // A tap opens each report's result screen with its values.
        listOf(Triple(CrankingTestResultActivity::class.java, R.id.cranking_result_vol, "9.60V"),
            Triple(ChargingTestResultActivity::class.java, R.id.charging_result_no_load_vol, "14.20V"),
            Triple(BatteryTestResultActivity::class.java, R.id.battery_result_tip_text, tab.main.getString(R.string.battery_status2_1))).forEachIndexed { i, (screen, id, value) ->
            tab.row(i).findViewById<View>(R.id.item_report_content_detail_lay).performClick()
            assertEquals(value, AppRun.open(AppRun.next(), screen).findViewById<TextView>(id).text.toString())
        }

        // Edit: check boxes and the delete bar; select the battery report, delete it.
        tab.click(R.id.rl_edit)
        assertTrue(tab.main.findViewById<View>(R.id.rl_delete).isShown)
        tab.row(2).findViewById<CheckBox>(R.id.item_report_battery_check).performClick()
        tab.delete()
        AppRun.waitFor { tab.dialog() == tab.main.getString(R.string.test_results_delete_success) }
        assertEquals(listOf(cranking.id, charging.id), tab.adapter.reportList.map { it.id })
        assertEquals(2, reports { getById("${battery.id}") }!!.has_upload)

        // Select all, delete: the list is empty and select-all cleared.
        val all = tab.main.findViewById<CheckBox>(R.id.cb_remeber)
        all.performClick()
        assertTrue(tab.row(0).findViewById<CheckBox>(R.id.item_report_battery_check).isChecked)
        // Unticking one report keeps the other and clears select-all; ticking it again checks it.
        tab.row(0).findViewById<CheckBox>(R.id.item_report_battery_check).performClick()
        assertEquals(listOf(charging.id), tab.adapter.getSelectItems().values.map { it.id })
        assertFalse(all.isChecked)
        tab.row(0).findViewById<CheckBox>(R.id.item_report_battery_check).performClick()
        assertTrue(all.isChecked)
        tab.delete()
        AppRun.waitFor { tab.adapter.reportList.isEmpty() && tab.dialog() == tab.main.getString(R.string.test_results_delete_success) }
        assertEquals(tab.main.getString(R.string.list_empty), tab.text(0, R.id.item_report_empty_tip))
        assertFalse(all.isChecked)
        assertEquals(emptyList<ReportEntity>(), reports { getByUserIdShow("0") })

        // A new report, listed when the tab shows again: it can be selected and deleted.
        saved(2, 1718877600)
        tab.click(R.id.id_tab_index)
        tab.click(R.id.id_tab_record)
        AppRun.waitFor { tab.adapter.reportList.size == 1 }
        tab.row(0).findViewById<CheckBox>(R.id.item_report_battery_check).performClick()
        tab.delete()
        AppRun.waitFor { tab.adapter.reportList.isEmpty() }

        // The battery module's report list: a row recycled from a cranking report to a battery report shows the battery's icon.
        val adapter = ReportAdapter(tab.main, arrayListOf(ReportEntity().apply { type = 2; cranking_test_status = 2 }, ReportEntity().apply { type = 1; battery_test_status = 1 }))
        val holder = adapter.createViewHolder(FrameLayout(tab.main), adapter.getItemViewType(0))
        (0..1).forEach { adapter.bindViewHolder(holder, it) }
        assertEquals(R.drawable.ic_connect_warn_svg, shadowOf(holder.itemView.findViewById<ImageView>(R.id.item_report_content_img).drawable).createdFromResId)
    }
}

/** Signed in: pending reports are uploaded, the server's pages listed, refreshed and loaded; a delete reaches the server. */
@RunWith(RobolectricTestRunner::class)
class ReportsSignedInTest : ApiRun() {
    @Test
    fun uploadsPendingThenPagesAndDeletesOnTheServer() {
        SharedManager.setHasShowClause(true)
        LMS.getInstance().activityLogin()
        val me = UserInfoManager.getUserId()
        // 23 older reports on the server; two saved here whose upload is pending.
        (1..23).forEach { server.reports += ApiServer.Report("s$it", me, "SN", GsonTool.toJson(ReportEntity().apply { type = 3; create_time = 1700000000L + it }), "") }
        val pending = listOf(saved(1, 1718445600), saved(2, 1718445700))
        val tab = ReportsTab()
        AppRun.waitFor { tab.adapter.reportList.size == 20 }
        val uploaded = reports { queryByHasUpload(me, 1) }
        assertEquals(pending.map { it.id }, uploaded.map { it.id })
        assertEquals(25, server.reports.size)
        for (report in uploaded) assertEquals(report.type, GsonTool.fromJson<ReportEntity>(server.reports.single { it.id == report.test_report_id }.testInfo)!!.type)
        assertEquals(uploaded.reversed().map { it.test_report_id }, tab.adapter.reportList.take(2).map { it.test_report_id })

        // Load more: the last 5; pull to refresh: page 1 again.
        assertTrue(tab.refresh.autoLoadMore())
        AppRun.waitFor { tab.adapter.reportList.size == 25 }
        assertEquals((1..23).map { "s$it" }.reversed(), tab.adapter.reportList.drop(2).map { it.test_report_id })
        assertTrue(tab.refresh.autoRefresh())
        AppRun.waitFor { tab.adapter.reportList.size == 20 }

        // Edit, select the newest, delete: gone here, on the server, and marked in Room.
        tab.click(R.id.rl_edit)
        tab.row(0).findViewById<CheckBox>(R.id.item_report_battery_check).performClick()
        tab.delete()
        AppRun.waitFor { tab.dialog() == tab.main.getString(R.string.test_results_delete_success) }
        assertEquals(19, tab.adapter.reportList.size)
        assertFalse(tab.adapter.reportList.any { it.test_report_id == uploaded[1].test_report_id })
        assertEquals(24, server.reports.size)
        assertFalse(server.reports.any { it.id == uploaded[1].test_report_id })
        assertEquals(2, reports { getById("${pending[1].id}") }!!.has_upload)
    }
}

/** The reports' failures: a failed delete only dismisses the loading; offline, a refresh empties the list with the network tip. */
@RunWith(RobolectricTestRunner::class)
class ReportsFailureTest : ApiRun() {
    @Test
    fun failedDeleteKeepsTheReportAndOfflineRefreshEmptiesTheList() {
        SharedManager.setHasShowClause(true)
        LMS.getInstance().activityLogin()
        val report = saved(1, 1718445600)
        val tab = ReportsTab()
        AppRun.waitFor { tab.adapter.reportList.size == 1 }
        server.failStatus = 504
        tab.click(R.id.rl_edit)
        tab.row(0).findViewById<CheckBox>(R.id.item_report_battery_check).performClick()
        tab.delete()
        AppRun.waitFor { tab.dialog() == null }
        assertEquals(1, tab.adapter.reportList.size)
        assertEquals(1, server.reports.size)
        assertEquals(1, reports { getById("${report.id}") }!!.has_upload)

        shadowOf(tab.main.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertTrue(tab.refresh.autoRefresh())
        AppRun.waitFor { tab.adapter.reportList.isEmpty() }
        assertEquals(tab.main.getString(R.string.setting_http_error), ShadowToast.getTextOfLatestToast())
    }
}
