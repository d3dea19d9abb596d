/*
 * Binds each MenuBean to a home-screen icon cell, setting option_img from the drawable id imgId
 * and option_tv from title in one chained call.
 */
package com.obvera.parent.home.adapter

import com.obvera.commonui.network.bean.MenuBean
import com.obvera.parent.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 主页的图标适配器
 */
class OptionAdapter :
    BaseQuickAdapter<MenuBean, BaseViewHolder>(R.layout.adapter_option_item) {
    override fun convert(holder: BaseViewHolder, item: MenuBean) {
        holder.setImageResource(R.id.option_img, item.imgId).setText(R.id.option_tv, item.title)
    }
}
