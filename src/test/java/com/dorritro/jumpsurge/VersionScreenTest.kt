package com.dorritro.jumpsurge

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

/** The version screen from My. */
@RunWith(RobolectricTestRunner::class)
class VersionScreenTest {

    @Test
    fun versionRowShowsTheVersionNameAndYearLine() {
        mainOnMy().get().findViewById<View>(R.id.rl_version).performClick()
        val screen = AppRun.open(AppRun.next(), VersionActivity::class.java)
        assertEquals("1.0.0", screen.findViewById<TextView>(R.id.version_code_text).text)
        val year = Calendar.getInstance()[Calendar.YEAR]
        assertEquals(screen.getString(R.string.version_year, "2022-$year"), screen.findViewById<TextView>(R.id.version_year_txt).text)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.lt_view).visibility)
        // The title stays without lt_view; the toolbar lies below the status bar strip.
        assertTrue(screen.findViewById<View>(R.id.toolbar_title).isShown)
        assertTrue(AppRun.belowStatusBar(screen.findViewById(R.id.toolbar_lay)))
    }
}
