/*
 * Exercises the app's Room DAOs on the AppDatabase singleton, and each test starts from emptied
 * tables. Every DAO call runs inside io(), which blocks the test on Dispatchers.IO. The tests
 * cover report upload and delete marks, monitor report order, and voltage queries by user and time
 * range. They also run the minute, hour and day roll-up tables through one shared checkRollUp
 * scenario, and check file and core lookups by URL.
 */
package com.dorritro.lib.core.db

import android.os.Parcel
import com.dorritro.lib.core.db.entity.BTCoreEntity
import com.dorritro.lib.core.db.entity.FileEntity
import com.dorritro.lib.core.db.entity.MonitorReportEntity
import com.dorritro.lib.core.db.entity.ReportEntity
import com.dorritro.lib.core.db.entity.VoltageDayEntity
import com.dorritro.lib.core.db.entity.VoltageEntity
import com.dorritro.lib.core.db.entity.VoltageHourEntity
import com.dorritro.lib.core.db.entity.VoltageMinuteEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The DAO calls the app makes, through the real AppDatabase and SQLite. */
@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    private lateinit var db: AppDatabase

    /** Room refuses queries on the main thread; the app runs them on IO as well. */
    private fun io(block: () -> Unit) {
        // runBlocking waits for the block, so an assertion failing inside it fails the test.
        runBlocking(Dispatchers.IO) { block() }
    }

    @Before
    fun open() {
        db = AppDatabase.getInstance(RuntimeEnvironment.getApplication())
        // Tables are emptied first so that rows left by another test cannot change counts or
        // order.
        io { db.clearAllTables() }
    }

    private fun report(user: String, time: Long, upload: Int = 0) = ReportEntity().apply {
        // Every report carries the same cranking array, so the stored text can be checked after
        // updates and after parcelling.
        user_id = user; create_time = time; has_upload = upload; cranking_voltage_arr = "[12.1,11.8]"
    }

    @Test
    fun reportsKeepTheirUploadStateAndDeleteMarks() = io {
        // getInstance() with no context returns the instance made in open().
        assertSame(db, AppDatabase.getInstance())
        val dao = db.reportDao()
        val id = dao.insert(report("u", 100))
        assertTrue(id > 0)
        val second = dao.insert(report("u", 200).apply { test_report_id = "r2" })
        val third = dao.insert(report("u", 300))
        dao.insert(report("v", 400))
        // u's shown reports come newest first, and v's row is left out.
        assertEquals(listOf(third, second, id), dao.getByUserIdShow("u").map { it.id })

        // Marked deleted by id and by server id: still stored, no longer shown.
        dao.updateReportForIdDelete(third)
        dao.updateReportForDelete("r2")
        assertEquals(listOf(id), dao.getByUserIdShow("u").map { it.id })
        // getByUserId still returns marked rows: all 3 of u's.
        assertEquals(3, dao.getByUserId("u").size)
        // Only the two marked rows changed from has_upload 0, and they are the two counted here.
        // So a delete mark also sets has_upload to 2.
        assertEquals(2, dao.queryByHasUpload(userIdentity = "u", has_upload = 2).size)

        // The upload result lands on the row with that create_time only.
        dao.updateReport("server-1", has_upload = 1, time = 100)
        val uploaded = dao.getById(id.toString())!!
        assertEquals(listOf("server-1", 1, "[12.1,11.8]"), listOf(uploaded.test_report_id, uploaded.has_upload, uploaded.cranking_voltage_arr))
        // The third row has create_time 300, so its server id stayed null.
        assertNull(dao.getById(third.toString())!!.test_report_id)
        // v's row was never touched and stays at has_upload 0.
        assertEquals(1, dao.queryByHasUpload(userIdentity = "v", has_upload = 0).size)

        dao.deleteById(id)
        assertNull(dao.getById(id.toString()))

        // The extra "report" survives a parcel.
        val parcel = Parcel.obtain()
        uploaded.writeToParcel(parcel, 0)
        // Rewinds the parcel so that createFromParcel reads from the first byte written.
        parcel.setDataPosition(0)
        val back = ReportEntity.createFromParcel(parcel)
        assertEquals(listOf(id, "server-1", "[12.1,11.8]", 100L), listOf(back.id, back.test_report_id, back.cranking_voltage_arr, back.create_time))
    }

    @Test
    fun monitorReportsComeNewestFirst() = io {
        val dao = db.monitorReportDao()
        val times = listOf(2_000L, 3_000L, 1_000L)
        val ids = times.map { t -> dao.insert(MonitorReportEntity().apply { user_id = "u"; create_time = t }) }
        assertTrue(ids.all { it > 0 })
        dao.insert(MonitorReportEntity().apply { user_id = "v"; create_time = 4_000 })
        // Ordered by create_time, newest first, not by insertion: 2000, 3000, 1000 come back as
        // 3000, 2000, 1000.
        assertEquals(listOf(3_000L, 2_000L, 1_000L), dao.getByUserTime("u").map { it.create_time })

        // ids[1] is the 3 000 row.
        dao.deleteById(ids[1])
        assertEquals(listOf(2_000L, 1_000L), dao.getByUserTime("u").map { it.create_time })
        dao.deleteByUserId("u")
        assertTrue(dao.getByUserTime("u").isEmpty())
        assertEquals(1, dao.getByUserTime("v").size)
    }

    @Test
    fun voltageRowsAreQueriedByRangeAndDeletedPerUser() = io {
        val vol = db.volDao()
        listOf(1_000L to 12.0f, 2_000L to 12.6f, 3_000L to 11.8f).forEach { (t, v) ->
            vol.insert(VoltageEntity().apply { userId = "u"; createTime = t; this.vol = v })
        }
        // Both bounds are inclusive: 1000 and 2000 are returned, while 3000 is not.
        assertEquals(listOf(1_000L, 2_000L), vol.queryByTime("u", 1_000, 2_000).map { it.createTime })
        assertEquals(12.6f, vol.queryByTimeMax("u", 0, 5_000))
        assertEquals(11.8f, vol.queryByTimeMin("u", 0, 5_000))
        // A user with no rows gives 0f from the max query.
        assertEquals(0f, vol.queryByTimeMax("v", 0, 5_000))

        val minute = db.volMinuteDao()
        val hour = db.volHourDao()
        for (user in listOf("u", "v")) {
            vol.insert(VoltageEntity().apply { userId = user; createTime = 4_000 })
            minute.insert(VoltageMinuteEntity().apply { userId = user; createTime = 60_000 })
            hour.insert(VoltageHourEntity().apply { userId = user; createTime = 3_600_000 })
        }
        vol.deleteByUserId("u")
        minute.deleteByUserId("u")
        hour.deleteByUserId("u")
        // u's rows, including the three inserted earlier, are gone from all three tables, while
        // v's three remain.
        assertEquals(0, vol.queryByTime("u", 0, Long.MAX_VALUE).size + minute.queryByTime("u", 0, Long.MAX_VALUE).size +
                hour.queryByTime("u", 0, Long.MAX_VALUE).size)
        assertEquals(3, vol.queryByTime("v", 0, Long.MAX_VALUE).size + minute.queryByTime("v", 0, Long.MAX_VALUE).size +
                hour.queryByTime("v", 0, Long.MAX_VALUE).size)
    }

    /**
     * A roll-up pass stores the mean of a bucket that already holds the previous pass's vol 0
     * marker, then a new marker; deleteRepeatVol keeps the newest row of each bucket of the user.
     */
    private fun checkRollUp(
        insert: (String, Long, Float) -> Unit, deleteRepeatVol: (String) -> Unit,
        rows: (String) -> List<Pair<Long, Float>>, maxTime: (String) -> Long, min: (String) -> Float
    ) {
        // Per bucket: 60 000 holds u's old 0 marker and then 12.5, 120 000 holds 12.4, and 180 000
        // holds the new marker. v's marker shares the 60 000 time.
        insert("u", 60_000, 0f)
        insert("v", 60_000, 0f)
        insert("u", 60_000, 12.5f)
        insert("u", 120_000, 12.4f)
        insert("u", 180_000, 0f)
        // The result is 12.4 rather than 0, so the min query leaves out vol 0 rows.
        assertEquals(12.4f, min("u"))
        deleteRepeatVol("u")
        // Only the older row at 60 000 is dropped. The marker at 180 000 is the newest in its
        // bucket and stays.
        assertEquals(listOf(60_000L to 12.5f, 120_000L to 12.4f, 180_000L to 0f), rows("u"))
        // Pruning is per user, so v's marker at the same time stays.
        assertEquals(listOf(60_000L to 0f), rows("v"))
        assertEquals(180_000L, maxTime("u"))
        // A user with no rows gives 0L.
        assertEquals(0L, maxTime("w"))
    }

    @Test
    fun deleteRepeatVolKeepsOneRowPerUserAndBucket() = io {
        val minute = db.volMinuteDao()
        // The same scenario runs on the minute, hour and day tables through each table's own DAO.
        checkRollUp({ u, t, v -> minute.insert(VoltageMinuteEntity().apply { userId = u; createTime = t; vol = v }) },
            minute::deleteRepeatVol, { u -> minute.queryByTime(u, 0, Long.MAX_VALUE).map { it.createTime to it.vol } },
            minute::queryMaxTime, { u -> minute.queryByTimeMin(u, 0, Long.MAX_VALUE) })
        val hour = db.volHourDao()
        checkRollUp({ u, t, v -> hour.insert(VoltageHourEntity().apply { userId = u; createTime = t; vol = v }) },
            hour::deleteRepeatVol, { u -> hour.queryByTime(u, 0, Long.MAX_VALUE).map { it.createTime to it.vol } },
            hour::queryMaxTime, { u -> hour.queryByTimeMin(u, 0, Long.MAX_VALUE) })
        val day = db.volDayDao()
        checkRollUp({ u, t, v -> day.insert(VoltageDayEntity().apply { userId = u; createTime = t; vol = v }) },
            day::deleteRepeatVol, { u -> day.queryByTime(u, 0, Long.MAX_VALUE).map { it.createTime to it.vol } },
            day::queryMaxTime, { u -> day.queryByTimeMin(u, 0, Long.MAX_VALUE) })
    }

    @Test
    fun firmwareFilesAreFoundByUrl() = io {
        val files = db.fileDao()
        files.insert(FileEntity().apply { url = "http://host/fw.zip"; path = "/a.zip" })
        files.insert(FileEntity().apply { url = "http://host/other.zip"; path = "/b.zip" })
        files.insert(FileEntity().apply { url = "http://host/fw.zip"; path = "/c.zip" })
        // All rows with a duplicate URL are returned, in insertion order.
        assertEquals(listOf("/a.zip", "/c.zip"), files.queryByUrl("http://host/fw.zip").map { it.path })
        assertTrue(files.queryByUrl("http://host/none.zip").isEmpty())

        val cores = db.btCoreDao()
        // A core is linked to its file by the URL string stored in fileId.
        cores.insert(BTCoreEntity().apply { fileId = "http://host/fw.zip"; name = "JS2000_V1" })
        assertEquals("JS2000_V1", cores.queryByFileId("http://host/fw.zip").last().name)
        assertTrue(cores.queryByFileId("http://host/other.zip").isEmpty())
    }
}
