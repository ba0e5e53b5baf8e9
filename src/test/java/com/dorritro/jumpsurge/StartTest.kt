package com.dorritro.jumpsurge

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dorritro.lib.core.common.SharedManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Calendar

/** J1 start and consent, J2 the main shell, as a user meets them from the launcher. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    private val app = RuntimeEnvironment.getApplication()

    /** Splash waits 1.5 s, then opens the screen it routes to. */
    private fun splashNext(): Intent {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        return shadowOf(app).nextStartedActivity
    }

    private fun <T : Activity> open(intent: Intent, type: Class<T>): T {
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    @Test
    fun firstRunAsksConsentThenMainAndRemembersIt() {
        val clause = open(splashNext(), ClauseActivity::class.java)
        val year = Calendar.getInstance()[Calendar.YEAR]
        assertTrue(clause.findViewById<TextView>(R.id.clause_year_txt).text.contains("2022-$year"))

        clause.findViewById<android.view.View>(R.id.clause_agree_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(clause.isFinishing)
        assertTrue(SharedManager.getHasShowClause())
        open(shadowOf(app).nextStartedActivity, MainActivity::class.java)

        // The next start goes straight to Main.
        assertEquals(MainActivity::class.java.name, splashNext().component!!.className)
    }

    @Test
    fun disagreeClosesConsent() {
        val clause = open(splashNext(), ClauseActivity::class.java)
        clause.findViewById<android.view.View>(R.id.clause_disagree_btn).performClick()
        assertTrue(clause.isFinishing)
        assertFalse(SharedManager.getHasShowClause())
    }

    @Test
    fun mainTabsSwitchAndBackAsksToExit() {
        SharedManager.setHasShowClause(true)
        val main = open(splashNext(), MainActivity::class.java)
        val pager = main.findViewById<ViewPager>(R.id.id_viewpager)
        assertEquals(3, pager.adapter!!.count)

        main.findViewById<android.view.View>(R.id.id_tab_record).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, pager.currentItem)
        assertTrue(main.findViewById<android.view.View>(R.id.img_record).isSelected)
        assertFalse(main.findViewById<android.view.View>(R.id.img_index).isSelected)
        // Reports shows its empty row, My its signed-out look.
        assertEquals(main.getString(R.string.list_empty), main.findViewById<TextView>(R.id.item_report_empty_tip).text)
        main.findViewById<android.view.View>(R.id.id_tab_my).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, pager.currentItem)
        assertEquals(main.getString(R.string.app_sign_in), main.findViewById<TextView>(R.id.tv_name).text)

        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextView>(com.dorritro.lib.core.R.id.dialog_positive).performClick()
        assertTrue(main.isFinishing)
    }
}
