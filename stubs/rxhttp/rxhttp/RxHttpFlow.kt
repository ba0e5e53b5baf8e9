/*
 * Stand-in of the RxHttp library's Flow download (rxhttp.toFlow), which no registry here serves:
 * downloads through OkHttp to a file, reporting progress.
 */
package rxhttp

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.OkHttpClient
import okhttp3.Request
import rxhttp.wrapper.param.RxHttp

/** Download progress: [progress] percent of [totalSize] bytes. */
data class Progress(val progress: Int, val currentSize: Long, val totalSize: Long)

private val client = OkHttpClient()

/**
 * Downloads the request's URL to [destPath] and emits that path when done. With [append] an existing
 * file is continued from its length when the server answers the Range request. [progress] gets each
 * new percent.
 */
fun RxHttp<*, *>.toFlow(destPath: String, append: Boolean = false, progress: suspend (Progress) -> Unit): Flow<String> = flow {
    val file = File(destPath)
    val offset = if (append && file.exists()) file.length() else 0L
    val request = Request.Builder().url(url).method(method, null)
    if (offset > 0) request.header("Range", "bytes=$offset-")
    client.newCall(request.build()).execute().use { response ->
        if (!response.isSuccessful) throw IOException("HTTP ${response.code()} $url")
        val body = response.body()!!
        val from = if (response.code() == 206) offset else 0L
        val total = from + body.contentLength()
        var done = from
        var percent = -1
        FileOutputStream(file, from > 0).use { out ->
            val buf = ByteArray(8192)
            body.byteStream().use { input ->
                while (true) {
                    val n = input.read(buf)
                    if (n < 0) break
                    out.write(buf, 0, n)
                    done += n
                    val p = if (total > from) (done * 100 / total).toInt() else 0
                    if (p != percent) progress(Progress(p, done, total)).also { percent = p }
                }
            }
        }
    }
    emit(destPath)
}.flowOn(Dispatchers.IO)
