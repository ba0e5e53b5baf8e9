package com.dorritro.jumpsurge

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dorritro.lib.core.common.SharedManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** Start and consent, the main shell, as a user meets them from the launcher. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun consentOnFirstRunThenMainWithTabsAndExit() {
        // First run: consent; Disagree closes it and nothing is remembered.
        var clause = AppRun.open(AppRun.launch(), ClauseActivity::class.java)
        clause.findViewById<View>(R.id.clause_disagree_btn).performClick()
        assertTrue(clause.isFinishing)
        assertFalse(SharedManager.getHasShowClause())

        // Still a first run: consent again, with its year line; Agree opens Main and is remembered.
        clause = AppRun.open(AppRun.launch(), ClauseActivity::class.java)
        val year = Calendar.getInstance()[Calendar.YEAR]
        assertTrue(clause.findViewById<TextView>(R.id.clause_year_txt).text.contains("2022-$year"))
        clause.findViewById<View>(R.id.clause_agree_btn).performClick()
        assertTrue(clause.isFinishing)
        assertTrue(SharedManager.getHasShowClause())
        val firstMain = AppRun.open(AppRun.next(), MainActivity::class.java)

        // Later runs go straight to Main.
        val main = AppRun.open(AppRun.launch(), MainActivity::class.java)
        val pager = main.findViewById<ViewPager>(R.id.id_viewpager)
        assertEquals(3, pager.adapter!!.count)
        main.findViewById<View>(R.id.id_tab_record).performClick()
        AppRun.idle()
        assertEquals(1, pager.currentItem)
        assertTrue(main.findViewById<View>(R.id.img_record).isSelected)
        assertFalse(main.findViewById<View>(R.id.img_index).isSelected)
        // Reports shows its empty row, My its signed-out look.
        assertEquals(main.getString(R.string.list_empty), main.findViewById<TextView>(R.id.item_report_empty_tip).text)
        main.findViewById<View>(R.id.id_tab_my).performClick()
        AppRun.idle()
        assertEquals(2, pager.currentItem)
        assertEquals(main.getString(R.string.app_sign_in), main.findViewById<TextView>(R.id.tv_name).text)

        // Back asks to exit; Yes finishes every screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextView>(com.dorritro.lib.core.R.id.dialog_positive).performClick()
        assertTrue(main.isFinishing)
        assertTrue(firstMain.isFinishing)
    }
}
