/*
 * Replays voltage readings stored as text, one float per line, into the native filter through
 * VolTool on a background thread. Each entry point loads its lines from a picked file, a bundled
 * sample or a bundled charging sample. It then sets the view model's analyze flag and sends the
 * values in batches of ten with a short pause between them. Replay stops early once that flag
 * reads false, so other code can end it by clearing the flag.
 */
package com.dorritro.jumpsurge.jni.btmobile

import android.net.Uri
import com.blankj.utilcode.util.UriUtils
import com.blankj.utilcode.util.Utils
import com.elvishew.xlog.XLog
import com.dorritro.lib.core.ktbase.BaseViewModel
import java.io.FileInputStream
import java.io.InputStreamReader
import kotlin.concurrent.thread

class ReadTool(val viewModel: BaseViewModel) {

    /**
     * 读取电压数据文件，未指定 uri 时读取内置样本
     */
    private fun readVol(uri: Uri? = null): List<String> {
        return if (uri != null) {
            readVolForUri(uri)
        } else {
            val inputStream = Utils.getApp().resources.assets.open("vols/vols_2022-05-18_16-41-52.txt")
            InputStreamReader(inputStream, Charsets.UTF_8).readLines()
        }
    }

    private fun readVolForUri(uri: Uri): List<String> {
        // UriUtils turns the URI into a File, which is read whole into memory as UTF-8 lines.
        val file = UriUtils.uri2File(uri)
        val inputStream = FileInputStream(file)
        return InputStreamReader(inputStream, Charsets.UTF_8).readLines()
    }

    fun start(volTool: VolTool, fileUri: Uri? = null) {
        thread {
            try {
                // Inside the try, so a file that cannot be found or read is logged like any other
                // failure instead of ending the app.
                val lines = readVol(fileUri)

                // This is set before the loop because the loop condition polls it, and clearing it
                // elsewhere stops replay after the current batch.
                viewModel.setVolAnalyze(true)
                var index = 0
                var count = 0
                val volData = ArrayList<Float>()
                // Each pass steps ten lines; 25 lines give batches of 10, 10 and 5. An empty file
                // fails the check at once, and with 21 lines index 20 fails 20 < 20, so the last
                // line is not sent.
                while (index < lines.size - 1 && viewModel.isVolAnalyze()) {
                    volData.clear()
                    var i = index
                    while (i < index + 10) {
                        if (i < lines.size) {
                            try {
                                // A line that does not parse as a float is logged and dropped, so
                                // a batch can hold fewer than ten values.
                                volData.add(lines[i].toFloat())
                            } catch (e: Exception) {
                                //报错
                                XLog.w("读取数据不是float: ${lines[i]}")
                            }
                        }
                        i++
                    }

                    index += 10
                    // Passes type 1 to the native filter; the charging replay passes 2.
                    volTool.putVols(1, volData.toFloatArray())
                    // Pauses 5 ms between batches.
                    Thread.sleep(5)

                    count++
                }
                // count is the number of batches sent, not lines.
                XLog.i("读取结束:${count}次")
            } catch (e: Exception) {
                XLog.e("读取错误:${e.message}")
            }
        }
    }

    /**
     * 读取内置充电电压样本
     */
    private fun readVolCharging(): List<String> {
        val inputStream = Utils.getApp().resources.assets.open("vols/vols_charging_2022-03-26_15-08-54.txt")
        return InputStreamReader(inputStream, Charsets.UTF_8).readLines()
    }

    /**
     * Uses the same batching as start, but always over the bundled charging sample, tags it type 2
     * and logs each batch.
     */
    fun startCharging(volTool: VolTool){
        thread {
            val lines = readVolCharging()

            try {
                viewModel.setVolAnalyze(true)
                var index = 0
                var count = 0
                val volData = ArrayList<Float>()
                while (index < lines.size - 1 && viewModel.isVolAnalyze()) {
                    volData.clear()
                    var i = index
                    while (i < index + 10) {
                        if (i < lines.size) {
                            try {
                                volData.add(lines[i].toFloat())
                            } catch (e: Exception) {
                                //报错
                                XLog.w("读取数据不是float:${lines[i]}")
                            }
                        }
                        i++
                    }

                    XLog.w("读取数据index: $index, data: ${volData.joinToString()}")
                    index += 10
                    volTool.putVols(2, volData.toFloatArray())
                    Thread.sleep(5)

                    count++
                }
                XLog.i("读取结束:${count}次")
            } catch (e: Exception) {
                XLog.e("读取错误:${e.message}")
            }
        }
    }
}
