/*
 * Binds each PhysicalFitnessBean to a row showing its name, shown as empty text when the name is
 * null, and picks the check or uncheck drawable from isCheck. The activity changes those flags and
 * calls notifyDataSetChanged so this method redraws the marks.
 */
package com.obvera.teacher.home.job

import android.widget.ImageView
import com.obvera.teacher.R
import com.obvera.teacher.network.bean.PhysicalFitnessBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PhysicalFitnessAdapter :
    BaseQuickAdapter<PhysicalFitnessBean, BaseViewHolder>(R.layout.adapter_physical_fitness_item) {
    override fun convert(holder: BaseViewHolder, item: PhysicalFitnessBean) {
        holder.setText(R.id.name_tv,item.name?:"")
        val check_img = holder.getView<ImageView>(R.id.check_img)
        if(item.isCheck){
            check_img.setImageResource(R.drawable.check)
        }else{
            check_img.setImageResource(R.drawable.uncheck)
        }
    }
}
