/*
 * Buffers incoming voltage samples in two independent queues: getVols drains one and getChartVols
 * drains the other, so each consumer sees every sample. Each queue is trimmed by dropping its
 * oldest 5000 entries once it holds more than 10000. Separately, start, readVol and readTip gather
 * text lines and a tip, and save writes them to a timestamped file on an IO coroutine. read parses
 * such a file back into a tip and a list of positive values.
 */
package com.dorritro.module.battery.activity.monitor.repository

import com.blankj.utilcode.util.TimeUtils
import com.elvishew.xlog.XLog
import com.dorritro.lib.core.config.AppConfig
import com.dorritro.lib.core.tools.ToastTools
import com.dorritro.module.battery.activity.monitor.bean.RealVolBean
import com.dorritro.module.battery.repository.bean.VolsBean
import java.io.File
import java.io.FileNotFoundException
import java.io.FileWriter
import java.util.Collections
import java.util.Date
import java.util.concurrent.LinkedTransferQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MonitorVolRepository {

    val volRealQueue = LinkedTransferQueue<RealVolBean>()
    val volRealChartQueue = LinkedTransferQueue<RealVolBean>()
    var lines = ArrayList<String>()
    var tip: String = ""

    fun addVols(vols: FloatArray) {
        if (volRealQueue.size > 10000) {
            removeVols(5000)
        }
        if (volRealChartQueue.size > 10000) {
            removeChartVols(5000)
        }
        vols.forEach { vol ->
            volRealQueue.offer(RealVolBean((volRealQueue.peek()?.index ?: 0) + volRealQueue.size, vol))
            volRealChartQueue.offer(RealVolBean((volRealChartQueue.peek()?.index ?: 0) + volRealChartQueue.size, vol))
        }
    }

    fun getVols(size: Int = 10): FloatArray {
        val dataSize = volRealQueue.size
        // When more samples are asked for than are queued, one is left behind. With size 10 and 4
        // queued, 3 are polled; with only 1 queued, none are.
        val realSize = if (size > dataSize) {
            if (dataSize > 1) dataSize - 1 else 0
        } else size

        val result = ArrayList<Float>()
        repeat(realSize) {
            volRealQueue.poll()?.let {
                result.add(it.vol)
            }
        }
        return result.toFloatArray()
    }

    fun getChartVols(size: Int = 10): FloatArray {
        val dataSize = volRealChartQueue.size
        // Nothing is returned unless strictly more than size samples are queued. With size 10 and
        // exactly 10 queued, the result is empty.
        val realSize = if (dataSize > size) {
            size
        } else 0

        val result = ArrayList<Float>()
        repeat(realSize) {
            volRealChartQueue.poll()?.let {
                result.add(it.vol)
            }
        }
        return result.toFloatArray()
    }

    private fun removeVols(size: Int = 100) {
        repeat(size) {
            volRealQueue.poll()
        }
    }

    private fun removeChartVols(size: Int = 100) {
        repeat(size) {
            volRealChartQueue.poll()
        }
    }

    /**
     * Uses the same formula as addVols, so this is the index the next sample offered to
     * volRealQueue will receive.
     */
    fun queueLastIndex(): Int {
        return (volRealQueue.peek()?.index ?: 0) + volRealQueue.size
    }

    fun start() {
        lines.clear()
        tip = ""
    }

    /**
     * size only gates storage; a line is kept when size is positive and otherwise dropped.
     */
    fun readVol(line: String, size: Int) {
        if (size > 0) {
            lines.add(line)
        }
    }

    fun readTip(tip: String) {
        this.tip = tip
    }

    fun save() {
        // A blank tip skips saving entirely, so readTip must be called after start() for anything
        // to be written.
        if (tip.isNotBlank()) {
            // Copies lines on the caller's thread before the write starts, so start() or readVol()
            // right after save() does not affect this write.
            // Collections.copy needs a destination at least as long, hence the prefilled list.
            val saveLines = MutableList(lines.size) {
                 ""
            }
            Collections.copy(saveLines, lines)
            val saveTip = tip
            CoroutineScope(Dispatchers.IO).launch {
                val saveDir = AppConfig.dir
                // The name has one-second resolution and the file is opened in append mode, so two
                // saves within the same second write into one file.
                val saveFileName = "vols_${TimeUtils.date2String(Date(), "yyyy-MM-dd_HH-mm-ss")}.txt"
                var fileWriter: FileWriter? = null
                try {
                    val sb = StringBuilder()
                    withContext(Dispatchers.IO) {
                        fileWriter = FileWriter("$saveDir/$saveFileName", true) //追加模式
                        fileWriter!!.write(saveTip + "\n")
                        saveLines.forEach {
                            sb.clear()
                            // Square brackets are removed and the line is split on ", ", so each
                            // value is written on its own line.
                            it.replace("[", "").replace("]", "").split(", ").forEach { vol ->
                                sb.append(vol.trim())
                                sb.append("\n")
                            }
                            fileWriter!!.write(sb.toString())
                        }
                    }
                } catch (e: Exception) {
                    XLog.e("采集电压导出文件异常:${e.message}")
                } finally {
                    withContext(Dispatchers.IO) {
                        fileWriter?.close()
                    }
                }
            }
        }
    }

    /**
     * 从文本文件读取数据.
     */
    @Throws(FileNotFoundException::class)
    suspend fun read(path: String, fileName: String = ""): VolsBean {
        XLog.i("读取数据文件:$path")

        val file = File(path)
        // This read sits outside the try block, so a missing file throws to the caller instead of
        // being caught.
        val lines = file.readLines()
        val vols = ArrayList<Float>()
        var tip = "无"
        try {
            lines.forEach { line ->
                if (line.contains("采数间隔")) {
                    XLog.i("读取文件:$line")
                    tip = if (fileName.isBlank()) {
                        "读取文件: ${file.name}\n${line}"
                    } else {
                        "读取文件: ${fileName}\n${line}"
                    }
                } else {
                    val trimVol = line.trim()
                    // A non-numeric line throws here, which ends parsing early but keeps the
                    // values already collected. Values of zero or below are skipped.
                    if (trimVol.isNotBlank() && trimVol.toFloat() > 0F) {
                        vols.add(trimVol.toFloat())
                    }
                }
            }
        } catch (e: Exception) {
            XLog.e("读取数据异常:${e.message}")
            ToastTools.showShort("读取数据异常")
        }

        return VolsBean(tip, vols)
    }
}
