/*
 * Wraps the inflated toast_view layout in a FrameLayout and forwards text, size and colour to its
 * toastText child. Every constructor runs init, which adds that layout and looks up toastText, so
 * the setters can dereference it.
 */
package com.obvera.commonutils.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.obvera.commonutils.R

/**
 * Toast View
 */
class ToastView: FrameLayout {

    private var toastText: TextView? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        addView(View.inflate(context, R.layout.toast_view, null))
        toastText = findViewById(R.id.toastText)
    }

    fun setText(text: String) {
        toastText!!.text = text
    }

    fun setTextSize(size: Int) {
        // TextView.textSize is read in scaled pixels, so a size of 14 gives 14sp text.
        toastText!!.textSize = size.toFloat()
    }

    fun setTextColor(color: Int) {
        toastText!!.setTextColor(color)
    }
}
