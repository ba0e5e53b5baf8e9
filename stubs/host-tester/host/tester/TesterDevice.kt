package host.tester

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.math.cos
import org.robolectric.Shadows.shadowOf

/**
 * Stand-in for the tester device (a Bluetooth LE battery tester), not the app's code: the host's side
 * of the link, run on Robolectric's stock Bluetooth shadows. [add] makes it exist: it advertises to
 * the app's LE scans, takes the app's `connectGatt` and comes up connected, serves its command
 * service (a name starting "JS2000": notify 2b10, write 2b11; any other name: notify ff00, write
 * fec1), and answers each command frame written to it (55 AA, length, inverted length, command,
 * data, XOR) with the reply frame, cut to the negotiated MTU, from a simulated battery, alternator
 * and crank. Everything it does runs on the main looper.
 */
class TesterDevice(val address: String = "C0:4A:20:00:00:01", val name: String = "JS2000") {

    /** Battery at the clamps: rest voltage, health (SOH %), clamps on it. */
    @Volatile var voltage = 12.6f
    @Volatile var soh = 95
    @Volatile var clampConnected = true
    /** Alternator with the engine running: no-load and loaded voltage, ripple in mV. */
    @Volatile var noLoadVol = 14.2f
    @Volatile var loadedVol = 13.9f
    @Volatile var rippleMv = 45
    /** What FF 01, FF 02, FF 03 and FE 04 report. */
    var version = "V1.00"
    var sn = "BT012AAG100042"
    var deviceCode = "7A3F9C21"
    var softCode = "V2200Plus"
    var firmware = "TD52130147"
    /** Every well-formed frame written to it, in order. */
    val received = CopyOnWriteArrayList<ByteArray>()
    /** The last firmware image taken whole (CF 01..03), and the version it runs from its next connection. */
    var firmwareImage: ByteArray? = null
    var pendingVersion: String? = null

    private val main = Handler(Looper.getMainLooper())
    private val device: BluetoothDevice get() = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
    private val links = CopyOnWriteArrayList<Link>()
    private val drops = HashMap<Int, Int>()
    private var splitNext = false
    private var failNext = 0
    private var powered = false
    private var logPeriod = 0L

    // Sample stream (FE 03 reads take the next samples), ED 04 interval, crank in progress.
    private var sample = 0L
    private var intervalMs = 4
    private var crankAt = -1L
    private var crankMin = 9.6f
    private var crankMs = 400
    private var crankWaiting = false

    // Firmware transfer in progress.
    private var fwSize = -1
    private var fwVersion = ""
    private var fw = ByteArray(0)

    private val js2000 get() = name.startsWith("JS2000")
    private val scanResult by lazy {
        val adv = byteArrayOf(2, 1, 6, (name.length + 1).toByte(), 9) + name.toByteArray() +
            byteArrayOf(3, 3, 0xF0.toByte(), 0xFF.toByte())
        ScanResult(device, ScanRecord.parseFromBytes(adv), -58, 0L)
    }

