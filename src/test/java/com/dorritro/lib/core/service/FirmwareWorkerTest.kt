/*
 * Checks the firmware path from the API to disk. AppRepository finds the newest package for a
 * serial number, and FirmwareWorker, run through WorkManager, downloads it and posts FileEvents on
 * EventBus. start() serves files from a temporary folder, points both the base host and Url.update
 * at that server, registers this class for FileEvent and initialises WorkManager. stop() undoes
 * the registration and closes the server. download() enqueues the worker and collects events until
 * an end action, so each test sees the whole sequence in order.
 */
package com.dorritro.lib.core.service

import android.os.Environment
import android.os.Looper
import androidx.startup.InitializationProvider
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Data
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.db.AppDatabase
import com.dorritro.lib.core.http.repository.AppRepository
import com.dorritro.lib.core.http.rxhttp.Url
import com.dorritro.lib.core.service.bean.FileEvent
import host.server.ApiServer
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Firmware from the API: the device's newest package is found, and FirmwareWorker downloads it with progress. */
@RunWith(RobolectricTestRunner::class)
class FirmwareWorkerTest {

    @get:Rule val dir = TemporaryFolder()
    private lateinit var server: ApiServer
    private val app = RuntimeEnvironment.getApplication()
    /**
     * onFile fills this queue as events are delivered, and download() drains it. The timed poll
     * lets the test wait without spinning.
     */
    private val events = LinkedBlockingQueue<FileEvent>()

    @Subscribe
    fun onFile(event: FileEvent) {
        events.add(event)
    }

    @Before
    fun start() {
        server = ApiServer(dir.root)
        SharedManager.setBaseHost(server.url)
        // Url.update gets the same server, since relative download URLs resolve against it.
        Url.update = server.url
        EventBus.getDefault().register(this)
        // The system creates the app's providers at its start: WorkManager's initializer.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.dorritro.jumpsurge.androidx-startup")
    }

    @After
    fun stop() {
        EventBus.getDefault().unregister(this)
        server.close()
    }

    /** Runs the worker on [url] and returns its events up to the last (200 or 400). */
    private fun download(url: String): List<FileEvent> {
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.Builder(FirmwareWorker::class.java)
            .setInputData(Data.Builder().putString("url", url).putString("file_name", "fw.zip").build()).build())
        val got = ArrayList<FileEvent>()
        val end = System.currentTimeMillis() + 30_000
        // Stops after 200 or 400, and fails if 30 s of real time pass first.
        while (got.lastOrNull()?.action !in listOf(200, 400)) {
            // The main looper is idled on each pass so that work posted to it can run.
            shadowOf(Looper.getMainLooper()).idle()
            events.poll(50, TimeUnit.MILLISECONDS)?.let { got += it }
            assertTrue("no end event: $got", System.currentTimeMillis() < end)
        }
        return got
    }

    @Test
    fun newestPackageIsFoundAndDownloadedWithProgress() {
        // 300 000 bytes of a repeating pattern, large enough for several progress events.
        val zip = ByteArray(300_000) { (it * 31).toByte() }
        File(dir.root, "JS2000_V1.10.zip").writeBytes(zip)
        server.addPackage("BT012", "JS2000", "JS2000", "V1.9", "old", "JS2000_V1.9.zip")
        // V1.10 must be chosen over V1.9, which plain string order would not do.
        val id = server.addPackage("BT012", "JS2000", "JS2000", "V1.10", "Faster cranking test", "JS2000_V1.10.zip")
        // This package has a different series prefix, so it must not come back for a BT012 serial
        // number.
        server.addPackage("BT006", "JS200PRO", "JS200PRO", "V2.0", "pro", "JS200PRO_V2.0.zip")
        val repo = AppRepository()
        val url = runBlocking {
            // single() requires one record for the series, holding its highest version.
            val record = repo.getPackageSnList("BT012AAG100001").data!!.records.single()
            assertEquals(listOf("V1.10", id, "JS2000"), listOf(record.maxVersion, record.maxVersionSoftId, record.softCode))
            // The entry with valueType 3 carries the description given to addPackage.
            assertEquals("Faster cranking test", repo.getPackageDescribe(id).data!!.otherExplain.single { it.valueType == 3 }.textDescription)
            repo.getPackageInfo("BT012AAG100001", id).data!!.url
        }
        // A URL without a host goes to the update domain.
        val file = "firmware/file/JS2000_V1.10.zip"
        assertEquals(server.url + file, url)
        val got = download(file)
        val path = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "fw.zip").absolutePath
        // 101 comes first. Then come 102 events whose percents never fall and end at 100, then 200
        // with the URL and the saved path.
        assertEquals(101, got.first().action)
        val percents = got.filter { it.action == 102 }.map { it.percent }
        assertTrue("$percents", percents.size > 2 && percents == percents.sorted() && percents.last() == 100)
        assertEquals(FileEvent(200, file, path), got.last())
        assertArrayEquals(zip, File(path).readBytes())
        val dao = AppDatabase.getInstance(app).fileDao()
        // The file row may be written after the end event, so the query is retried up to 100
        // times, 20 ms apart.
        val saved = runBlocking(Dispatchers.IO) { (1..100).firstNotNullOfOrNull { dao.queryByUrl(file).singleOrNull() ?: null.also { Thread.sleep(20) } } }
        assertEquals(path, saved?.path)
    }

    @Test
    fun aFailedDownloadLeavesNoFile() {
        // An unknown file ends with 400 and leaves nothing at the target path.
        assertEquals(400, download(server.url + "firmware/file/missing.zip").last().action)
        assertFalse(File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "fw.zip").exists())
    }
}
