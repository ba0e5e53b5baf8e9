package com.dorritro.lib.ui.picker

import android.content.Context
import android.widget.LinearLayout
import android.widget.NumberPicker

/** Two wheels: the first items, and the second items of the first one chosen. */
class CharacterPickerView(context: Context) : LinearLayout(context) {

    val first = NumberPicker(context)
    val second = NumberPicker(context)
    private var seconds: List<List<String>> = emptyList()

    init {
        addView(first, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(second, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        first.setOnValueChangedListener { _, _, index -> fill(second, seconds[index]) }
    }

    fun setPicker(options1: List<String>, options2: List<List<String>>) {
        seconds = options2
        fill(first, options1)
        fill(second, options2[0])
    }

    /** Turns the wheels to these positions; -1 leaves a wheel where it is. */
    fun setCurrentPositions(option1: Int, option2: Int) {
        if (option1 >= 0) {
            first.value = option1
            fill(second, seconds[option1])
        }
        if (option2 >= 0) second.value = option2
    }

    private fun fill(wheel: NumberPicker, items: List<String>) {
        wheel.displayedValues = null
        wheel.minValue = 0
        wheel.maxValue = items.size - 1
        wheel.displayedValues = items.toTypedArray()
        wheel.wrapSelectorWheel = false
    }
}
