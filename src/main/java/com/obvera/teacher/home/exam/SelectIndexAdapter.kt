/*
 * Binds each TestTypeBean row, showing its value as the label and a check or uncheck image chosen
 * from isCheck.
 */
package com.obvera.teacher.home.exam

import android.widget.ImageView
import com.obvera.teacher.R
import com.obvera.teacher.network.bean.TestTypeBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SelectIndexAdapter(layoutResId: Int) : BaseQuickAdapter<TestTypeBean, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: TestTypeBean) {
        holder.setText(R.id.name_tv, item.value)
        val checkImg = holder.getView<ImageView>(R.id.check_img)
        // Both branches set the image, so a recycled row never keeps the previous row's mark.
        if (item.isCheck) {
            checkImg.setImageResource(R.drawable.check)
        } else {
            checkImg.setImageResource(R.drawable.uncheck)
        }
    }
}
