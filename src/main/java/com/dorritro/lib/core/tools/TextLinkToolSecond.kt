/*
 * Turns plain text into a CharSequence in which chosen key phrases become clickable links. Each
 * key is wrapped in an anchor tag and the string is parsed as HTML. Every resulting URLSpan is
 * then swapped for a ClickableSpan that passes the span's URL to a LinkCallback instead of opening
 * it.
 */
package com.dorritro.lib.core.tools

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import androidx.core.text.HtmlCompat
import com.dorritro.lib.core.bean.tools.TextLinkBean

class TextLinkToolSecond(val context: Context) {
    interface LinkCallback {
        fun onClick(url: String)
    }

    fun getTextContent(content: String, key: String): CharSequence {
        // Uses "link" as the URL and passes no callback, so the key is styled as a link but
        // clicking it does nothing.
        return getTextContent(content, key, "link", null)
    }

    fun getTextContent(content: String, key: String, link: String, callback: LinkCallback?): CharSequence {
        // Only the first occurrence of key is wrapped; if key is absent the content is returned
        // unparsed, so any HTML in it stays literal text.
        if (content.contains(key)) {
            val index = content.indexOf(key)
            val extraHtmlBuilder = StringBuilder()
            extraHtmlBuilder.append(content.subSequence(0, index))
                .append("<a href=\"$link\">").append(key).append("</a>")
                .append(content.subSequence(index + key.length, content.length))
            val extraHtml = extraHtmlBuilder.toString()
            // The rest of content is parsed as HTML too, so tags or entities in it are interpreted
            // here.
            val spanned = HtmlCompat.fromHtml(extraHtml, HtmlCompat.FROM_HTML_MODE_COMPACT)
            val clickableHtmlBuilder = SpannableStringBuilder(spanned)
            val urlSpans = clickableHtmlBuilder.getSpans(0, spanned.length, URLSpan::class.java)
            for (span in urlSpans) {
                setLinkClickable(clickableHtmlBuilder, span, callback)
            }
            return clickableHtmlBuilder
        } else {
            return content
        }
    }
    fun getTextContentList(content: String, keyList: List<TextLinkBean>, callback: LinkCallback?): CharSequence {
        var extra = content
        val builder = StringBuilder()
        for (keyBean in keyList) {
            if (extra.contains(keyBean.key)) {
                builder.clear()
                    .append("<a href=\"${keyBean.link}\">")
                    .append(keyBean.key)
                    .append("</a>")
                // replace wraps every occurrence, and keys are applied in list order to the
                // already-rewritten string.
                extra = extra.replace(keyBean.key, builder.toString())
            }
        }
        // HTML parsing runs even when no key matched, unlike the single-key method.
        val spanned = HtmlCompat.fromHtml(extra, HtmlCompat.FROM_HTML_MODE_COMPACT)
        val clickableHtmlBuilder = SpannableStringBuilder(spanned)
        val urlSpans = clickableHtmlBuilder.getSpans(0, spanned.length, URLSpan::class.java)
        for (span in urlSpans) {
            setLinkClickable(clickableHtmlBuilder, span, callback)
        }
        return clickableHtmlBuilder
    }
    /**
     * 设置点击事件
     */
    private fun setLinkClickable(clickableHtmlBuilder: SpannableStringBuilder, urlSpan: URLSpan, callback: LinkCallback?) {
        val start = clickableHtmlBuilder.getSpanStart(urlSpan)
        val end = clickableHtmlBuilder.getSpanEnd(urlSpan)
        // Reusing start, end and flags keeps the clickable region exactly where the anchor text
        // was.
        val flags = clickableHtmlBuilder.getSpanFlags(urlSpan)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                callback?.onClick(urlSpan.url)
            }
        }
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags)
        // Removing the URLSpan leaves only the callback to handle the click, not the default URL
        // opening.
        clickableHtmlBuilder.removeSpan(urlSpan)
    }

}
