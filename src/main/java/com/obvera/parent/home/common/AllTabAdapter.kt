/*
 * Binds each AllTabBean to one tab row: black text and a visible indicator view when select is 0,
 * otherwise description-colour text and a hidden indicator. Rows with adapterType 2 get
 * wrap-content width, match-parent height and horizontal centring so they suit the horizontal
 * strip.
 */
package com.obvera.parent.home.common

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obvera.parent.R
import com.obvera.parent.network.bean.AllTabBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class AllTabAdapter : BaseQuickAdapter<AllTabBean, BaseViewHolder>(R.layout.adapter_all_tab), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: AllTabBean) {
        holder.setText(R.id.tab_tv, item.title?:"")
        val tabTv = holder.getView<TextView>(R.id.tab_tv)
        val tabView = holder.getView<View>(R.id.tab_view)
        val llParent = holder.getView<LinearLayout>(R.id.ll_parent)
        if(item.adapterType == 2){
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            lp.gravity = Gravity.CENTER_HORIZONTAL
            llParent.layoutParams = lp
        }
        if (item.select == 0) {
            tabTv.setTextColor(ContextCompat.getColor(context, R.color.black))
            tabView.visibility = View.VISIBLE
        } else {
            tabTv.setTextColor(ContextCompat.getColor(context, R.color.description_color))
            // INVISIBLE keeps the indicator's space, so selected and unselected rows keep the same
            // height.
            tabView.visibility = View.INVISIBLE
        }
    }
}
