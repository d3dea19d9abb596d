/*
 * Binds each StudentBean into one list row. The avatar is loaded as a circle, and the name, school
 * and class are filled into formatted labels. The row then switches between two color schemes
 * based on status. A status of "2" gives a highlighted row with a grey is_default button. Any
 * other status gives a white row with a set_default button.
 */
package com.obvera.parent.mine

import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obvera.parent.R
import com.obvera.parent.network.bean.StudentBean
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class StudentAdapter: BaseQuickAdapter<StudentBean, BaseViewHolder>(R.layout.adapter_student_item) {
    override fun convert(holder: BaseViewHolder, item: StudentBean) {
        val listItem = holder.getView<LinearLayout>(R.id.list_item)
        val avatar = holder.getView<ImageView>(R.id.student_avatar)
        val name = holder.getView<TextView>(R.id.name_tv)
        val school = holder.getView<TextView>(R.id.school_tv)
        val grade = holder.getView<TextView>(R.id.class_tv)
        val setDefault = holder.getView<TextView>(R.id.btn_view_set_default)
        // A null or empty headUrl loads the default drawable resource instead. The placeholder and
        // error images use the same drawable, so a URL that fails to load still shows it.
        Glide.with(context)
            .load(
                if (!TextUtils.isEmpty(item.headUrl)) {
                    item.headUrl
                } else {
                    R.drawable.default_head
                }
            )
            .apply(
               RequestOptions()
                   .circleCrop()
                   .placeholder(R.drawable.default_head)
                   .error(R.drawable.default_head)
            ).into(avatar)
        // Null fields are formatted as empty strings, so the label text from the string resource
        // still appears.
        name.text = String.format(context.getString(R.string.name_description), item.name ?: "")
        school.text = String.format(context.getString(R.string.school_description), item.schoolName ?: "")
        grade.text = String.format(context.getString(R.string.class_description), item.className ?: "")
        // Both branches set every color, background and label. Rows are recycled, so a view reused
        // from a highlighted row would otherwise keep that row's styling.
        if (item.status == "2") {
            listItem.setBackgroundColor(ContextCompat.getColor(context, R.color.main_color))
            name.setTextColor(ContextCompat.getColor(context, R.color.white))
            school.setTextColor(ContextCompat.getColor(context, R.color.white))
            grade.setTextColor(ContextCompat.getColor(context, R.color.white))
            setDefault.setTextColor(ContextCompat.getColor(context, R.color.gray_a))
            setDefault.setBackgroundResource(R.drawable.gray_e_btn)
            setDefault.text = context.getString(R.string.is_default)
        } else {
            listItem.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            name.setTextColor(ContextCompat.getColor(context, R.color.black))
            school.setTextColor(ContextCompat.getColor(context, R.color.black))
            grade.setTextColor(ContextCompat.getColor(context, R.color.black))
            setDefault.setTextColor(ContextCompat.getColor(context, R.color.white))
            setDefault.setBackgroundResource(R.drawable.selector_skip_btn)
            setDefault.text = context.getString(R.string.set_default)
        }
    }

}
