/*
 * Runs the HTTP layer against the server that ApiRun sets up. The tests use its url, statements,
 * failStatus and close() directly. They check that requests are signed, that BatteryRepository's
 * reports are stored per user and paged, and which exception BaseViewModel.launchUI delivers to
 * getError() for each kind of failure. await() turns LiveData into a blocking read by idling the
 * main looper between polls.
 */
package com.dorritro.lib.core.http

import android.os.Looper
import androidx.lifecycle.LiveData
import com.dorritro.jumpsurge.ApiRun
import com.dorritro.jumpsurge.viewmodel.PolicyViewModel
import com.dorritro.lib.core.http.repository.BatteryRepository
import com.dorritro.lib.core.http.tool.SignTool
import com.dorritro.lib.core.ktbase.BaseViewModel
import com.dorritro.lms.sdk.LMS
import java.net.ConnectException
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException

/** The API client against the server stand-in: signed calls, stored reports, failures to launchUI's error path. */
@RunWith(RobolectricTestRunner::class)
class ApiTest : ApiRun() {

    private fun <T> await(live: LiveData<T>): T {
        // Polls up to 400 times, 25 ms apart, for about 10 s. The looper is idled each time so
        // that posted values arrive.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            live.value?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("no value")
    }

    @Test
    fun onlyCorrectlySignedRequestsAreServed() {
        server.statements["21"] = "x"
        val client = OkHttpClient()
        fun status(url: String) = client.newCall(Request.Builder().url(url).build()).execute().use { it.code() }
        // getUrl signs the sorted parameters. Any change to them afterwards, or a URL with no
        // signature, gets 403.
        val signed = SignTool.getUrl(server.url + "app/statement", sortedMapOf("code" to "21"))
        assertEquals(200, status(signed))
        assertEquals(403, status(signed.replace("code=21", "code=22")))
        assertEquals(403, status(server.url + "app/statement?code=21"))
    }

    @Test
    fun reportsAreStoredPerUserAndPaged() = runBlocking {
        // Reports are stored per user, so a login comes first.
        LMS.getInstance().activityLogin()
        val repo = BatteryRepository()
        // ids are the server ids returned by each upload, in upload order.
        val ids = (1..3).map { repo.reportUpload("SN1", "{\"type\":$it}", "2024-05-0$it").data!! }
        val first = repo.reportQuery(page = 1, pageSize = 2).data!!
        assertEquals(3, first.total)
        // Page 1 of size 2 holds the two newest reports, newest first, and total still counts all
        // three.
        assertEquals(listOf(ids[2] to "{\"type\":3}", ids[1] to "{\"type\":2}"), first.records.map { it!!.testReportId to it.testInfo })
        assertEquals(listOf(ids[0]), repo.reportQuery(page = 2, pageSize = 2).data!!.records.map { it!!.testReportId })
        repo.reportDelete(ids[1])
        assertEquals(listOf(ids[2], ids[0]), repo.reportQuery(1, 20).data!!.records.map { it!!.testReportId })
        // Deleting the same id a second time fails with HTTP 404.
        assertEquals(404, runCatching { repo.reportDelete(ids[1]) }.exceptionOrNull().let { (it as HttpException).code() })
    }

    @Test
    fun failedRequestsReachTheErrorPath() {
        fun error(block: suspend () -> Unit): Exception {
            val vm = object : BaseViewModel() {}
            vm.launchUI { block() }
            // Each failure must also post 200 to getFinally, after the error.
            return await(vm.getError()).also { assertEquals(200, await(vm.getFinally())) }
        }
        if (LMS.getInstance().isLogin) LMS.getInstance().activityUserInfo() // signs out
        // With no login, the query ends as TokenInvalidException.
        assertTrue(error { BatteryRepository().reportQuery(1, 20) } is BaseRepository.TokenInvalidException)
        val missing = PolicyViewModel().apply { loadStatement(2) }
        val e = await(missing.getError()) as BaseRepository.HttpErrException
        assertEquals("404", e.code)
        assertTrue(e.url, e.url.startsWith(server.url + "app/statement?"))
        // From here on, every request gets 504, which arrives as ServerException.
        server.failStatus = 504
        assertTrue(error { BatteryRepository().reportQuery(1, 20) } is BaseRepository.ServerException)
        // Once the server is closed, the connection itself fails.
        server.close()
        assertTrue(error { BatteryRepository().reportQuery(1, 20) } is ConnectException)
    }
}
