/*
 * Replays lines of numeric text as a stream. start reads every line from a given file or a bundled
 * asset, parses each line as a float, and passes the values to a callback in random-sized chunks,
 * suspending briefly after each value. stop clears the shared isRun flag, and the chunk loop
 * checks that flag before each chunk.
 */
package com.dorritro.module.battery.activity.monitor.repository

import android.net.Uri

import com.blankj.utilcode.util.UriUtils
import com.blankj.utilcode.util.Utils
import com.elvishew.xlog.XLog

import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader

import kotlin.random.Random
import kotlin.text.Charsets

import kotlinx.coroutines.delay

class MonitorVolEmitRepository {

    private var isRun = false

    /**
     * A null uri falls back to the bundled asset file.
     */
    private fun readVol(uri: Uri? = null): ArrayList<String> {
        return if (uri != null) {
            readVolForUri(uri)
        } else {
            val ips: InputStream = Utils.getApp().resources.assets.open("vols/vols_2022-05-18_16-41-52.txt")
            InputStreamReader(ips, Charsets.UTF_8).readLines() as ArrayList<String>
        }
    }

    private fun readVolForUri(uri: Uri): ArrayList<String> {
        val file = UriUtils.uri2File(uri)
        val fileInputStream = FileInputStream(file)
        return InputStreamReader(fileInputStream, Charsets.UTF_8).readLines() as ArrayList<String>
    }

    suspend fun start(fileUri: Uri? = null, repeat: Int = 1, callback: ((ArrayList<Float>) -> Unit)?) {
        try {
            val list = readVol(fileUri)

            isRun = true
            repeat(repeat) { num ->
                var count = 0
                var index = 0
                val emitList = arrayListOf<Float>()
                // Emit the values in chunks of 5..19 lines until the data ends or stop() is called
                while (index < list.size && isRun) {
                    val len = (Random.nextInt(15) + 5)
                    emitList.clear()
                    for (i in index until (len + index)) {
                        // The last chunk may run past the end of the data, so it comes out
                        // shorter.
                        if (i < list.size) {
                            try {
                                emitList.add(list[i].toFloat())
                                delay(1)
                            } catch (e: NumberFormatException) {
                                XLog.w("读取数据不是float 异常内容: '${list[i]}'")
                            }
                        }
                    }
                    // The same list is cleared and refilled for each chunk, so a callback that
                    // keeps it must copy it. A chunk in which no line parses is still passed,
                    // empty.
                    callback?.invoke(emitList)

                    count ++
                    index += len
                }
                XLog.i("第${num+1}次读取结束:$count 次")
            }
        } catch (e: Exception) {
            XLog.e("读取错误:${e.message}")
        }
    }

    fun stop() {
        // isRun is not reset between repeats, so any remaining repeats of a stopped run emit
        // nothing.
        isRun = false
    }

}
