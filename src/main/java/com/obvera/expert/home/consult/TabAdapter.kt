/*
 * Renders each TabBean as a label with an indicator view, highlighting the tab when select is 0;
 * ConsultTabActivity owns the select flags and rebinds after changing them.
 */
package com.obvera.expert.home.consult

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obvera.expert.R
import com.obvera.expert.network.bean.TabBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class TabAdapter : BaseQuickAdapter<TabBean, BaseViewHolder>(R.layout.adapter_tab), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: TabBean) {
        // A null title binds as empty text.
        holder.setText(R.id.tab_tv,item.title?:"")

        val tv_tab = holder.getView<TextView>(R.id.tab_tv)
        val tab_view = holder.getView<View>(R.id.tab_view)

        if (item.select == 0) {
            tv_tab.setTextColor(ContextCompat.getColor(context,R.color.black))
            tab_view.visibility = View.VISIBLE
        } else {
            tv_tab.setTextColor(ContextCompat.getColor(context,R.color.description_color))
            // INVISIBLE rather than GONE keeps the indicator's space, so the row layout does not
            // shift between selected and unselected tabs.
            tab_view.visibility = View.INVISIBLE
        }
    }
}