    /** Powers the device on near the phone: it advertises (every 200 ms) and takes connections. */
    fun add(): TesterDevice {
        shadowOf(device).setName(name)
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE)
        shadowOf(device).setGattConnectionInterceptor { gatt -> connect(gatt) }
        BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner?.let { shadowOf(it).addScanResult(scanResult) }
        powered = true
        main.post(advertise)
        return this
    }

    /** Powers it off: links drop, advertising stops, connection attempts fail (133) after 30 s. */
    fun powerOff() {
        powered = false
        disconnect()
    }

    fun powerOn() {
        if (!powered) add()
    }

    /** Drops every open link from the device's side (the app sees a disconnect). */
    fun disconnect() {
        links.forEach { l -> main.post { if (l.up) shadowOf(l.gatt).notifyDisconnection(address) } }
    }

    /** The next connection attempt fails with [status] while connecting. */
    fun failNextConnection(status: Int = 133) {
        failNext = status
    }

    /** The replies to the next [times] frames of command [cmd] (e.g. 0xFE03) are lost. */
    fun dropReplies(cmd: Int, times: Int = 1) {
        drops[cmd] = times
    }

    /** The next reply comes in two notifications. */
    fun splitNextReply() {
        splitNext = true
    }

    /**
     * Cranks the engine: from 25 samples on, the voltage falls in 30 ms to [min], wobbles up to 0.6 V
     * above it (compression strokes) until [ms], and recovers to rest in 200 ms. A DE 03 waiting for
     * a crank is answered at the end with [min] and [ms].
     */
    fun crank(min: Float = 9.6f, ms: Int = 400) {
        crankMin = min
        crankMs = ms
        crankAt = sample + 25
        if (crankWaiting) {
            crankWaiting = false
            main.postDelayed({ notifyAll(0xDE03, byteArrayOf(0) + u16(min) + u32(ms) + byteArrayOf(0)) }, ms + 230L)
        }
    }

    /** Sends one DD 03 voltage log frame taken at [time] (ms since 1970). */
    fun log(time: Long = System.currentTimeMillis(), vol: Float = voltage) {
        notifyAll(0xDD03, u32((time / 1000).toInt()) + u16raw((vol * 1000).roundToInt()) + u16raw((time % 1000).toInt()))
    }

    /** Sends a DD 03 log every [periodMs] while connected; 0 stops it. */
    fun logEvery(periodMs: Long) {
        logPeriod = periodMs
        if (periodMs > 0) main.postDelayed(logTick, periodMs)
    }

    private val logTick = object : Runnable {
        override fun run() {
            if (logPeriod <= 0) return
            if (links.any { it.up }) log()
            main.postDelayed(this, logPeriod)
        }
    }

    private val advertise = object : Runnable {
        override fun run() {
            if (!powered) return
            if (links.none { it.up }) BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner?.let { scanner ->
                shadowOf(scanner).scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scanResult) }
            }
            main.postDelayed(this, 200)
        }
    }

    private fun connect(gatt: BluetoothGatt) {
        val shadow = shadowOf(gatt)
        val service = BluetoothGattService(
            UUID.fromString(if (js2000) "0000fff0-0000-1000-8000-00805f9b34fb" else "0000fee7-0000-1000-8000-00805f9b34fb"),
            BluetoothGattService.SERVICE_TYPE_PRIMARY
        )
        val notify = BluetoothGattCharacteristic(uuid(if (js2000) "2b10" else "ff00"), PROPERTY_READ or PROPERTY_NOTIFY, 1)
        notify.addDescriptor(BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE))
        val write = BluetoothGattCharacteristic(uuid(if (js2000) "2b11" else "fec1"), PROPERTY_WRITE or PROPERTY_WRITE_NO_RESPONSE, 16)
        service.addCharacteristic(notify)
        service.addCharacteristic(write)
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(notify)
        val link = Link(gatt, shadow.gattCallback, notify)
        shadow.setGattCallback(link)
        links.add(link)
        pendingVersion?.let { version = it; pendingVersion = null }
        val fail = failNext
        failNext = 0
        when {
            !powered -> main.postDelayed({ link.app.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED) }, 30_000)
            fail != 0 -> main.post { link.app.onConnectionStateChange(gatt, fail, BluetoothProfile.STATE_DISCONNECTED) }
            else -> main.post { shadow.notifyConnection(address) }
        }
    }

    /** One GATT client link: passes the shadow's callbacks on to the app's and sees its writes. */
    private inner class Link(val gatt: BluetoothGatt, val app: BluetoothGattCallback, val notify: BluetoothGattCharacteristic) :
        BluetoothGattCallback() {
        @Volatile var up = false
        @Volatile var mtu = 23

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            up = newState == BluetoothProfile.STATE_CONNECTED
            if (!up) links.remove(this)
            app.onConnectionStateChange(gatt, status, newState)
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            this.mtu = mtu.coerceIn(23, 247)
            app.onMtuChanged(gatt, mtu, status)
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = app.onDescriptorWrite(gatt, d, status)

        override fun onCharacteristicRead(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) =
            @Suppress("DEPRECATION") app.onCharacteristicRead(gatt, c, status)

        override fun onCharacteristicWrite(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            val frame = c.value.copyOf()
            app.onCharacteristicWrite(gatt, c, status)
            main.post { take(this, frame) }
        }

        fun send(bytes: ByteArray) {
            if (!up || shadowOf(gatt).isClosed) return
            notify.value = bytes
            @Suppress("DEPRECATION") app.onCharacteristicChanged(gatt, notify, bytes)
        }
    }

    private fun take(link: Link, f: ByteArray) {
        val len = ((f.getOrElse(2) { 0 }.toInt() and 0xFF) shl 8) or (f.getOrElse(3) { 0 }.toInt() and 0xFF)
        if (f.size < 9 || f[0] != 0x55.toByte() || f[1] != 0xAA.toByte() || len != f.size - 2 ||
            f[4] != f[2].toInt().inv().toByte() || f[5] != f[3].toInt().inv().toByte() || f.drop(2).dropLast(1).fold(0) { a, b -> a xor b.toInt() }.toByte() != f.last()
        ) return
        received.add(f)
        val cmd = ((f[6].toInt() and 0xFF) shl 8) or (f[7].toInt() and 0xFF)
        val data = f.copyOfRange(8, f.size - 1)
        val ok: Byte = if (clampConnected) 0 else 1
        val reply: ByteArray = when (cmd) {
            0xFF01 -> byteArrayOf(0, version.length.toByte()) + version.toByteArray()
            0xFF02 -> byteArrayOf(0) + sn.toByteArray()
            0xFF03 -> byteArrayOf(0) + deviceCode.toByteArray()
            0xFE04 -> byteArrayOf(0, softCode.length.toByte()) + softCode.toByteArray() + byteArrayOf(firmware.length.toByte()) + firmware.toByteArray()
            0xFE02 -> byteArrayOf(0, if (clampConnected) 0 else 1, 0, 0)
            0xFE03 -> {
                val n = data.getOrElse(0) { 1 }.toInt() and 0xFF
                (0 until n).fold(byteArrayOf(0, n.toByte())) { a, _ -> a + u16(nextSample()) }
            }
            0xDF01 -> { crankAt = -1; crankWaiting = false; intervalMs = 4; byteArrayOf(0) }
            0xED04 -> {
                val ms = data.getOrElse(0) { 0 }.toInt() and 0xFF
                if (ms > 0) intervalMs = ms
                byteArrayOf(if (ms > 0) 0 else 1)
            }
            0xEE01 -> {
                rated = if (data.size >= 6) (data[2].toInt() and 0xFF shl 24) or (data[3].toInt() and 0xFF shl 16) or
                    (data[4].toInt() and 0xFF shl 8) or (data[5].toInt() and 0xFF) else 0
                byteArrayOf(if (rated > 0) ok else 1)
            }
            0xDE02 -> batteryTest(ok)
            0xDE03 -> if (!clampConnected || voltage < 6.2f) byteArrayOf(1, 0, 0, 0, 0, 0, 0, 0) else {
                crankWaiting = true
                return
            }
            0xDE05 -> byteArrayOf(ok) + u16raw(rippleMv)
            0xDE06 -> byteArrayOf(ok) + u16(loadedVol)
            0xDE07 -> byteArrayOf(ok) + u16(noLoadVol)
            0xCF01 -> {
                fwSize = if (data.size >= 8) (data[0].toInt() and 0xFF shl 24) or (data[1].toInt() and 0xFF shl 16) or
                    (data[2].toInt() and 0xFF shl 8) or (data[3].toInt() and 0xFF) else -1
                fwVersion = String(data.copyOfRange(4, maxOf(4, data.size - 4)))
                fw = ByteArray(0)
                byteArrayOf(if (fwSize > 0) 0 else 1)
            }
            0xCF02 -> byteArrayOf(firmwarePacket(data))
            0xCF03 -> byteArrayOf(firmwareEnd(data))
            else -> return
        }
        val left = drops[cmd] ?: 0
        if (left > 0) {
            drops[cmd] = left - 1
            return
        }
        notify(link, frame(cmd, reply))
    }

    private var rated = 0

    /** DE 02: CCA from health and the rating EE 01 set, resistance from CCA, SOC from rest voltage. */
    private fun batteryTest(ok: Byte): ByteArray {
        val cca = (if (rated > 0) rated else 600) * soh / 100
        val soc = ((voltage - 11.8f) / 0.9f * 100).roundToInt().coerceIn(0, 100)
        val status = when {
            soh < 50 -> -3
            voltage < 12.0f -> -2
            soh < 80 -> -4
            voltage < 12.4f -> 2
            else -> 1
        }
        return byteArrayOf(ok, status.toByte()) + u16(voltage) + u32(cca) + u32(if (cca > 0) 30000 / cca else 0) +
            byteArrayOf(soh.toByte(), soc.toByte(), 0, 0, 0, 0)
    }

    /** CF 02: 4-byte offset of the packet in the image, the packet, its CRC low byte first. */
    private fun firmwarePacket(d: ByteArray): Byte {
        if (fwSize <= 0 || d.size < 7) return 1
        val offset = (d[0].toInt() and 0xFF shl 24) or (d[1].toInt() and 0xFF shl 16) or (d[2].toInt() and 0xFF shl 8) or (d[3].toInt() and 0xFF)
        val bs = d.copyOfRange(4, d.size - 2)
        if (crc(bs) != crcOf(d, d.size - 2) || offset > fw.size || offset + bs.size > fwSize) return 1
        fw = fw.copyOf(offset) + bs
        return 0
    }

    /** CF 03: the image's CRC; the whole announced length must have come. */
    private fun firmwareEnd(d: ByteArray): Byte {
        val whole = d.size >= 2 && fw.size == fwSize && crc(fw) == crcOf(d, 0)
        if (whole) {
            firmwareImage = fw
            // The image names its version in its first 8 bytes; else the one CF 01 announced.
            val named = String(fw.copyOf(minOf(8, fw.size))).trim(' ', '\u0000')
            pendingVersion = if (named.isNotEmpty() && named.all { it in ' '..'~' }) named else fwVersion.ifBlank { version }
        }
        fwSize = -1
        return if (whole) 0 else 1
    }

    private fun crcOf(d: ByteArray, at: Int) = (d[at].toInt() and 0xFF) or (d[at + 1].toInt() and 0xFF shl 8)

    /** CRC-16/MODBUS. */
    private fun crc(bytes: ByteArray): Int {
        var c = 0xFFFF
        bytes.forEach { b ->
            c = c xor (b.toInt() and 0xFF)
            repeat(8) { c = if (c and 1 != 0) (c ushr 1) xor 0xA001 else c ushr 1 }
        }
        return c
    }

    private fun nextSample(): Float {
        val i = sample++
        if (!clampConnected) return 0f
        if (crankAt < 0 || i < crankAt) return voltage
        val t = ((i - crankAt) * intervalMs).toFloat()
        val wobble = { x: Float -> crankMin + 0.3f * (1 - cos(2 * PI.toFloat() * (x - 30) / 120f)) }
        return when {
            t < 30 -> voltage - (voltage - crankMin) * t / 30
            t < crankMs -> wobble(t)
            t < crankMs + 200 -> wobble(crankMs.toFloat()) + (voltage - wobble(crankMs.toFloat())) * (t - crankMs) / 200
            else -> voltage.also { crankAt = -1 }
        }
    }

    private fun notifyAll(cmd: Int, data: ByteArray) = links.forEach { notify(it, frame(cmd, data)) }

    /** Posts the reply in notifications of at most MTU - 3 bytes (two halves when asked). */
    private fun notify(link: Link, reply: ByteArray) {
        val size = if (splitNext) (reply.size + 1) / 2 else link.mtu - 3
        splitNext = false
        reply.toList().chunked(size).forEach { part -> main.post { link.send(part.toByteArray()) } }
    }

    private fun frame(cmd: Int, data: ByteArray): ByteArray {
        val len = 2 + 2 + 2 + data.size + 1
        val body = byteArrayOf((len shr 8).toByte(), len.toByte(), (len shr 8).inv().toByte(), len.inv().toByte(),
            (cmd shr 8).toByte(), cmd.toByte()) + data
        return byteArrayOf(0x55, 0xAA.toByte()) + body + body.fold(0) { a, b -> a xor b.toInt() }.toByte()
    }

    private fun u16(v: Float) = u16raw((v * 100).roundToInt())
    private fun u16raw(v: Int) = byteArrayOf((v shr 8).toByte(), v.toByte())
    private fun u32(v: Int) = byteArrayOf((v shr 24).toByte(), (v shr 16).toByte(), (v shr 8).toByte(), v.toByte())
    private fun uuid(short: String) = UUID.fromString("0000$short-0000-1000-8000-00805f9b34fb")
}
