/*
 * Returns the white color resource, looked up through the view's context on every call.
 */
package com.dorritro.module.battery.view

import androidx.core.content.ContextCompat
import com.dorritro.module.battery.R

internal class ChartVolViewWhiteColor(
    private val view: ChartVolView
) : () -> Int {

    override fun invoke(): Int = ContextCompat.getColor(view.context, R.color.white)
}
