package com.dorritro.jumpsurge.jni.btmobile

import android.net.Uri
import com.blankj.utilcode.util.Utils
import com.dorritro.jumpsurge.jni.btmobile.bean.CrankingAnalyzeBean
import com.dorritro.lib.core.ktbase.BaseViewModel
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The native cranking filter through VolTool: a fall from rest to a minimum that recovers is one crank. */
@RunWith(RobolectricTestRunner::class)
class VolToolTest {

    private val results = ArrayList<CrankingAnalyzeBean>()
    private val volTool = VolTool().apply {
        initSo()
        listener { results.add(it) }
    }

    /** In batches of ten, as the tester's multi-sample reads come. */
    private fun feed(vols: List<Float>) = vols.chunked(10).forEach { volTool.putVols(1, it.toFloatArray()) }

    @Test
    fun crankIsReportedWithItsMinimumStartAndDuration() {
        // Rest 12.6 V (indexes 0..99), the fall (100, 101), 91 samples of crank with 9.1 V at 162,
        // recovery at 193.
        val vols = List(100) { 12.6f } + listOf(12.2f, 10.5f) + List(60) { 10f - it % 3 * 0.2f } +
            9.1f + List(30) { 10f } + List(200) { 13.9f }
        feed(vols)

        val result = results.single()
        assertEquals(1, result.type)
        assertEquals(9.1f, result.volMin)
        assertEquals(12.6f, result.volStart)
        // The start point is the last rest sample before the fall; the time runs to the recovery.
        assertEquals(99, result.secondIndex)
        assertEquals(193 - 99, result.crankingTimeCount)
        assertEquals(vols.subList(0, result.volData.size), result.volData.toList())
    }

    @Test
    fun steadyVoltageGlitchAndUnrecoveredDipReportNothing() {
        // Load steps of 0.8 V, a 3-sample glitch to 8 V, then a dip that stays down.
        feed(List(300) { 12.6f - it / 50 % 2 * 0.8f } + List(3) { 8f } + List(100) { 12.6f } + List(500) { 9.5f })
        assertTrue(results.isEmpty())
    }

    @Test
    fun chargingSampleIsReplayedIntoVolTool() {
        // utilcode's UtilsFileProvider does this at the app's start; Robolectric creates no providers.
        Utils.init(RuntimeEnvironment.getApplication())
        val viewModel = BaseViewModel()
        val done = CountDownLatch(1)
        volTool.listener {
            results.add(it)
            viewModel.setVolAnalyze(false)
            done.countDown()
        }
        ReadTool(viewModel).startCharging(volTool)
        assertTrue(done.await(10, TimeUnit.SECONDS))

        val result = results.single()
        assertEquals(2, result.type)
        assertEquals(9.42f, result.volMin)
        val lines = RuntimeEnvironment.getApplication().assets
            .open("vols/vols_charging_2022-03-26_15-08-54.txt").reader().readLines().map { it.toFloat() }
        assertEquals(lines.subList(0, result.volData.size), result.volData.toList())
        assertEquals(lines[result.secondIndex], result.volStart)

        // A file that is not there: the replay thread logs it and the app goes on.
        var crash: Throwable? = null
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash = e }
        ReadTool(viewModel).start(volTool, Uri.fromFile(File("/no/such/vols.txt")))
        Thread.sleep(1000)
        Thread.setDefaultUncaughtExceptionHandler(handler)
        assertEquals(null, crash)
    }
}
