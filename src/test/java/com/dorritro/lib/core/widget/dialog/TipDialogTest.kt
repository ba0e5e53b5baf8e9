/*
 * Builds TipDialogs in a Robolectric activity, clicks their buttons by view id and counts the
 * calls to each listener. shown() builds a fresh dialog for each click, so a closed dialog is
 * never reused. Each pair compares the positive and cancel counts.
 */
package com.dorritro.lib.core.widget.dialog

import android.app.Activity
import android.view.View
import com.dorritro.lib.core.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The tip dialog's buttons: each closes the dialog and runs only its own listener. */
@RunWith(RobolectricTestRunner::class)
class TipDialogTest {

    @Test
    fun aButtonClosesTheDialogAndRunsOnlyItsListener() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var yes = 0
        var no = 0
        // Each call builds and shows a new dialog that has both buttons.
        fun shown() = TipDialog.Builder(activity).setMessage("Exit?")
            .setCancelListener("No") { no++ }
            .setPositiveListener("Yes") { yes++ }
            .create().apply { show() }

        val first = shown()
        first.findViewById<View>(R.id.dialog_positive)!!.performClick()
        assertFalse(first.isShowing)
        // After the positive click, the dialog is closed, yes has one call and no has none.
        assertEquals(1 to 0, yes to no)

        val second = shown()
        second.findViewById<View>(R.id.dialog_cancel)!!.performClick()
        assertFalse(second.isShowing)
        assertEquals(1 to 1, yes to no)

        // Without a cancel text there is no cancel button.
        val tip = TipDialog.Builder(activity).setMessage("Done").setPositiveListener("OK").create()
        // The cancel view still exists, so findViewById is not null, but it is GONE.
        assertEquals(View.GONE, tip.findViewById<View>(R.id.dialog_cancel)!!.visibility)
    }
}
