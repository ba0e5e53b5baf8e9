/*
 * Lists the title and value rows of a battery result in a RecyclerView. setData either replaces
 * the backing list or extends it, then redraws the whole list. Each bound row's two text views
 * show that row's batteryTitle and batteryValue.
 */
package com.dorritro.module.battery.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorritro.module.battery.R
import com.dorritro.module.battery.bean.BatteryResultsBean

/** The battery result's rows: title and value. */
class BatteryResultsAdapter(private val context: Context) : RecyclerView.Adapter<BatteryResultsAdapter.Holder>() {

    /**
     * setData adds the given rows into this list, so clearing or refilling the caller's list
     * afterwards does not change what is shown.
     */
    private val rows = ArrayList<BatteryResultsBean>()

    /** Shows [list], after the rows already shown when [append]. */
    fun setData(list: List<BatteryResultsBean>, append: Boolean) {
        // Without append, the old rows are dropped first: with 3 rows shown and 2 given, 2 are
        // shown. With append, 5 are shown.
        if (!append) rows.clear()
        rows.addAll(list)
        // The whole list is redrawn, because the row count may shrink as well as grow.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_battery_result, parent, false))

    override fun getItemCount() = rows.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.title.text = rows[position].batteryTitle
        holder.value.text = rows[position].batteryValue
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.item_battery_title)
        val value: TextView = view.findViewById(R.id.item_battery_value)
    }
}
