/*
 * Shows a small popup holding one delete entry next to a given anchor view. A new PopupWindow is
 * built on each call and its content is measured before showing, so its size can feed the
 * placement offsets. Tapping the entry closes the popup and reports operation 1 to the callback.
 */
package com.dorritro.lib.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.elvishew.xlog.XLog
import com.dorritro.lib.ui.R

class ReportDeletePopupView {

    /**
     * 展示报告删除操作菜单
     * @param context 上文对象
     * @param popView popwindow依赖的View
     * @param callback 点击操作(1=删除)
     */
    public fun show(context: Context,
                    popView: View,
                    callback: (operate: Int) -> Unit) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.ui_report_delete_view, null)
        val popupWindow = PopupWindow(contentView)
        //设置宽高
        popupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Before it is shown, the content has no layout, so width and height read 0; only
        // measuredWidth and measuredHeight from this call hold real sizes.
        contentView.measure(
            makeDropDownMeasureSpec(popupWindow.width),
            makeDropDownMeasureSpec(popupWindow.height)
        )
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        // The popup is focusable and has a background, so a touch outside closes it.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        contentView.findViewById<TextView>(R.id.item_delete_text).setOnClickListener {
            popupWindow.dismiss()
            callback(1)
        }

        XLog.w("popView x: ${popView.x}, y: ${popView.y}")
        XLog.w("popView width: ${popView.width}, height: ${popView.height}")
        XLog.w("popupWindow width: ${popupWindow.width}, height: ${popupWindow.height}")
        XLog.w("popupWindow width: ${popupWindow.contentView.measuredWidth}, height: ${popupWindow.contentView.measuredHeight}")
        // The show call below offsets from the anchor's bottom-left corner. An x of anchor width/2
        // minus popup width/2 centres it horizontally: 200 and 120 give 40. A y of minus the
        // anchor height minus half the popup height lifts it: 60 and 40 give -80.
        XLog.w("view width: ${contentView.width}, height: ${contentView.height}")

        //显示PopWindow
        popupWindow.showAsDropDown(
            popView,
            (popView.width / 2) - (popupWindow.contentView.measuredWidth / 2),
            -(popView.height / 1) - (popupWindow.contentView.measuredHeight / 2),
            Gravity.CENTER_VERTICAL
        )
    }

    /**
     * WRAP_CONTENT becomes an UNSPECIFIED spec; any other value becomes an EXACTLY spec of that
     * size.
     */
    private fun makeDropDownMeasureSpec(measureSpec: Int): Int {
        val mode: Int = when (measureSpec) {
            ViewGroup.LayoutParams.WRAP_CONTENT -> {
                View.MeasureSpec.UNSPECIFIED
            }

            else -> {
                View.MeasureSpec.EXACTLY
            }
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode)
    }
}
