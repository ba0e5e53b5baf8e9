/*
 * Backs a single-choice RecyclerView list of SearchTypeBean rows, each shown as a name beside a
 * marker image. selectIndex, which the constructor can preset, decides which row gets the active
 * marker. A tap moves selectIndex, refreshes every row, and then passes the index and the row to
 * listener. datas(...) swaps in a copy of a caller's rows, and clear empties the list and drops
 * the selection.
 */
package com.dorritro.lib.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorritro.btmobile.lib.bean.battery.SearchTypeBean
import com.dorritro.lib.ui.R

class DialogSelectAdapter(private val context: Context, var selectIndex: Int = -1) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnItemListener {
        fun onItemClick(index: Int,item: SearchTypeBean.Data)
    }

    /**
     * getItemCount and binding read this bean's list, so replacing the bean has to be followed by
     * a refresh, as datas(...) does.
     */
    var datas: SearchTypeBean = SearchTypeBean()
    var listener: OnItemListener? = null

    /**
     * Empties the current list before adopting a copy of dataList's rows, so the caller's bean is
     * never emptied, here or by clear().
     */
    fun datas(dataList: SearchTypeBean) {
        datas.list.clear()
        datas = SearchTypeBean().apply { list.addAll(dataList.list) }
        notifyDataSetChanged()
    }

    fun clear() {
        selectIndex = -1
        datas.list.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SelectViewHolder(LayoutInflater.from(context)
            .inflate(R.layout.ui_item_select, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return datas.list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SelectViewHolder) {
            holder.name.text = datas.list[position].name
            // Recycled holders keep their last image, so both the active and the normal marker are
            // set on every bind.
            if (position == selectIndex){
                holder.img.setImageResource(R.drawable.ic_select_active_shape)
            }else{
                holder.img.setImageResource(R.drawable.ic_select_normal_shape)
            }
            holder.lay.setOnClickListener {
                // position is the one captured at bind time; the full refresh rebinds every row,
                // so only this row then shows the active marker.
                selectIndex = position
                notifyDataSetChanged()
                listener?.onItemClick(position,datas.list[position])
            }
        }
    }

    inner class SelectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val lay: View = itemView.findViewById<LinearLayout>(R.id.item_select_lay)
        val name: TextView = itemView.findViewById(R.id.item_select_text)
        val img: ImageView = itemView.findViewById(R.id.item_select_img)
    }
}
