/*
 * Builds a single-choice list dialog from a chained Builder that gathers items, an optional preset
 * index and a click callback. create() makes or reuses the SelectDialog and inflates a
 * RecyclerView layout into it. It then fills the view through DialogSelectAdapter and sizes the
 * window from the screen orientation and the item count. A tapped row waits 300 ms, closes the
 * dialog, then hands the row's position and item to the callback.
 */
package com.dorritro.lib.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.dorritro.btmobile.lib.bean.battery.SearchTypeBean
import com.dorritro.lib.ui.R
import com.dorritro.lib.ui.adapter.DialogSelectAdapter

@Suppress("DEPRECATION")
class SelectDialog : Dialog {
    constructor(context: Context) : super(context)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    class Builder(context: Context) {
        private var context: Context? = context
        private var datas = SearchTypeBean()
        private lateinit var recyclerView: RecyclerView
        private var itemClickListener: ((position: Int,key: SearchTypeBean.Data) -> Unit)? = null
        private var selectIndex = -1
        var dialog: SelectDialog? = null
        // Bound to the looper of the thread that constructs the Builder; myLooper()!! throws if
        // that thread has none, so the Builder must be made on a looper thread.
        private val handler = Handler(Looper.myLooper()!!)

        fun datas(list: SearchTypeBean): Builder {
            this.datas = list
            return this
        }

        // Replaces any earlier items; ids are zero-based indices, so ["A","B"] gives Data(0,"A")
        // and Data(1,"B").
        fun datas(list:MutableList<String>):Builder{
            val datas=SearchTypeBean()
            for (index in list.indices) {
                datas.list.add(SearchTypeBean.Data(index,list[index]))
            }
            this.datas=datas
            return this
        }

        // Appends to the current items instead of replacing them, with ids starting at size+1: on
        // an empty list a three-entry array gets ids 1, 2 and 3, unlike the list overload.
        fun datas(itemsRes:Int):Builder{
            val sItems =  context!!.resources.getTextArray(itemsRes)
            for (sItem in sItems) {
                datas.list.add(SearchTypeBean.Data(datas.list.size+1,sItem.toString()))
            }
            return this
        }

        // Stored until create(), which passes it unchanged to the adapter; it stays -1 if never
        // set.
        fun setsSelect(selectIndex:Int):Builder{
            this.selectIndex = selectIndex
            return this
        }

        fun setItemClickListener(listener: (position: Int,key: SearchTypeBean.Data) -> Unit):Builder{
            this.itemClickListener = listener
            return this
        }

        /**
         * 关闭对话框
         */
        private fun dismiss(){
            // Reached only from the adapter's click callback, which exists only after create() has
            // set dialog.
            dialog!!.dismiss()
        }

        /**
         * 创建对话框
         */
        fun create(): SelectDialog {
            //常规样式
            if (dialog == null) {
                dialog = SelectDialog(
                    context!!,
                    R.style.InfoDialog
                )
            }

            val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layout = inflater.inflate(R.layout.ui_dialog_select, null)
            this.recyclerView = layout.findViewById(R.id.dialog_select_recycler)
            dialog!!.addContentView(
                layout,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            val adapter = DialogSelectAdapter(context!!,selectIndex)
            adapter.datas(datas)
            this.recyclerView.layoutManager= LinearLayoutManager(context)
            this.recyclerView.adapter=adapter
            adapter.listener = (object : DialogSelectAdapter.OnItemListener{
                override fun onItemClick(position: Int,key: SearchTypeBean.Data) {
                    // The dialog is dismissed before the listener runs, so the callback sees it
                    // already closed.
                    handler.postDelayed({
                        dismiss()
                        itemClickListener?.invoke(position,key)
                    },300)
                }
            })

            //设置窗口大小、属性
            val dialogWindow = dialog!!.window
            val lp = dialogWindow!!.attributes
            // Portrait uses 75% of the screen width, otherwise 35%: a 1080 px wide portrait screen
            // gives 810 px, and 1920 px in landscape gives 672 px.
            lp.width = (ScreenUtils.getScreenWidth() * if (context!!.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 0.75 else 0.35).toInt()
            // Shows at most five 42dp rows: 3 items give 126dp, while 8 items give 210dp and the
            // rest scroll inside the RecyclerView.
            lp.height = SizeUtils.dp2px((datas.list.size.takeIf { it < 5 }?:5)*42.toFloat())
            dialogWindow.attributes = lp
            dialog!!.setCanceledOnTouchOutside(true)
            dialog!!.setContentView(layout)

            return dialog!!
        }
    }

    interface OnItemClickListener{
        fun onClick(dialog: DialogInterface,which: Int,key:String)
    }
}
