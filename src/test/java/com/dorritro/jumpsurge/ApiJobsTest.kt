/*
 * Robolectric tests that run the app against a local API server. Before each test, a fresh server
 * is started in a temporary folder and the app's base host is pointed at it; after the test, the
 * server is closed. The tests drive screens through AppRun and wait for server replies by stepping
 * the main looper. They check both what the screens show and what the server recorded, such as the
 * paths it served and the feedback it received. The three classes cover the consent links and a
 * failed fetch, the version prompt, and sending feedback.
 */
package com.dorritro.jumpsurge

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.widget.dialog.VersionTipDialog
import com.dorritro.lms.sdk.LMS
import host.server.ApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The API server stand-in on loopback, the app's base host pointed at it (one app start per class: see AppRun). */
abstract class ApiRun {
    /**
     * Gives each test its own folder for the server, and JUnit removes it after the test.
     */
    @get:Rule val dir = TemporaryFolder()
    lateinit var server: ApiServer

    @Before
    fun start() {
        // The base host is set before any screen starts, so every request the app makes during the
        // test reaches this server.
        server = ApiServer(dir.root)
        SharedManager.setBaseHost(server.url)
    }

    /**
     * JUnit runs this after each test, including a failed one, so no server outlives its test.
     */
    @After
    fun stop() = server.close()
}

/** The consent screen's links show the server's statements; a failed fetch shows the failure. */
@RunWith(RobolectricTestRunner::class)
class PolicyTest : ApiRun() {
    @Test
    fun consentLinksShowTheStatementsTheServerHolds() {
        (1..3).forEach { server.statements["2$it"] = "<p>statement $it</p>" }
        val clause = AppRun.open(AppRun.launch(), ClauseActivity::class.java)
        listOf(R.id.clause_item, R.id.clause_item2, R.id.clause_item3).forEachIndexed { i, link ->
            clause.findViewById<View>(link).performClick()
            val web = shadowOf(AppRun.open(AppRun.next(), PolicyActivity::class.java).findViewById<WebView>(R.id.policy_web))
            // The web view gets its content only once the fetch returns, so the looper is stepped
            // until a load has happened.
            AppRun.waitFor { web.lastLoadDataWithBaseURL != null }
            assertEquals("<p>statement ${i + 1}</p>", web.lastLoadDataWithBaseURL.data)
        }
        // With the server closed, the next fetch fails, and the screen must then show its failure
        // text and a dialog.
        server.close()
        clause.findViewById<View>(R.id.clause_item).performClick()
        val failed = AppRun.open(AppRun.next(), PolicyActivity::class.java)
        AppRun.waitFor { failed.findViewById<View>(R.id.policy_fail_txt).isShown }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}

/** Main's start prompts the update only when the server's app version is newer, and once. */
@RunWith(RobolectricTestRunner::class)
class UpdatePromptTest : ApiRun() {
    @Test
    fun mainPromptsOnlyANewerVersion() {
        SharedManager.setHasShowClause(true)
        fun offer(code: Int, text: String) {
            server.appVersion = mapOf("versionCode" to code, "versionName" to "9.0", "description" to text, "upgradeFlag" to 0)
        }
        // The offered version equals the installed one, so no prompt may appear.
        offer(AppUtils.getAppVersionCode(), "same")
        AppRun.open(AppRun.launch(), MainActivity::class.java)
        AppRun.waitFor { "/app/version" in server.served }
        // Ten rounds of 20 ms looper time plus 20 ms real time give a late dialog the chance to
        // show before the test asserts that none did.
        repeat(10) { AppRun.idle(20); Thread.sleep(20) }
        assertFalse(ShadowDialog.getLatestDialog() is VersionTipDialog)
        offer(AppUtils.getAppVersionCode() + 1, "Faster cranking test")
        // A second launch is offered a version code one higher, so the prompt must now appear,
        // carrying the offered description.
        val main = Robolectric.buildActivity(MainActivity::class.java, AppRun.launch()).setup()
        AppRun.waitFor { ShadowDialog.getLatestDialog() is VersionTipDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Faster cranking test", dialog.findViewById<TextView>(com.dorritro.lib.core.R.id.dialog_description).text)
        // Cancel, then a screen opened from Main and back: no second prompt.
        dialog.findViewById<View>(com.dorritro.lib.core.R.id.dialog_cancel).performClick()
        main.get().findViewById<View>(R.id.id_tab_my).performClick()
        main.get().findViewById<View>(R.id.rl_version).performClick()
        val version = Robolectric.buildActivity(VersionActivity::class.java, AppRun.next()).setup()
        main.pause().stop()
        // The update observer goes with the stop, so the starts do not pile observers up.
        assertFalse(main.get().versionViewModel.updateLiveData.hasObservers())
        version.pause().stop().destroy()
        // Restarting Main after the other screen closes must not prompt again: exactly one
        // VersionTipDialog is shown over the whole test, and the cancelled one stays closed.
        main.restart().resume()
        AppRun.idle(500)
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is VersionTipDialog })
        assertFalse(dialog.isShowing)
    }
}

/** Signed in, My → feedback sends the text and the server has it; an empty text is refused. */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest : ApiRun() {
    @Test
    fun feedbackReachesTheServerAndEmptyIsRefused() {
        SharedManager.setHasShowClause(true)
        val main = AppRun.open(AppRun.launch(), MainActivity::class.java)
        main.findViewById<View>(R.id.id_tab_my).performClick()
        AppRun.idle()
        main.findViewById<View>(R.id.rl_feedback).performClick() // signed out: the sign-in page
        // The assertion requires the first click to have left LMS signed in, so the second click
        // opens the feedback screen.
        assertTrue(LMS.getInstance().isLogin)
        main.findViewById<View>(R.id.rl_feedback).performClick()
        val feedback = AppRun.open(AppRun.next(), FeedbackActivity::class.java)
        val send = feedback.findViewById<View>(R.id.feedback_send_btn)
        // With an empty text, the only response is a toast and nothing reaches the server.
        send.performClick()
        assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast())
        feedback.findViewById<EditText>(R.id.feedback_edit).setText("The clamp icon is hard to see")
        send.performClick()
        // Sending is asynchronous, and success is shown as a dialog whose message is
        // feedback_sent.
        AppRun.waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(com.dorritro.lib.core.R.id.dialog_message)?.text?.toString() == feedback.getString(R.string.feedback_sent) }
        // The server holds exactly one entry, the user's id with the text, which also proves that
        // the empty attempt sent nothing.
        assertEquals(listOf(LMS.getInstance().localUserInfo.dorritroId to "The clamp icon is hard to see"), server.feedback)
    }
}
