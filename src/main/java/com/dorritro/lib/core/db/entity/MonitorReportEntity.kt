package com.dorritro.lib.core.db.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One cranking detected by the monitor (type 4), table `monitor_report`. Passed to the report
 * screen as the Parcelable extra "bean". create_time is in milliseconds. Column names are the
 * property names, as MonitorReportDao_Impl binds and reads them.
 */
@Entity(tableName = "monitor_report")
class MonitorReportEntity() : Parcelable {
    /** 0 until inserted; the insert then lets SQLite choose the key. */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var user_id: String? = null
    var device_sn: String? = null
    var type: Int = 0
    var cranking_vol: Float = 0f
    var cranking_time: Int = 0
    var cranking_min_vol: Float = 0f
    var cranking_test_status: Int = 0
    /** "[v1,v2,...]"; never null (the report screen splits it). */
    var cranking_voltage_arr: String = ""
    var cranking_min_index: Int = 0
    var cranking_start_index: Int = 0
    var device_type: Int = 0
    var test_report_id: String? = null
    var has_upload: Int = 0
    var create_time: Long = 0

    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        user_id = parcel.readString()
        device_sn = parcel.readString()
        type = parcel.readInt()
        cranking_vol = parcel.readFloat()
        cranking_time = parcel.readInt()
        cranking_min_vol = parcel.readFloat()
        cranking_test_status = parcel.readInt()
        cranking_voltage_arr = parcel.readString() ?: ""
        cranking_min_index = parcel.readInt()
        cranking_start_index = parcel.readInt()
        device_type = parcel.readInt()
        test_report_id = parcel.readString()
        has_upload = parcel.readInt()
        create_time = parcel.readLong()
    }

    /** Writes the fields in the order the Parcel constructor reads them. */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(user_id)
        parcel.writeString(device_sn)
        parcel.writeInt(type)
        parcel.writeFloat(cranking_vol)
        parcel.writeInt(cranking_time)
        parcel.writeFloat(cranking_min_vol)
        parcel.writeInt(cranking_test_status)
        parcel.writeString(cranking_voltage_arr)
        parcel.writeInt(cranking_min_index)
        parcel.writeInt(cranking_start_index)
        parcel.writeInt(device_type)
        parcel.writeString(test_report_id)
        parcel.writeInt(has_upload)
        parcel.writeLong(create_time)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MonitorReportEntity> {
        override fun createFromParcel(parcel: Parcel): MonitorReportEntity = MonitorReportEntity(parcel)
        override fun newArray(size: Int): Array<MonitorReportEntity?> = arrayOfNulls(size)
    }
}
