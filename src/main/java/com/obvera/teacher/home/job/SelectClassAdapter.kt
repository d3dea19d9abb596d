/*
 * Binds each MyClassBean to a row titled by gradeName followed directly by className, and shows
 * check_two or uncheck_two from isCheck. SelectClassActivity toggles that flag before calling
 * notifyDataSetChanged.
 */
package com.obvera.teacher.home.job

import android.widget.ImageView
import com.obvera.teacher.R
import com.obvera.teacher.network.bean.MyClassBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SelectClassAdapter :
    BaseQuickAdapter<MyClassBean, BaseViewHolder>(R.layout.adapter_select_class_item) {
    override fun convert(holder: BaseViewHolder, item: MyClassBean) {
        holder.setText(R.id.class_name_tv,item.gradeName+item.className)
        val check_img = holder.getView<ImageView>(R.id.check_img)
        if(item.isCheck){
            check_img.setImageResource(R.drawable.check_two)
        }else{
            check_img.setImageResource(R.drawable.uncheck_two)
        }
    }
}
