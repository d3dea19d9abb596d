/*
 * Binds each MenuBean into one option item, using its imgId as the image resource and its title as
 * the text; the adapter starts with no data.
 */
package com.obvera.expert.home

import com.obvera.commonui.network.bean.MenuBean
import com.obvera.expert.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ExpertOptionAdapter : BaseQuickAdapter<MenuBean, BaseViewHolder>(R.layout.expert_adapter_option_item, null) {

    override fun convert(holder: BaseViewHolder, item: MenuBean) {
        holder.setImageResource(R.id.option_img, item.imgId)
                .setText(R.id.option_tv, item.title)
    }
}
