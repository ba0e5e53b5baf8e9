package com.dorritro.jumpsurge

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.blankj.utilcode.util.BarUtils
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * The host's part of a run: starts the app's screens as Android would. The Robolectric sandbox keeps
 * library singletons (ARouter, utilcode) from one test method to the next, as a process would not:
 * a test class that starts the app has one test method (surefire forks a JVM per class).
 */
object AppRun {

    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Runs the main looper ahead, 50 ms at a time, until [done] (the app's IO work runs meanwhile, in
     * real time: at least 1000 steps and 30 s on the clock, for slow machines).
     */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        var steps = 0
        while (steps++ < 1000 || System.currentTimeMillis() < end) {
            if (done()) return
            idle(50)
            Thread.sleep(5)
        }
        throw AssertionError("timed out")
    }

    /** The next screen the app started. */
    fun next(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Starts [intent] as the screen of [type] it names. */
    fun <T : Activity> open(intent: Intent, type: Class<T>): T {
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * A phone's status bar: Robolectric's display has none until its SystemUi (not public in 4.18.1)
     * is given one, so windows get no top inset; with it they get its 24 dp, as on a phone.
     */
    private fun statusBar() {
        val ui = Class.forName("org.robolectric.shadows.SystemUi")
        val bar = ui.getDeclaredField("STANDARD_STATUS_BAR").apply { isAccessible = true }.get(null)
        val display = ui.getDeclaredMethod("systemUiForDefaultDisplay").apply { isAccessible = true }.invoke(null)
        ui.methods.single { it.name == "setStatusBarBehavior" }.apply { isAccessible = true }.invoke(display, bar)
    }

    /** The launcher's start on a phone with its status bar: Splash, then the screen it routes to after its 1.5 s. */
    fun launch(): Intent {
        statusBar()
        open(Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java), SplashActivity::class.java)
        idle(1600)
        return next()
    }

    /** Whether [view] lies below the status bar strip that the app draws (BarUtils). */
    fun belowStatusBar(view: View) = IntArray(2).also { view.getLocationOnScreen(it) }[1] >= BarUtils.getStatusBarHeight()

    /** Draws [activity]'s window into target/screens/[name].png. */
    fun screenshot(activity: Activity, name: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
