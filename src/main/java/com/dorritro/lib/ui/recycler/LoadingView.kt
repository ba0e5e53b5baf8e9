/*
 * A centred text view that shows the load-more text, padded 24 px above and below; it keeps no
 * state of its own.
 */
package com.dorritro.lib.ui.recycler

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.dorritro.lib.ui.R

/** The load-more footer of a list. */
class LoadingView(context: Context) : AppCompatTextView(context) {
    init {
        gravity = Gravity.CENTER
        setPadding(0, 24, 0, 24)
        setText(R.string.list_loading_more)
    }
}
