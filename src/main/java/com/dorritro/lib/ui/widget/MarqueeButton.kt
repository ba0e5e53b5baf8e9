package com.dorritro.lib.ui.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/** A button on one line whose text scrolls when it is too long. */
class MarqueeButton(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs) {
    init {
        isSingleLine = true
        ellipsize = TextUtils.TruncateAt.MARQUEE
        marqueeRepeatLimit = -1
    }

    /** Marquee runs only in a focused view. */
    override fun isFocused() = true
}
