/*
 * Binds each SchoolBean to one list row showing name, period, logo, address and two action
 * buttons. The default school's row is drawn highlighted with white text and a disabled
 * set-default button. Other rows are drawn on white with the set-default button enabled. The admin
 * button's label is chosen from isManager. Taps are not handled here: the activity registers both
 * button ids and reacts through the adapter's child-click listener.
 */
package com.obvera.teacher.mine

import android.text.TextUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obvera.teacher.R
import com.obvera.teacher.network.bean.SchoolBean
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SchoolListAdapter : BaseQuickAdapter<SchoolBean, BaseViewHolder>(R.layout.adapter_school_list_item) {

    /**
     * Runs for every bound row, including recycled views. For that reason the background, icon,
     * text colours and set-default button state are written in both branches rather than only for
     * the default row.
     */
    override fun convert(holder: BaseViewHolder, item: SchoolBean) {
        // Any exception while binding is caught and printed, leaving the row bound only as far as
        // it got instead of crashing the list.
        try {
            val llParent = holder.getView<LinearLayout>(R.id.ll_parent)
            val ivAddress = holder.getView<ImageView>(R.id.iv_address)
            val ivLogo = holder.getView<ImageView>(R.id.iv_logo)
            val tvName = holder.getView<TextView>(R.id.tv_name)
            val tvPeriod = holder.getView<TextView>(R.id.tv_period)
            val tvAddress = holder.getView<TextView>(R.id.tv_address)
            val btnSetDefault = holder.getView<Button>(R.id.btn_set_default)
            val btnApplyAdmin = holder.getView<Button>(R.id.btn_apply_admin)

            tvName.text = item.schoolName
            tvPeriod.text = item.period
            val requestOptions =
                RequestOptions().centerCrop().placeholder(R.drawable.img_no_data)
                    .error(R.drawable.img_no_data)
            // A null or empty logo loads the placeholder drawable directly; a logo URL that fails
            // to load falls back to the same drawable through error().
            Glide.with(context)
                .load(if (!TextUtils.isEmpty(item.logo)) item.logo else R.drawable.img_no_data)
                .apply(requestOptions)
                .into(ivLogo)


            if (item.isDefault) {
                llParent.setBackgroundColor(ContextCompat.getColor(context, R.color.teacher_main_color))
                ivAddress.setImageResource(R.drawable.gps_white)
                tvName.setTextColor(ContextCompat.getColor(context, R.color.white))
                tvPeriod.setTextColor(ContextCompat.getColor(context, R.color.white))
                tvAddress.setTextColor(ContextCompat.getColor(context, R.color.white))

                // Disabled so the current default school cannot be selected again.
                btnSetDefault.isEnabled = false
                btnSetDefault.setBackgroundResource(R.drawable.skip_btn_bg_gray)
                btnSetDefault.setTextColor(ContextCompat.getColor(context, R.color.gray_9))
            } else {
                llParent.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                ivAddress.setImageResource(R.drawable.gps_blue)
                tvName.setTextColor(ContextCompat.getColor(context, R.color.gray_3))
                tvPeriod.setTextColor(ContextCompat.getColor(context, R.color.gray_6))
                tvAddress.setTextColor(ContextCompat.getColor(context, R.color.gray_6))

                btnSetDefault.isEnabled = true
                btnSetDefault.setBackgroundResource(R.drawable.skip_btn_bg)
                btnApplyAdmin.setBackgroundResource(R.drawable.selector_skip_btn_two)
                btnSetDefault.setTextColor(ContextCompat.getColor(context, R.color.white))
                btnApplyAdmin.setTextColor(ContextCompat.getColor(context, R.color.white))
            }
            // "2": already admin, "3": application pending, otherwise can apply
            val isManager = item.isManager
            // For example, "2" gives the is_admin text and "3" the admin_applying text, while "1"
            // or any other value gives apply_admin.
            val adminText: String =
                if (isManager == "2") {
                    context.getString(R.string.is_admin)
                } else if (isManager == "3") {
                    context.getString(R.string.admin_applying)
                } else {
                    context.getString(R.string.apply_admin)
                }
            btnApplyAdmin.text = adminText
            // The parts are joined with no separator, so "A" + "B" + "C" + "D" shows as "ABCD".
            tvAddress.text = item.province + item.city + item.county + item.addr
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
