/*
 * Stand-in of the maker's HTTP API (test side), a small working server on loopback on a free port.
 * It refuses a request whose SignTool signature (HttpConfig.APP_KEY / APP_SECRET) is wrong (403),
 * stores the reports and feedback the app sends (per user: header userId; none gives 401) and answers
 * from what it holds; the statements, the app version and the firmware packages are set by the test
 * or the start command, and firmware files are served from [dir]. Answers: {"code":"2000","msg","data"};
 * a failure is an HTTP error whose body has code = the status. Paths (data):
 *   GET  app/statement?code=21|22|23          {code, htmlContent}
 *   GET  app/version                          {versionCode, versionName, description, upgradeFlag} or none
 *   POST app/feedback  form content           feedback id
 *   POST battery/report/upload  form deviceSn, testJson, time    report id
 *   GET  battery/report/query?page&pageSize   {total, page, pageSize, records: [{testReportId, testInfo, deviceSn, time}]}
 *   POST battery/report/delete?id             none (404: not the user's)
 *   GET  firmware/package/list?sn             {total, records: [{softName, softCode, maxVersion, maxVersionSoftId}]}
 *   GET  firmware/package/describe?packageId  {otherExplain: [{valueType: 3, textDescription}]}
 *   GET  firmware/package/info?sn&packageId   {url}
 *   GET  firmware/file/<name>                 the file's bytes (not signed)
 */
package host.server

import com.dorritro.lib.core.config.HttpConfig
import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList

class ApiServer(val dir: File) : Closeable {

    /** A firmware package for devices whose SN starts with [snPrefix]; [file] lies in [dir]. */
    class Firmware(val id: String, val snPrefix: String, val softCode: String, val softName: String, val version: String, val describe: String, val file: String)

    class Report(val id: String, val userId: String, val deviceSn: String?, val testInfo: String, val time: String)

    /** Statement HTML by code ("21", "22", "23"). */
    val statements = HashMap<String, String>()

    /** The offered app version: versionCode, versionName, description, upgradeFlag; null offers none. */
    @Volatile var appVersion: Map<String, Any>? = null
    val packages = ArrayList<Firmware>()
    val reports = ArrayList<Report>()

    /** (userId, text) of each feedback received. */
    val feedback = ArrayList<Pair<String, String>>()

    /** The paths of the requests answered, in order. */
    val served = CopyOnWriteArrayList<String>()

    /** When not 0, every request is answered with this HTTP status (a failing upstream, e.g. 504). */
    @Volatile var failStatus = 0

    private var seq = 0
    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The base URL, to be saved as the app's base host. */
    val url = "http://${InetAddress.getLoopbackAddress().hostAddress}:${server.address.port}/"

