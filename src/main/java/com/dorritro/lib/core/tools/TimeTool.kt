/*
 * Converts epoch milliseconds to display strings and back, always in the time zone named by
 * SharedManager.getShowZone(). Display methods pick a pattern, either the date pattern from
 * SharedManager.getDateFormat() or a fixed one, and format a Date with it. strToTime parses
 * "yyyy-MM-dd HH:mm:ss" text in the same zone, and timeToMinute chains formatting and strToTime to
 * truncate a timestamp.
 */
package com.dorritro.lib.core.tools

import com.dorritro.lib.core.common.SharedManager
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

object TimeTool {
    fun showDate():String{
        val date = Date()
        // A new SimpleDateFormat is built on every call because the class is not thread-safe.
        // Output is shown in the SharedManager.getShowZone() time zone.
        val format = SimpleDateFormat(SharedManager.getDateFormat())
        format.timeZone = TimeZone.getTimeZone(SharedManager.getShowZone())
        return format.format(date)
    }

    //不带时分秒
    fun showDate(time:Long):String{
        val data = Date(time)
        val format = SimpleDateFormat(SharedManager.getDateFormat())
        format.timeZone = TimeZone.getTimeZone(SharedManager.getShowZone())
        return format.format(data)
    }

    //日期加时分
    fun showTime(time: Long):String{
        val data = Date(time)
        // The time of day is 24-hour and is appended after the configured date pattern with a
        // space.
        val format = SimpleDateFormat(SharedManager.getDateFormat() + " HH:mm")
        format.timeZone = TimeZone.getTimeZone(SharedManager.getShowZone())
        return format.format(data)
    }
    //不带年
    fun reportTime(time: Long):String{
        val data = Date(time)
        // Gives the same output as getMonthDate.
        val format = SimpleDateFormat("MM-dd HH:mm:ss")
        format.timeZone = TimeZone.getTimeZone(SharedManager.getShowZone())
        return format.format(data)
    }

    //年月
    fun reportSubjectTime(time: Long):String{
        val data = Date(time)
        // Gives the same output as getYearMonth.
        val format = SimpleDateFormat("yyyy-MM")
        format.timeZone = TimeZone.getTimeZone(SharedManager.getShowZone())
        return format.format(data)
    }

    fun strToTime(timeStr: String): Long {
        // time keeps its fixed default when parsing fails.
        var date: Date?
        var time = 1609430400000
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            sdf.timeZone = TimeZone.getTimeZone(SharedManager.getShowZone())
            // With a ParsePosition, parse returns null instead of throwing; reading time on null
            // then throws, which the catch turns into the default. Text after the seconds field is
            // ignored.
            date = sdf.parse(timeStr, ParsePosition(0))
            time = date.time
        } catch (e: Exception) {
        }
        return time
    }


    fun showDateType(time: Long, type: Int = 0):String{
        val date = Date(time)
        val formatStr = when (type) {
            1 -> "HH:mm:ss.SSS"
            2 -> "HH:mm"
            3 -> "MM-dd HH:00"
            // Type 3 prints the hour with literal minutes "00", so 14:37 shows as "14:00"; unknown
            // types fall to the full pattern.
            4 -> "yy-MM-dd"
            else -> "yyyy-MM-dd HH:mm:ss"
        }
        val format = SimpleDateFormat(formatStr)
        format.timeZone = TimeZone.getTimeZone(SharedManager.getShowZone())
        return format.format(date)
    }

    /**
     * 按类型展示时间，type 为 1 且带毫秒时显示毫秒
     */
    @JvmStatic
    fun showDateMarkerType(time: Long, type: Int = 0):String{
        val date = Date(time)
        // Milliseconds are shown only for type 1 when the time has a nonzero millisecond part: a
        // time 500 ms past a whole second adds ".500", while an exact second does not.
        val formatStr = if (type == 1 && time % 1000 != 0L) {
            "yyyy-MM-dd HH:mm:ss.SSS"
        } else {
            "yyyy-MM-dd HH:mm:ss"
        }
        val format = SimpleDateFormat(formatStr)
        format.timeZone = TimeZone.getTimeZone(SharedManager.getShowZone())
        return format.format(date)
    }

    fun timeToMinute(time: Long,type: Int): Long{
        // Types 2 to 4 zero the seconds, the minutes and seconds, or the whole time of day through
        // literal digits in the pattern; for example, type 2 turns 10:37:45 into 10:37:00.
        // Milliseconds are dropped in every type because no pattern has SSS.
        val formatStr = when (type) {
            1 -> "yyyy-MM-dd HH:mm:ss"
            2 -> "yyyy-MM-dd HH:mm:00"
            3 -> "yyyy-MM-dd HH:00:00"
            // Type 4's single trailing 0 still parses as zero seconds under strToTime's ss field,
            // which gives midnight.
            4 -> "yyyy-MM-dd 00:00:0"
            else -> "yyyy-MM-dd HH:mm:ss"
        }
        val format = SimpleDateFormat(formatStr)
        // Formatted in the same zone that strToTime parses in, so the truncated time is not shifted.
        format.timeZone = TimeZone.getTimeZone(SharedManager.getShowZone())
        val date = Date(time)
        return strToTime(format.format(date))
    }

    /**
     * 获取年月（"yyyy-MM"）
     */
    fun getYearMonth(time: Long):String{
        val data = Date(time)
        val format = SimpleDateFormat("yyyy-MM")
        format.timeZone = TimeZone.getTimeZone(SharedManager.getShowZone())
        return format.format(data)
    }

    /**
     * 获取月日时分秒（"MM-dd HH:mm:ss"）
     */
    fun getMonthDate(time: Long):String{
        val data = Date(time)
        val format = SimpleDateFormat("MM-dd HH:mm:ss")
        format.timeZone = TimeZone.getTimeZone(SharedManager.getShowZone())
        return format.format(data)
    }

    /**
     * 获取月（"MM"）
     */
    fun getMonth(time: Long):String{
        val data = Date(time)
        val format = SimpleDateFormat("MM")
        format.timeZone = TimeZone.getTimeZone(SharedManager.getShowZone())
        return format.format(data)
    }

}
