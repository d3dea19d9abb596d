/*
 * Binds score rows by setting only the change-grade button, and supports paged loading through
 * LoadMoreModule.
 */
package com.obvera.teacher.home.exam

import android.widget.Button
import androidx.core.content.ContextCompat
import com.obvera.teacher.R
import com.obvera.teacher.network.bean.ScoreBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ScoreAdapter : BaseQuickAdapter<ScoreBean, BaseViewHolder>(R.layout.adapter_score_item), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ScoreBean) {
        val view = holder.getView<Button>(R.id.btn_change_grade)
        // Status "1" gets the change-grade text and the skip_btn_bg background; any other status,
        // null included, gets the manual-entry text and the other selector.
        if (item.status == "1") {
            view.text = context.getString(R.string.change_grade)
            view.background = ContextCompat.getDrawable(context, R.drawable.skip_btn_bg);
        } else {
            view.text = context.getString(R.string.manual_entry)
            view.background = ContextCompat.getDrawable(context, R.drawable.selector_skip_btn_two);
        }
    }

}
