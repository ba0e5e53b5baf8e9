/*
 * Puts a CharacterPickerView above an OK button in a full-width white popup. A tap on OK dismisses
 * the popup and hands listener the two wheel values, which are item indexes because the wheels
 * start at 0.
 */
package com.dorritro.lib.ui.picker

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow

/** The picker in a popup; its confirm button closes it and hands on the chosen positions. */
class CharacterPickerWindow(context: Context) : PopupWindow(context) {

    val pickerView = CharacterPickerView(context)
    val confirm = Button(context)
    var listener: ((option1: Int, option2: Int) -> Unit)? = null

    init {
        confirm.setText(android.R.string.ok)
        confirm.setOnClickListener {
            dismiss()
            listener?.invoke(pickerView.first.value, pickerView.second.value)
        }
        contentView = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(pickerView)
            addView(confirm)
        }
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Being focusable lets the popup take key input such as back.
        isFocusable = true
    }

    /**
     * Forwards the first two positions to the picker; -1 leaves a wheel as it is.
     */
    fun setCurrentPositions(option1: Int, option2: Int, option3: Int) = pickerView.setCurrentPositions(option1, option2)
}
