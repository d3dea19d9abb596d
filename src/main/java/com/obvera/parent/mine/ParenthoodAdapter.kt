/*
 * Draws each relationship option as its title plus a tick image. On every bind it chooses the
 * checked or unchecked drawable from the item's isCheck flag.
 */
package com.obvera.parent.mine

import android.widget.ImageView
import com.obvera.commonutils.network.bean.DropDownBean
import com.obvera.parent.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ParenthoodAdapter : BaseQuickAdapter<DropDownBean, BaseViewHolder>(R.layout.adapter_parenthood_item) {
    override fun convert(holder: BaseViewHolder, item: DropDownBean) {
        holder.setText(R.id.title_tv, item.title)
        val checkImg = holder.getView<ImageView>(R.id.check_img)
        // Both branches set an image, so a recycled row never keeps the previous item's tick.
        if (item.isCheck) {
            checkImg.setImageResource(R.drawable.check_img)
        }else {
            checkImg.setImageResource(R.drawable.uncheck_img)
        }
    }
}
