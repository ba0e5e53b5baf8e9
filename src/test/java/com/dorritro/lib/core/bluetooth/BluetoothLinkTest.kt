/*
 * Drives the app's Bluetooth layer under Robolectric against a TesterDevice that is added to the
 * shadow adapter, and checks what reaches EventBus and the app's state. Before each test, host()
 * grants the permissions, enables the adapter, adds the tester and registers Seen. After each
 * test, release() disconnects, runs the main looper and unregisters Seen. All tests but the
 * Bluetooth-off one move time forward through waitFor, which polls a condition over the recorded
 * events or service fields. connect() brings a link up and then empties the record, so later
 * assertions see only the test's own traffic.
 */
package com.dorritro.lib.core.bluetooth

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import androidx.startup.InitializationProvider
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.dorritro.jumpsurge.viewmodel.HomeViewModel
import com.dorritro.lib.core.BaseApplication
import com.dorritro.lib.core.bean.event.BluetoothRespEvent
import com.dorritro.lib.core.bean.event.SendMsgEvent
import com.dorritro.lib.core.bean.event.ble.BleSearchEvent
import com.dorritro.lib.core.bean.event.ble.BluetoothSearchResultEvent
import com.dorritro.lib.core.bluetooth.core.BTCoreCheckCmd
import com.dorritro.lib.core.bluetooth.core.BTCoreCmd
import com.dorritro.lib.core.bluetooth.event.BluetoothConnectEvent
import com.dorritro.lib.core.bluetooth.event.BluetoothMsgEvent
import com.dorritro.lib.core.bluetooth.event.BluetoothVolEvent
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.db.AppDatabase
import host.tester.TesterDevice
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Finding and connecting the tester, its live voltage and logs, and the link rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class BluetoothLinkTest {

    private val app = RuntimeEnvironment.getApplication() as BaseApplication
    private lateinit var tester: TesterDevice
    private val seen = Seen()

    /**
     * Records every event of the five subscribed types in arrival order. A copy-on-write list lets
     * a read go on while an add happens.
     */
    class Seen {
        val events = CopyOnWriteArrayList<Any>()
        @Subscribe fun on(e: BluetoothConnectEvent) { events += e }
        @Subscribe fun on(e: BluetoothSearchResultEvent) { events += e }
        @Subscribe fun on(e: BluetoothVolEvent) { events += e }
        @Subscribe fun on(e: BluetoothMsgEvent) { events += e }
        @Subscribe fun on(e: BluetoothRespEvent) { events += e }
        // Filters the record by type. For example, all<BluetoothVolEvent>() yields only the
        // voltage events, oldest first.
        inline fun <reified T> all() = events.filterIsInstance<T>()
    }

    @Before
    fun host() {
        // The phone's part: Bluetooth on and allowed; the tester lies near it.
        shadowOf(app).grantPermissions(
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // add() returns the tester, whose address, softCode and received frames the tests read
        // later.
        tester = TesterDevice().add()
        EventBus.getDefault().register(seen)
    }

    @After
    fun release() {
        // Disconnects and idles the looper before Seen is unregistered, so the disconnect's own
        // posts still find a subscriber.
        app.disconnectService()
        shadowOf(Looper.getMainLooper()).idle()
        EventBus.getDefault().unregister(seen)
    }

    /** Lets the main looper run 10 times faster than the clock until [done]. */
    private fun waitFor(what: String, done: () -> Boolean) {
        // Runs up to 1000 rounds, each of 50 ms on the looper clock and at least 5 ms of real
        // time. That is about 50 s simulated and 5 s real before it throws "no <what>".
        repeat(1000) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        throw AssertionError("no $what")
    }

    private fun connect() {
        app.connectBluetooth(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(tester.address))
        // Success means the service holds the tester's soft code. The safe call yields null while
        // no service exists, so the wait simply goes on.
        waitFor("soft code") { app.bluetoothService?.softCode == tester.softCode }
        // Clears the connect traffic so each test counts only what it sends itself.
        seen.events.clear()
    }

    /** Room refuses the main thread. */
    private fun <T> offMain(block: () -> T): T {
        var result: Result<T>? = null
        // runCatching carries an exception out of the worker thread. join() makes the write to
        // result visible before it is read.
        Thread { result = runCatching(block) }.apply { start() }.join()
        return result!!.getOrThrow()
    }

    /**
     * Counts frames written to the tester whose bytes 6 and 7 print as cmd. For example,
     * readVolCmd(1) is 55 AA 00 08 FF F7 FE 03 01 FC, so it counts under "FE 03".
     */
    private fun frames(cmd: String) = tester.received.count { String.format("%02X %02X", it[6], it[7]) == cmd }

    @Test
    fun scanFindsTheTesterWhichConnectsAndIsRead() {
        // Runs the startup provider so that WorkManager is initialised before getInstance is
        // called.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.dorritro.jumpsurge.androidx-startup")
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(SearchBluetoothWorker::class.java))
        waitFor("tester found") { seen.all<BluetoothSearchResultEvent>().isNotEmpty() }
        EventBus.getDefault().post(BleSearchEvent(2))
        waitFor("scan end") { seen.all<BluetoothSearchResultEvent>().any { it.code == 501 } }
        // single() needs exactly one code-500 result, so the tester must be reported once, even
        // though scanning runs on until code 501.
        val found = seen.all<BluetoothSearchResultEvent>().single { it.code == 500 }.result!!
        assertEquals("JS2000", found.name)

        app.connectBluetooth(found.device)
        waitFor("connected") { seen.all<BluetoothConnectEvent>().any { it.eventType == 601 } }
        assertTrue(app.isConnected)
        // The device info is read after the connect event, so the fields below are checked only
        // once the soft code matches.
        waitFor("soft code") { app.bluetoothService!!.softCode == "V2200Plus" }
        val service = app.bluetoothService!!
        assertEquals("BT012AAG100042", service.sn)
        assertEquals("V1.00", service.versionName)
        assertEquals("7A3F9C21", service.deviceCode)
        assertEquals("TD52130147", service.firmware)
        assertEquals("V1.00", SharedManager.getDeviceVersion())

        // The link is dropped from the tester's side, not the app's. That must still post 602,
        // clear isConnected and empty the service's sn.
        tester.disconnect()
        waitFor("disconnect") { seen.all<BluetoothConnectEvent>().any { it.eventType == 602 } }
        assertFalse(app.isConnected)
        assertEquals("", service.sn)
    }

    @Test
    fun scanWithBluetoothOffEndsAtItsTimeout() {
        // Off, and no scanning while off: the phone has no LE scanner.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).apply { setEnabled(false); setBleScanAlwaysAvailable(false) }
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.dorritro.jumpsurge.androidx-startup")
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(SearchBluetoothWorker::class.java))
        val ended = { seen.all<BluetoothSearchResultEvent>().any { it.code == 501 } }
        // The search ends when its 15 s on the clock are up.
        repeat(200) { if (!ended()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) } }
        assertTrue(ended())
    }

    @Test
    fun homePollsTheLiveVoltageAndTheTestersLogsLandInRoom() {
        connect()
        val home = HomeViewModel()
        home.startReadVol()
        // startReadVol keeps polling. The first reading is 12.6, and after the tester's voltage
        // changes, the newest event must show 12.1.
        waitFor("12.6 V") { seen.all<BluetoothVolEvent>().any { it.vol == 12.6f } }
        tester.voltage = 12.1f
        waitFor("12.1 V") { seen.all<BluetoothVolEvent>().last().vol == 12.1f }
        home.stopReadVol()

        // Each log carries its own timestamp, and the rows below are found by these times.
        val t0 = 1_700_000_000_250L
        tester.log(t0, 12.48f)
        tester.log(t0 + 90_000, 12.52f)
        // Below 6 V a log is passed on but not kept.
        tester.log(t0 + 1000, 5.2f)
        val dao = AppDatabase.getInstance(app).volDao()
        // User "0" with bounds t0 to t0+90 000 returns both kept logs, so both ends are inclusive.
        // The 5.2 V log at t0+1000 lies inside the range yet is absent. The query is polled off
        // the main thread until two rows exist.
        waitFor("logs in Room") { offMain { dao.queryByTime("0", t0, t0 + 90_000) }.size == 2 }
        val rows = offMain { dao.queryByTime("0", t0, t0 + 90_000) }
        assertEquals(listOf(t0, t0 + 90_000), rows.map { it.createTime })
        assertEquals(listOf(12.48f, 12.52f), rows.map { it.vol })
        // Stored rows take the connected tester's serial number.
        assertEquals("BT012AAG100042", rows[0].sn)
        assertTrue(seen.all<BluetoothVolEvent>().any { it.vol == 5.2f && it.volTime == t0 + 1000 })
    }

    @Test
    fun replySplitOverTwoNotificationsIsJoined() {
        connect()
        // The next reply is cut across two notifications, and the service must join them before
        // parsing.
        tester.splitNextReply()
        EventBus.getDefault().post(SendMsgEvent(BTCoreCmd.readVolCmd(1)))
        waitFor("voltage") { seen.all<BluetoothVolEvent>().isNotEmpty() }
        val frame = seen.all<BluetoothMsgEvent>().last().msg
        // 13 bytes is a whole voltage reply: 55 AA plus the 11 bytes that its length 0x0B counts.
        assertEquals(13, frame.size)
        assertEquals(12.6f, BTCoreCheckCmd.checkReadVol(frame))
    }

    @Test
    fun unansweredCommandIsResentThenGivenUpAndTheNextGoesOut() {
        connect()
        // Taken as a baseline, so only the frames written by this test are counted.
        val before = frames("FE 03")
        // The tester ignores the next three FE 03 commands, as many as the count allows.
        tester.dropReplies(0xFE03, 3)
        EventBus.getDefault().post(SendMsgEvent(BTCoreCmd.readVolCmd(1), timeout = 200, count = 3))
        waitFor("first write") { frames("FE 03") > before }
        // Queued behind it, this one waits for the first to end.
        EventBus.getDefault().post(SendMsgEvent(BTCoreCmd.snCmd(), timeout = 200, count = 3))
        waitFor("given up") { seen.all<BluetoothRespEvent>().any { it.action == 1 } }
        // count 3 means three writes in all, not one write plus three resends. Each write waits
        // 200 ms for a reply.
        assertEquals(3, frames("FE 03") - before)
        // The SN command goes out after that, and its reply arrives (byte 7 is 02). With only one
        // RespEvent seen, this command was not given up.
        waitFor("SN reply") { seen.all<BluetoothMsgEvent>().any { it.msg[7] == 0x02.toByte() } }
        assertEquals(1, seen.all<BluetoothRespEvent>().size)
    }

    @Test
    fun drop133WhileConnectingReconnectsToTheSavedAddress() {
        // Main sets this while it is shown.
        app.uiActive = true
        // The first GATT connection fails with status 133.
        tester.failNextConnection(133)
        connect()
        assertTrue(app.isConnected)
        // Two GATT objects exist on the device: the failed one and the reconnect.
        assertEquals(2, shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(tester.address)).bluetoothGatts.size)
        // The failure is handled without any 602 event reaching subscribers.
        assertTrue(seen.all<BluetoothConnectEvent>().none { it.eventType == 602 })
        // The reconnected address is saved, and auto-connect is switched on.
        assertEquals(tester.address, SharedManager.getDeviceAddress())
        assertTrue(SharedManager.getAutoConnect())
    }
}
