/*
 * Binds each student entry into a list row showing name, grade and class, student number, a gender
 * icon and a round avatar, plus an add or cancel control driven by the entry's isCheck flag. The
 * adapter mixes in LoadMoreModule so the list can take further pages, and one shared
 * RequestOptions instance styles every avatar load.
 */
package com.obvera.teacher.home.exam

import android.graphics.Color
import android.text.TextUtils
import android.widget.ImageView
import com.obvera.teacher.R
import com.obvera.teacher.network.bean.StudentPageBean
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class AddMatchStudentAdapter : BaseQuickAdapter<StudentPageBean.ContentBean, BaseViewHolder>(R.layout.adapter_add_match_student_item),
    LoadMoreModule {

    /**
     * Shared by every row: crops avatars to a circle and shows default_head while loading and when
     * the load fails.
     */
    val options: RequestOptions =
        RequestOptions().circleCrop().placeholder(R.drawable.default_head)
            .error(R.drawable.default_head)

    override fun convert(holder: BaseViewHolder, item: StudentPageBean.ContentBean) {
        holder.setText(R.id.tv_name,item.name)
        holder.setText(R.id.tv_grade,item.gradeName+" "+item.className)
        // TextUtils.isEmpty is true for both null and "", so either case shows "-".
        holder.setText(R.id.tv_snum,if (TextUtils.isEmpty(item.studentNumber))"-" else item.studentNumber)
        // Only gender 1 gets the male icon; any other value, including unknown codes, shows the
        // female icon.
        if (item.gender == 1) {
            holder.setImageResource(R.id.iv_gender,R.drawable.icon_man)
        } else {
            holder.setImageResource(R.id.iv_gender,R.drawable.icon_female)
        }
        Glide.with(context)
            .load(if (!TextUtils.isEmpty(item.headUrl)) item.headUrl else R.drawable.default_head)
            .apply(options)
            .into(holder.getView<ImageView>(R.id.iv_ava))
        // Both branches set tv_s visibility, text, colour and icon, so a recycled row never keeps
        // the previous item's state.
        if (item.isCheck){
            //移除
            holder.setVisible(R.id.tv_s,true)
            holder.setText(R.id.tv_state,"取消")
            holder.setTextColor(R.id.tv_state, Color.parseColor("#7E7E7E"))
            holder.setImageResource(R.id.iv_state,R.drawable.icon_close)
        }else{
            //添加
            holder.setGone(R.id.tv_s,true)
            holder.setText(R.id.tv_state,"添加")
            holder.setTextColor(R.id.tv_state, Color.parseColor("#00C784"))
            holder.setImageResource(R.id.iv_state,R.drawable.list_icon_add)
        }


    }
}
