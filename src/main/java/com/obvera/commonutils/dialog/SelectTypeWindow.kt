package com.obvera.commonutils.dialog

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obvera.commonutils.R

/**
 * Single-choice list under a title, shown at the bottom of the screen as soon as it is built. A tap
 * on a row reports (row text, row index) and closes the window. With isShowSelect the row at
 * selectIndex is marked as the current choice.
 */
class SelectTypeWindow(
    activity: Activity,
    anchor: View?,
    list: List<String>,
    title: String,
    listener: (String, Int) -> Unit,
    isShowSelect: Boolean,
    selectIndex: Int
) : PopupWindow() {

    init {
        val view = LayoutInflater.from(activity).inflate(R.layout.select_type_window, null)
        view.findViewById<TextView>(R.id.select_type_title).text = title
        val rows = view.findViewById<LinearLayout>(R.id.select_type_list)
        list.forEachIndexed { index, item ->
            val row = LayoutInflater.from(activity).inflate(R.layout.adapter_type_select_item, rows, false)
            val titleTv = row.findViewById<TextView>(R.id.title_tv)
            titleTv.text = item
            val checked = isShowSelect && index == selectIndex
            row.findViewById<View>(R.id.check_view).background =
                ContextCompat.getDrawable(activity, if (checked) R.drawable.check_bg else R.drawable.uncheck_bg)
            titleTv.setTextColor(ContextCompat.getColor(activity, if (checked) R.color.black else R.color.description_color))
            row.setOnClickListener {
                listener(item, index)
                dismiss()
            }
            rows.addView(row)
        }
        view.findViewById<TextView>(R.id.select_type_cancel).setOnClickListener { dismiss() }

        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        animationStyle = R.style.SelectPopupAnimation
        setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity, R.color.transparent)))
        showAtLocation(anchor ?: activity.window.decorView, Gravity.BOTTOM, 0, 0)
    }
}
