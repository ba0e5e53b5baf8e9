/*
 * Builds and runs a dialog that lists Bluetooth devices from a scan and lets the user pick one.
 * Builder.create inflates the layout, makes the DialogBluetoothAdapter the dialog keeps, sizes the
 * window to the screen, and wires the list and both buttons to the caller's listeners. Callers
 * then feed rows through addDevice and clearDevice, which need create to have run first because
 * only create sets the adapter. A row tap is passed on at once, and the confirm button dismisses
 * the dialog and reports whichever device was last tapped, or null.
 */
package com.dorritro.lib.ui.dialog

import android.app.Dialog
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.dorritro.lib.core.bluetooth.bean.SearchResult
import com.dorritro.lib.core.tools.CheckDoubleClick
import com.dorritro.lib.ui.R
import com.dorritro.lib.ui.adapter.DialogBluetoothAdapter

class BluetoothListDialog : Dialog {

    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    /**
     * Set only by Builder.create; addDevice and clearDevice assert that it is non-null.
     */
    private var adapter: DialogBluetoothAdapter? = null

    /**
     * Scan results are always added as not connected, so this dialog never sets the adapter's
     * connected position.
     */
    fun addDevice(result: SearchResult) {
        adapter!!.add(result,false)
    }

    fun clearDevice() {
        adapter!!.clear()
    }

    class Builder(private val context: Context) {
        /**
         * Kept across calls to create: a second call reuses the same dialog but gives it a fresh
         * adapter and fresh button handlers.
         */
        var dialog: BluetoothListDialog? = null

        private lateinit var titleText: TextView
        private lateinit var successBtn: Button
        private lateinit var cancelBtn: Button
        private lateinit var recyclerView: RecyclerView

        private var positiveClickListener: OnClickListener? = null
        private var cancelClickListener: OnCancelClickListener? = null
        private var itemClickListener: OnItemClickListener? = null

        fun setPositiveListener(listener: OnClickListener): Builder {
            this.positiveClickListener = listener
            return this
        }

        fun setCancelListener(listener: OnCancelClickListener): Builder {
            this.cancelClickListener = listener
            return this
        }

        fun setItemClickListener(listener: OnItemClickListener): Builder {
            this.itemClickListener = listener
            return this
        }

        private fun dismiss() {
            dialog!!.dismiss()
        }

        fun create(): BluetoothListDialog {
            if (dialog == null) {
                dialog = BluetoothListDialog(context, R.style.InfoDialog)
            }
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            val mLayout = inflater.inflate(R.layout.ui_dialog_bluetooth, null)
            titleText = mLayout.findViewById(R.id.dialog_bluetooth_title_text)
            successBtn = mLayout.findViewById(R.id.dialog_bluetooth_success_btn)
            cancelBtn = mLayout.findViewById(R.id.dialog_bluetooth_cancel_btn)
            recyclerView = mLayout.findViewById(R.id.dialog_bluetooth_recycler)

            dialog!!.addContentView(mLayout, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ))

            dialog!!.adapter = DialogBluetoothAdapter(context)
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = dialog!!.adapter
            // Forwards a row tap to itemClickListener with the tapped device and drops the
            // connected flag the adapter supplies.
            dialog!!.adapter!!.listener = object : DialogBluetoothAdapter.OnItemListener{
                override fun onItemClick(position: Int, device: BluetoothDevice, isConnect: Boolean) {
                    if (itemClickListener != null) {
                        itemClickListener!!.onClick(dialog!!, device)
                    }
                }
            }
            val lp: WindowManager.LayoutParams = dialog!!.window!!.attributes
            // Wider dialog in portrait, narrower in landscape
            val d = if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                0.9
            } else {
                0.4
            }
            // For example, a portrait screen 1080 pixels wide gives a width of 972, and a
            // landscape screen 2400 pixels wide gives 960.
            lp.width = (ScreenUtils.getScreenWidth() * d) .toInt()
            dialog!!.window!!.attributes = lp

            // A touch outside the window does not close the dialog, so only the buttons or a
            // system cancel do.
            dialog!!.setCanceledOnTouchOutside(false)
            successBtn.setOnClickListener {
                // Rapid repeat taps are dropped, so the listener is not told twice.
                if (CheckDoubleClick.isFastDoubleClick()) {
                    return@setOnClickListener
                }
                // Dismisses before reporting, and the device is read from the adapter afterwards;
                // it is null when no row was tapped or the list was cleared.
                dismiss()
                if (positiveClickListener != null) {
                    positiveClickListener!!.onClick(dialog!!, dialog!!.adapter!!.getSelectDevice())
                }
            }
            cancelBtn.setOnClickListener {
                if (CheckDoubleClick.isFastDoubleClick()) {
                    return@setOnClickListener
                }
                dismiss()
                if (cancelClickListener != null) {
                    cancelClickListener!!.onClick(dialog!!)
                }
            }

            dialog!!.setContentView(mLayout)
            return dialog!!
        }
    }

    /**
     * selectDevice is null when the confirm button is pressed without a valid selection.
     */
    interface OnClickListener {
        fun onClick(dialog: DialogInterface?, selectDevice: BluetoothDevice?)
    }

    interface OnItemClickListener {
        fun onClick(dialog: DialogInterface?, device: BluetoothDevice)
    }

    interface OnCancelClickListener {
        fun onClick(dialog: DialogInterface?)
    }

}
