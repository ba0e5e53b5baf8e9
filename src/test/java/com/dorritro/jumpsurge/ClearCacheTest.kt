/*
 * Robolectric test of clearing the cache from Main's My tab. It seeds each of five Room tables
 * with one row for the signed-in user and one for another user, and writes a file into the
 * external cache directory. It then confirms the clear dialog and waits for the progress dialog's
 * message to become the completion text. Finally it counts the rows per user and checks the file,
 * showing that the clear removes only the signed-in user's rows and deletes the cache file.
 */
package com.dorritro.jumpsurge

import android.os.Environment
import android.view.View
import android.widget.TextView
import com.dorritro.lib.core.common.UserInfoManager
import com.dorritro.lib.core.db.AppDatabase
import com.dorritro.lib.core.db.entity.MonitorReportEntity
import com.dorritro.lib.core.db.entity.VoltageDayEntity
import com.dorritro.lib.core.db.entity.VoltageEntity
import com.dorritro.lib.core.db.entity.VoltageHourEntity
import com.dorritro.lib.core.db.entity.VoltageMinuteEntity
import com.dorritro.lib.core.widget.dialog.TipProgressDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/** Clear cache from My: the signed-in user's voltage and monitor rows and the cache go, another user's rows stay. */
@RunWith(RobolectricTestRunner::class)
class ClearCacheTest {

    @Test
    fun confirmDeletesTheUsersRowsAndCacheThenSaysDone() {
        val my = mainOnMy().get()
        // The login row is clicked before the user id is read, so the rows below are written for
        // that id.
        my.findViewById<View>(R.id.rl_login).performClick()
        val me = UserInfoManager.getUserId()
        val db = AppDatabase.getInstance(my)
        // Room refuses the main thread.
        for (user in listOf(me, "other")) runBlocking(Dispatchers.IO) {
            db.volDao().insert(VoltageEntity().apply { userId = user })
            db.volMinuteDao().insert(VoltageMinuteEntity().apply { userId = user })
            db.volHourDao().insert(VoltageHourEntity().apply { userId = user })
            db.volDayDao().insert(VoltageDayEntity().apply { userId = user })
            db.monitorReportDao().insert(MonitorReportEntity().apply { user_id = user })
        }
        // Returns one count per table, in the same order as the inserts, so the cleared user's
        // five ones become five zeros.
        fun rows(user: String) = runBlocking(Dispatchers.IO) { listOf(
            db.volDao().queryByTime(user, 0, 0), db.volMinuteDao().queryByTime(user, 0, 0),
            db.volHourDao().queryByTime(user, 0, 0), db.volDayDao().queryByTime(user, 0, 0),
            db.monitorReportDao().getByUserId(user)
        ).map { it.size } }
        // The phone's storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // The file goes into the external cache directory, which depends on the mounted state set
        // just above.
        val cached = File(my.externalCacheDir, "chart.png").apply { writeText("x") }
        fun message() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_message).text.toString()

        my.findViewById<View>(R.id.rl_clear_lay).performClick()
        assertEquals(my.getString(R.string.set_clear_cache_question), message())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_positive).performClick()
        AppRun.idle()
        assertTrue(ShadowDialog.getLatestDialog() is TipProgressDialog)
        // Polls at most 100 times, 50 ms apart (about 5 s of real time), stepping the looper each
        // time, until the dialog shows the completion text.
        repeat(100) { if (message() != my.getString(R.string.cache_clearing_completed)) { Thread.sleep(50); AppRun.idle() } }
        assertEquals(my.getString(R.string.cache_clearing_completed), message())
        // Every table is empty for the signed-in user, while each table keeps the other user's
        // single row.
        assertEquals(listOf(0, 0, 0, 0, 0), rows(me))
        assertEquals(listOf(1, 1, 1, 1, 1), rows("other"))
        assertFalse(cached.exists())
    }
}
