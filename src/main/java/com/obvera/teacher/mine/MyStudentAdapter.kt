/*
 * Binds each student to a circular avatar and a name. Glide loads headUrl when it is non-empty and
 * the default_head drawable otherwise. The same drawable is the placeholder and the error image,
 * so a missing or failing URL shows the default head. A null name is shown as empty.
 */
package com.obvera.teacher.mine

import android.text.TextUtils
import android.widget.ImageView
import com.obvera.teacher.R
import com.obvera.teacher.network.bean.MyStudentBean
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MyStudentAdapter: BaseQuickAdapter<MyStudentBean, BaseViewHolder>(R.layout.adapter_my_student_item) {

    override fun convert(holder: BaseViewHolder, item: MyStudentBean) {
        val head: ImageView = holder.getView(R.id.my_student_avatar)
        val options = RequestOptions().circleCrop()
            .placeholder(R.drawable.default_head)
            .error(R.drawable.default_head)
        Glide.with(context)
            .load(if(!TextUtils.isEmpty(item.headUrl)) item.headUrl else R.drawable.default_head)
            .apply(options)
            .into(head)

        holder.setText(R.id.my_student_name_tv, if(item.name != null) item.name else "")
    }
}
