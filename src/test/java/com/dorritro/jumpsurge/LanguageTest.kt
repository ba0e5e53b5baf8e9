/*
 * Robolectric test of switching the app language. From Main's My tab it opens the language screen,
 * picks the fourth entry, and hands that screen's result back to Main. It then checks that Main is
 * recreated in German and that the choice is stored by both SharedManager and the lms preferences.
 * Lastly it checks that a fresh launch starts in German.
 */
package com.dorritro.jumpsurge

import android.view.View
import android.widget.ListView
import com.blankj.utilcode.util.SPUtils
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.module.user.LanguageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Language: My → the language screen → Deutsch; Main comes back in it and the next start keeps it. */
@RunWith(RobolectricTestRunner::class)
class LanguageTest {

    @Test
    fun pickingDeutschRecreatesMainInGermanAndTheNextStartKeepsIt() {
        val main = mainOnMy()
        main.get().findViewById<View>(R.id.rl_language).performClick()
        val request = AppRun.next()
        val screen = AppRun.open(request, LanguageActivity::class.java)
        val list = screen.findViewById<ListView>(R.id.language_list)
        // There are ten rows, and index 3 is Deutsch, the row clicked next.
        assertEquals(10, list.count)
        assertEquals("Deutsch", list.adapter.getItem(3))
        list.performItemClick(null, 3, 3)
        assertTrue(screen.isFinishing)
        val result = shadowOf(screen)
        assertEquals(200, result.resultCode)
        assertEquals(3, result.resultIntent.getIntExtra("select_lan", -1))

        // The finished screen's result is delivered to Main directly, together with the intent
        // that started the screen.
        shadowOf(main.get()).receiveResult(request, result.resultCode, result.resultIntent)
        assertEquals(main.get().getString(R.string.tip_save_success), ShadowToast.getTextOfLatestToast())
        val before = main.get()
        // After one second of looper time, Main must be a different instance, meaning it was
        // recreated.
        AppRun.idle(1000)
        assertTrue(before !== main.get())
        assertEquals("de", SharedManager.getLanguage(main.get()))
        assertEquals("de", main.get().resources.configuration.locales[0].language)
        assertEquals("de", SPUtils.getInstance("lms").getString("language"))

        // A new launch through Splash must read the stored language and start in German.
        val next = AppRun.open(AppRun.launch(), MainActivity::class.java)
        assertEquals("de", next.resources.configuration.locales[0].language)
    }
}
