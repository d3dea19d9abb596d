/*
 * Binds menu entries into adapter_option_item rows, setting option_img from each item's imgId
 * resource and option_tv from its title; the adapter keeps no state of its own.
 */
package com.obvera.teacher.home

import com.obvera.commonui.network.bean.MenuBean
import com.obvera.teacher.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class OptionAdapter : BaseQuickAdapter<MenuBean, BaseViewHolder>(R.layout.adapter_option_item) {

    override fun convert(holder: BaseViewHolder, item: MenuBean) {
        holder.setImageResource(R.id.option_img, item.imgId)
            .setText(R.id.option_tv, item.title)

    }


}
