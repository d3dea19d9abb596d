package com.obvera.commonui.adapter

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obvera.commonui.R
import com.obvera.commonui.network.bean.TestTypeBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 首页选项卡适配器
 */
class HomeNewTabAdapter:
    BaseQuickAdapter<TestTypeBean,BaseViewHolder>(R.layout.adapter_home_new_tab,null),
    LoadMoreModule{
    /**
     * A null label shows as empty text.
     */
    override fun convert(holder: BaseViewHolder, item: TestTypeBean) {
        holder.setText(R.id.title_tv,item.label?:"")
        val titleTv = holder.getView<TextView>(R.id.title_tv)
        val lineView = holder.getView<View>(R.id.title_line)
        // The checked tab is black with its underline shown. The others use the description color,
        // and INVISIBLE keeps the underline's space so all tabs stay the same height.
        if (item.isCheck){
            titleTv.setTextColor(ContextCompat.getColor(context,R.color.black))
            lineView.visibility=View.VISIBLE
        }else {
            titleTv.setTextColor(ContextCompat.getColor(context,R.color.description_color))
            lineView.visibility=View.INVISIBLE
        }
    }
}
