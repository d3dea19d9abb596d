package com.obvera.commonutils.utils

import android.content.Context
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import org.xml.sax.XMLReader

/**
 * Html.TagHandler for the tags tag0 .. tag(tagCount - 1): the text inside <tagN>...</tagN> becomes
 * a link in color; a tap reports (the text view, the tag name, N).
 */
class MyTagHandler(
    private val context: Context,
    private val listener: (View, String, Int) -> Unit,
    private val tagCount: Int,
    @ColorRes private val color: Int
) : Html.TagHandler {

    private val starts = HashMap<String, Int>()

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        val index = (0 until tagCount).firstOrNull { tag.equals("tag$it", ignoreCase = true) } ?: return
        if (opening) {
            starts[tag] = output.length
        } else {
            val start = starts.remove(tag) ?: return
            if (start < output.length) {
                output.setSpan(TagSpan(tag, index), start, output.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    private inner class TagSpan(private val tag: String, private val index: Int) : ClickableSpan() {
        override fun onClick(widget: View) {
            listener(widget, tag, index)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = ContextCompat.getColor(context, color)
            ds.isUnderlineText = false
        }
    }
}
