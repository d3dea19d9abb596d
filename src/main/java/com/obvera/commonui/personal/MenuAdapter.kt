/*
 * Binds each MenuBean to one adapter_menu_item row, putting its imgId into menu_img and its title
 * into menu_title_tv.
 */
package com.obvera.commonui.personal

import com.obvera.commonui.R
import com.obvera.commonui.network.bean.MenuBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MenuAdapter : BaseQuickAdapter<MenuBean, BaseViewHolder>(R.layout.adapter_menu_item) {
    override fun convert(holder: BaseViewHolder, item: MenuBean) {
        holder.setImageResource(R.id.menu_img, item.imgId)
            .setText(R.id.menu_title_tv, item.title)
    }
}
