/*
 * Binds each MotionTarget to a row of the shared detail layout as a name and a checkbox, hiding
 * the edit field and clearing the row's margins. Mixing in LoadMoreModule gives the adapter the
 * loadMoreModule that the activity uses for paging.
 */
package com.obvera.parent.mine

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import com.obvera.parent.R
import com.obvera.parent.network.bean.MotionTarget
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class AddProfileAdapter : BaseQuickAdapter<MotionTarget, BaseViewHolder> (R.layout.adapter_content_detail), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: MotionTarget) {
        val et_value = holder.getView<EditText>(R.id.et_value)
        val cb_select = holder.getView<CheckBox>(R.id.cb_select)
        val parentLoop =  holder.getView<LinearLayout>(R.id.ll_parent)

        // INVISIBLE still keeps the field's space in the row, unlike GONE.
        et_value.visibility = View.INVISIBLE
        cb_select.visibility = View.VISIBLE
        setMargins(parentLoop, 0, 0, 0, 0)

        holder.setText(R.id.tv_name, item.data)
        // The checkbox shows the item's isChecked flag on every bind, so recycled rows do not keep
        // an old state.
        cb_select.isChecked = item.isChecked
    }

    //左 上 右 下
    private fun setMargins(v: View, l: Int, t: Int, r: Int, b: Int) {
        // Margins are changed only when the parent supplies MarginLayoutParams. Otherwise the view
        // is left as it is.
        if (v.layoutParams is ViewGroup.MarginLayoutParams) {
            val p = v.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(l, t, r, b)
            v.requestLayout()
        }
    }
}
