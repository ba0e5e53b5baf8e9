package com.dorritro.jumpsurge

import android.view.View
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start under Robolectric, its host here (README: `mvn -B -ntp test -Dtest=StartApp`):
 * from the launcher's SplashActivity through the screens a user reaches, each saved as
 * target/screens/<name>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val clause = AppRun.open(AppRun.launch(), ClauseActivity::class.java)
        AppRun.screenshot(clause, "1-consent")
        clause.findViewById<View>(R.id.clause_agree_btn).performClick()
        val main = AppRun.open(AppRun.next(), MainActivity::class.java)
        AppRun.screenshot(main, "2-home")
        listOf(R.id.id_tab_record to "3-reports", R.id.id_tab_my to "4-my").forEach { (tab, name) ->
            main.findViewById<View>(tab).performClick()
            AppRun.idle(1000)
            AppRun.screenshot(main, name)
        }
        // The tester near the phone, connected through Home's device list.
        testerNear()
        main.findViewById<View>(R.id.id_tab_index).performClick()
        connectThroughDeviceList(main)
        AppRun.waitFor { main.findViewById<TextView>(R.id.home_vol_text).text.isNotEmpty() }
        AppRun.idle(400)
        AppRun.screenshot(main, "5-home-connected")
    }
}