    init {
        server.createContext("/") { ex ->
            try { route(ex) } catch (e: Exception) { answer(ex, 500, msg = e.toString()) } finally { ex.close(); served += ex.requestURI.path }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    fun addPackage(snPrefix: String, softCode: String, softName: String, version: String, describe: String, file: String) =
        synchronized(this) { Firmware("${++seq}", snPrefix, softCode, softName, version, describe, file).also { packages += it }.id }

    @Synchronized
    private fun route(ex: HttpExchange) {
        val path = ex.requestURI.path.trim('/')
        if (failStatus != 0) return answer(ex, failStatus)
        if (path.startsWith("firmware/file/")) {
            val file = File(dir, path.substringAfterLast('/'))
            if (!file.isFile) return answer(ex, 404)
            ex.sendResponseHeaders(200, file.length())
            return ex.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
        }
        val query = pairs(ex.requestURI.rawQuery)
        if (!signed(query)) return answer(ex, 403, msg = "bad sign")
        val p = (query + pairs(ex.requestBody.readBytes().toString(Charsets.UTF_8))).toMap()
        val user = ex.requestHeaders.getFirst("userId")?.takeIf { it.isNotEmpty() && it != "0" } ?: ""
        if ((path.startsWith("battery/") || path == "app/feedback") && user.isEmpty()) return answer(ex, 401)
        when (path) {
            "app/statement" -> statements[p["code"]]?.let { answer(ex, 200, mapOf("code" to p["code"], "htmlContent" to it)) } ?: answer(ex, 404)
            "app/version" -> answer(ex, 200, appVersion)
            "app/feedback" -> p["content"].orEmpty().ifBlank { return answer(ex, 400) }.let {
                feedback += user to it
                answer(ex, 200, "${feedback.size}")
            }
            "battery/report/upload" -> p["testJson"].orEmpty().ifBlank { return answer(ex, 400) }.let {
                reports += Report("${++seq}", user, p["deviceSn"], it, p["time"].orEmpty())
                answer(ex, 200, "$seq")
            }
            "battery/report/query" -> {
                val page = (p["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
                val size = (p["pageSize"]?.toIntOrNull() ?: 20).coerceAtLeast(1)
                val mine = reports.filter { it.userId == user }.asReversed()
                val records = mine.drop((page - 1) * size).take(size)
                    .map { mapOf("testReportId" to it.id, "testInfo" to it.testInfo, "deviceSn" to it.deviceSn, "time" to it.time) }
                answer(ex, 200, mapOf("total" to mine.size, "page" to page, "pageSize" to size, "records" to records))
            }
            "battery/report/delete" -> if (reports.removeIf { it.id == p["id"] && it.userId == user }) answer(ex, 200) else answer(ex, 404)
            "firmware/package/list" -> {
                val sn = p["sn"].orEmpty()
                val records = packages.filter { sn.isNotEmpty() && sn.startsWith(it.snPrefix) }.groupBy { it.softCode }.values
                    .map { line -> line.maxWith(byVersion) }
                    .map { mapOf("softName" to it.softName, "softCode" to it.softCode, "maxVersion" to it.version, "maxVersionSoftId" to it.id) }
                answer(ex, 200, mapOf("total" to records.size, "records" to records))
            }
            "firmware/package/describe" -> packages.find { it.id == p["packageId"] }
                ?.let { answer(ex, 200, mapOf("otherExplain" to listOf(mapOf("valueType" to 3, "textDescription" to it.describe)))) } ?: answer(ex, 404)
            "firmware/package/info" -> packages.find { it.id == p["packageId"] && p["sn"].orEmpty().startsWith(it.snPrefix) }
                ?.let { answer(ex, 200, mapOf("url" to "${url}firmware/file/${it.file}")) } ?: answer(ex, 404)
            else -> answer(ex, 404)
        }
    }

    /** Versions compare by their numbers in order: "V1.10" is newer than "V1.9". */
    private val byVersion = Comparator<Firmware> { a, b ->
        val x = Regex("\\d+").findAll(a.version).map { it.value.toInt() }.toList()
        val y = Regex("\\d+").findAll(b.version).map { it.value.toInt() }.toList()
        (0 until maxOf(x.size, y.size)).map { x.getOrElse(it) { 0 }.compareTo(y.getOrElse(it) { 0 }) }.firstOrNull { it != 0 } ?: 0
    }

    /** The signature: MD5 of "k=v&" over the other parameters sorted by key, then "appSecret=<secret>". */
    private fun signed(query: List<Pair<String, String>>): Boolean {
        val sign = query.lastOrNull { it.first == "sign" }?.second ?: return false
        val rest = query.filter { it.first != "sign" }.sortedBy { it.first }
        if (("appkey" to HttpConfig.APP_KEY) !in rest) return false
        val text = rest.joinToString("") { "${it.first}=${it.second}&" } + "appSecret=" + HttpConfig.APP_SECRET
        return MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }.equals(sign, true)
    }

    private fun pairs(text: String?) = text.orEmpty().split('&').filter { it.isNotEmpty() }
        .map { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }

    private fun answer(ex: HttpExchange, status: Int, data: Any? = null, msg: String = if (status == 200) "success" else "HTTP $status") {
        val body = gson.toJson(mapOf("code" to if (status == 200) "2000" else "$status", "msg" to msg, "data" to data)).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }
}
