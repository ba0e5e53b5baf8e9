/*
 * Holds a single test result both as a Room row and as a Parcelable that Android can flatten and
 * rebuild. Room fills the mutable properties through the no-argument constructor. For parceling,
 * writeToParcel writes every property in declaration order, and the Parcel constructor reads them
 * back in that same order. CREATOR is the entry point Android uses to rebuild instances from a
 * Parcel. Because nothing in a Parcel names its fields, the two lists must change together.
 */
package com.dorritro.lib.core.db.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One battery (type 1), cranking (2) or charging (3) test report, table `report`. Screens pass it
 * as the Parcelable extra "report". create_time is in seconds; has_upload is 0 pending, 1 uploaded,
 * 2 deleted. Column names are the property names, as ReportDao_Impl binds and reads them.
 */
@Entity(tableName = "report")
class ReportEntity() : Parcelable {
    /** 0 until inserted; the insert then lets SQLite choose the key. */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    /**
     * Nullable strings go through writeString and readString, so a null comes back as null.
     */
    var user_id: String? = null
    var device_sn: String? = null
    var type: Int = 0
    var battery_soh: Int = 0
    var battery_soc: Int = 0
    var battery_cca: Int = 0
    var battery_vol: Float = 0f
    var battery_resistance: Float = 0f
    var battery_type: String? = null
    var battery_standard: String? = null
    var battery_capacity: String? = null
    var battery_ratings: String? = null
    var battery_test_status: Int = 0
    var cranking_vol: Float = 0f
    var cranking_time: Int = 0
    var cranking_min_vol: Float = 0f
    var cranking_test_status: Int = 0
    var charging_loaded_vol: Float = 0f
    var charging_noLoad_vol: Float = 0f
    var charging_ripple: Float = 0f
    var charging_test_status: Int = 0
    /** "[v1,v2,...]"; never null (the cranking result screen splits it). */
    var cranking_voltage_arr: String = ""
    /**
     * Unlike cranking_voltage_arr, this may stay null, and a null survives the parcel round trip.
     */
    var charging_voltage_arr: String? = null
    var cranking_min_index: Int = 0
    var cranking_start_index: Int = 0
    var charging_load_index: Int = 0
    var charging_unload_index: Int = 0
    var device_type: Int = 0
    var test_report_id: String? = null
    var has_upload: Int = 0
    var create_time: Long = 0

    /**
     * Calling this() sets the defaults first, and each property is then overwritten in write
     * order.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        user_id = parcel.readString()
        device_sn = parcel.readString()
        type = parcel.readInt()
        battery_soh = parcel.readInt()
        battery_soc = parcel.readInt()
        battery_cca = parcel.readInt()
        battery_vol = parcel.readFloat()
        battery_resistance = parcel.readFloat()
        battery_type = parcel.readString()
        battery_standard = parcel.readString()
        battery_capacity = parcel.readString()
        battery_ratings = parcel.readString()
        battery_test_status = parcel.readInt()
        cranking_vol = parcel.readFloat()
        cranking_time = parcel.readInt()
        cranking_min_vol = parcel.readFloat()
        cranking_test_status = parcel.readInt()
        charging_loaded_vol = parcel.readFloat()
        charging_noLoad_vol = parcel.readFloat()
        charging_ripple = parcel.readFloat()
        charging_test_status = parcel.readInt()
        // The elvis fallback keeps the non-null rule if the Parcel holds a null string in this
        // slot.
        cranking_voltage_arr = parcel.readString() ?: ""
        charging_voltage_arr = parcel.readString()
        cranking_min_index = parcel.readInt()
        cranking_start_index = parcel.readInt()
        charging_load_index = parcel.readInt()
        charging_unload_index = parcel.readInt()
        device_type = parcel.readInt()
        test_report_id = parcel.readString()
        has_upload = parcel.readInt()
        create_time = parcel.readLong()
    }

    /** Writes the fields in the order the Parcel constructor reads them. */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Keep this order in step with the constructor. If one write were dropped, for example
        // battery_soh, the constructor would read battery_soc's int into battery_soh, and every
        // later field would shift by one slot.
        parcel.writeLong(id)
        parcel.writeString(user_id)
        parcel.writeString(device_sn)
        parcel.writeInt(type)
        parcel.writeInt(battery_soh)
        parcel.writeInt(battery_soc)
        parcel.writeInt(battery_cca)
        // Floats must be written with writeFloat and read with readFloat; mixing them with the int
        // calls would misread the bits.
        parcel.writeFloat(battery_vol)
        parcel.writeFloat(battery_resistance)
        parcel.writeString(battery_type)
        parcel.writeString(battery_standard)
        parcel.writeString(battery_capacity)
        parcel.writeString(battery_ratings)
        parcel.writeInt(battery_test_status)
        parcel.writeFloat(cranking_vol)
        parcel.writeInt(cranking_time)
        parcel.writeFloat(cranking_min_vol)
        parcel.writeInt(cranking_test_status)
        parcel.writeFloat(charging_loaded_vol)
        parcel.writeFloat(charging_noLoad_vol)
        parcel.writeFloat(charging_ripple)
        parcel.writeInt(charging_test_status)
        parcel.writeString(cranking_voltage_arr)
        parcel.writeString(charging_voltage_arr)
        parcel.writeInt(cranking_min_index)
        parcel.writeInt(cranking_start_index)
        parcel.writeInt(charging_load_index)
        parcel.writeInt(charging_unload_index)
        parcel.writeInt(device_type)
        parcel.writeString(test_report_id)
        parcel.writeInt(has_upload)
        // This is the last value written, and create_time is likewise the last one the constructor
        // reads.
        parcel.writeLong(create_time)
    }

    /**
     * 0 because the contents hold no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * The companion is named CREATOR, so the compiled class has the static CREATOR field that
     * Parcel looks for when reading a ReportEntity.
     */
    companion object CREATOR : Parcelable.Creator<ReportEntity> {
        override fun createFromParcel(parcel: Parcel): ReportEntity = ReportEntity(parcel)
        /**
         * Returns a typed array of nulls that the Parcel code fills in.
         */
        override fun newArray(size: Int): Array<ReportEntity?> = arrayOfNulls(size)
    }
}
