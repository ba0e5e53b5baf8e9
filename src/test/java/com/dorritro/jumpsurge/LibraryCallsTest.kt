/*
 * Robolectric tests that call library classes directly, as a screen would: the report paging
 * source, the system share intents, the clickable text links, the password store and a chart
 * marker. Each test builds its inputs, calls the class once or a few times, and checks the
 * returned values or the intents started. None of them launches the app or uses a server. The
 * share test counts failures through a listener kept on the test instance.
 */
package com.dorritro.jumpsurge

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.widget.TextView
import androidx.paging.PagingConfig
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState
import com.blankj.utilcode.util.SPUtils
import com.dorritro.jumpsurge.repositorie.ReportSource
import com.dorritro.lib.core.bean.tools.ScreenBean
import com.dorritro.lib.core.bean.tools.TextLinkBean
import com.dorritro.lib.core.common.SharedManager
import com.dorritro.lib.core.db.entity.VoltageEntity
import com.dorritro.lib.core.tools.ShareTool
import com.dorritro.lib.core.tools.TextLinkToolSecond
import com.dorritro.lib.core.tools.listener.ShareListener
import com.dorritro.module.battery.R
import com.dorritro.module.battery.view.MyMarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Library calls that no screen makes yet, each called as a caller would. */
@RunWith(RobolectricTestRunner::class)
class LibraryCallsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun reportSourcePagesTenItemsToPageTenThenEnds() = runBlocking {
        val source = ReportSource()
        suspend fun load(key: Int) = source.load(LoadParams.Append(key, 10, false)) as LoadResult.Page
        // A refresh with no key starts at page 1, with no previous key and a next key of 2.
        val first = source.load(LoadParams.Refresh(null, 10, false)) as LoadResult.Page
        assertEquals((0..9).map { "1-$it" }, first.data)
        assertEquals(null to 2, first.prevKey to first.nextKey)
        val last = load(10)
        assertEquals(listOf("10-0", "10-9"), listOf(last.data.first(), last.data.last()))
        // Page 10 links back to 9 and on to 11, and page 11 comes back empty with no next key,
        // which ends the list.
        assertEquals(9 to 11, last.prevKey to last.nextKey)
        val end = load(11)
        assertTrue(end.data.isEmpty())
        assertNull(end.nextKey)
        // The refresh key is null for this state, so a refresh starts again from page 1, as the
        // first load did.
        assertNull(source.getRefreshKey(PagingState(listOf(first), 5, PagingConfig(10), 0)))
    }

    /**
     * Collects the throwables passed to onError; only the share without an image may add one.
     */
    private val errors = ArrayList<Throwable>()
    private val listener = object : ShareListener {
        override fun onComplete() {}
        override fun onError(code: Int, throwable: Throwable) { errors.add(throwable) }
        override fun onCancel(code: Int) {}
    }

    @Test
    fun shareToolHandsTextAndImageToTheSystemShare() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The text share must start ACTION_SEND with the type text/plain and the text as
        // EXTRA_TEXT.
        ShareTool.shareQrSystem("JS2000 12.60V", activity, listener)
        val text = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_SEND, "text/plain", "JS2000 12.60V"),
            listOf(text.action, text.type, text.getStringExtra(Intent.EXTRA_TEXT)))

        val shot = ScreenBean().apply { fileUri = Uri.parse("content://com.dorritro.jumpsurge.fileprovider/report/1.jpg") }
        ShareTool.shareImgSystem(shot, activity, listener)
        val image = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_SEND, "image/*", shot.fileUri),
            listOf(image.action, image.type, image.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)))
        assertTrue(errors.isEmpty())

        // No screenshot taken: nothing is started and the listener hears the error.
        ShareTool.shareImgSystem(ScreenBean(), activity, listener)
        assertNull(shadowOf(activity).nextStartedActivity)
        // Exactly one error is recorded, from the bean that has no fileUri.
        assertEquals(1, errors.size)
    }

    @Test
    fun textLinksCoverEachKeyAndHandTheirLinkToTheCallback() {
        val clicked = ArrayList<String>()
        val callback = object : TextLinkToolSecond.LinkCallback {
            override fun onClick(url: String) { clicked.add(url) }
        }
        // Two keys in one sentence: each must become a clickable span covering exactly its own
        // words, while the text itself stays unchanged.
        val text = TextLinkToolSecond(app).getTextContentList("Read the Terms and the Privacy policy.",
            listOf(TextLinkBean("Terms", "https://host/terms"), TextLinkBean("Privacy policy", "https://host/privacy")),
            callback) as Spanned
        assertEquals("Read the Terms and the Privacy policy.", text.toString())
        // There are no URLSpans, so a link is handled through the callback rather than opened as a
        // URL.
        assertEquals(0, text.getSpans(0, text.length, URLSpan::class.java).size)
        val spans = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        assertEquals(listOf("Terms", "Privacy policy"), spans.map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) })
        // Clicking each span in text order must hand that bean's link to the callback.
        spans.forEach { it.onClick(TextView(app)) }
        assertEquals(listOf("https://host/terms", "https://host/privacy"), clicked)
    }

    @Test
    fun passwordNeverGoesIntoThePlainPreferences() {
        // Robolectric has no Android Keystore, so the encrypted store cannot be opened here.
        SharedManager.setPassword("s3cret")
        // Nothing is stored under password in the plain preferences, and getPassword returns the
        // same empty result here.
        assertEquals("", SPUtils.getInstance().getString("password"))
        assertEquals("", SharedManager.getPassword())
    }

    @Test
    fun markerShowsTheVoltageAndTimeOfItsEntry() {
        // A fixed zone makes the expected time text independent of the machine's own zone.
        SharedManager.setShowZone("GMT+08:00")
        val marker = MyMarkerView(app, R.layout.my_marker_view, 1)
        // The marker reads the entry's VoltageEntity, formatting vol with two decimals and
        // createTime with milliseconds.
        val entry = Entry(3f, 12.6f).apply { data = VoltageEntity().apply { vol = 12.6f; createTime = 1648278534500 } }
        marker.refreshContent(entry, Highlight(3f, 12.6f))
        assertEquals("Charging voltage:12.60V", marker.findViewById<TextView>(R.id.tvContent).text.toString())
        assertEquals("2022-03-26 15:08:54.500", marker.findViewById<TextView>(R.id.time_text).text.toString())
        // The offset centres the marker horizontally over the point and raises it by its own
        // height.
        assertEquals(-marker.width / 2f to -marker.height.toFloat(), marker.offset.x to marker.offset.y)
    }
}
