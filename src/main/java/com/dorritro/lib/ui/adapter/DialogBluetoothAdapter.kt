/*
 * Backs a RecyclerView of found Bluetooth devices, one row per SearchResult, and tracks two
 * positions in that list: the connected row and the row the user last tapped. add and update
 * change the list or the connected position, clear empties it, and each of them then refreshes
 * every row. onBindViewHolder shows each device's name, or its address when there is no name, and
 * highlights the tapped row. On a tap it records the new selection before telling listener, and
 * getSelectDevice reads that selection back.
 */
package com.dorritro.lib.ui.adapter

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.elvishew.xlog.XLog
import com.dorritro.lib.core.bluetooth.bean.SearchResult
import com.dorritro.lib.core.tools.DeviceNameTool
import com.dorritro.lib.ui.R

class DialogBluetoothAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Told of each row tap after the selection has moved; isConnect is true only when the tapped
     * position equals connectIndex.
     */
    interface OnItemListener {
        fun onItemClick(position: Int, device: BluetoothDevice, isConnect: Boolean)
    }

    /**
     * Rows in insertion order; connectIndex and selectDeviceIndex are positions into this list,
     * and -1 means none.
     */
    var datas: ArrayList<SearchResult> = ArrayList()
    var connectIndex = -1
    var selectDeviceIndex = -1
    var listener: OnItemListener? = null

    /**
     * Ignores a result already in the list, as judged by SearchResult's equality, so repeated scan
     * reports of one device give one row. When isConnect is set, the new row's index becomes
     * connectIndex; for example, a fourth device lands at index 3.
     */
    fun add(device: SearchResult, isConnect: Boolean) {
        if (datas.contains(device)) {
            return
        }
        datas.add(device)
        if (isConnect && datas.contains(device)) {
            connectIndex = datas.indexOf(device)
        }
        notifyDataSetChanged()
    }

    /**
     * With isConnect, replaces the stored entry equal to device with the new object and marks it
     * connected, while an unknown device only logs a warning and leaves the list as it is. Without
     * isConnect, it just clears the connected mark.
     */
    fun update(device: SearchResult, isConnect: Boolean) {
        if (isConnect) {
            if (datas.contains(device)) {
                connectIndex = datas.indexOf(device)
                datas[connectIndex] = device
                notifyDataSetChanged()
            } else {
                XLog.w("date device no")
            }
        } else {
            connectIndex = -1
            notifyDataSetChanged()
        }
    }

    /**
     * Device at the selected position, or null when nothing valid is selected.
     */
    fun getSelectDevice(): BluetoothDevice? {
        return if (selectDeviceIndex >= 0 && selectDeviceIndex < datas.size) {
            datas[selectDeviceIndex].device
        } else {
            null
        }
    }

    /**
     * Resets the selection but not connectIndex, which keeps its old value until add or update
     * changes it.
     */
    fun clear() {
        selectDeviceIndex = -1
        datas.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BluetoothViewHolder(LayoutInflater.from(context)
            .inflate(R.layout.ui_item_bluetooth, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BluetoothViewHolder) {
            val device: BluetoothDevice = datas[position].device
            val deviceName = device.name
            // Devices that report a null or empty name are shown by address; other names go
            // through DeviceNameTool.
            val name = if (TextUtils.isEmpty(deviceName)) {
                device.address
            } else{
                DeviceNameTool.getDeviceName(deviceName)
            }

            holder.name.text = name
            // The handler keeps the position it was bound at. A full refresh rebinds every row, so
            // only the newly selected row keeps the highlight; the listener then hears of the tap.
            holder.lay.setOnClickListener {
                selectDeviceIndex = position
                notifyDataSetChanged()
                listener?.onItemClick(position, device, position == connectIndex)
            }
            // Both branches set colours, because a recycled holder keeps the look of the row it
            // last showed.
            if (position == selectDeviceIndex){
                holder.lay.setBackgroundColor(ContextCompat.getColor(context,R.color.colorAccent2))
                holder.name.setTextColor(ContextCompat.getColor(context,R.color.white))
            }else{
                holder.lay.setBackgroundColor(ContextCompat.getColor(context,R.color.white))
                holder.name.setTextColor(ContextCompat.getColor(context,R.color.black))
            }
        }
    }

    inner class BluetoothViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val lay: View = itemView.findViewById<LinearLayout>(R.id.item_bluetooth_lay)
        val img: ImageView = itemView.findViewById(R.id.item_bluetooth_img)
        val name: TextView = itemView.findViewById(R.id.item_bluetooth_name)
    }
}
