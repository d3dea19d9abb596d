/*
 * Binds each RoleBean to an identity list row, showing its title and image and choosing the
 * pressed background when isCheck is set.
 */
package com.obvera.customer

import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.obvera.commonui.network.bean.RoleBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class IdentityAdapter : BaseQuickAdapter<RoleBean, BaseViewHolder>(R.layout.adapter_identity_item) {

    /**
     * Both branches set the background because rows are recycled; setting it only when checked
     * would leave a stale pressed look on reused rows.
     */
    override fun convert(holder: BaseViewHolder, item: RoleBean) {
        if (item.isCheck) {
            holder.getView<LinearLayout>(R.id.identity_item_layout).background =
                ContextCompat.getDrawable(context, R.drawable.identity_press_bg)
        } else {
            holder.getView<LinearLayout>(R.id.identity_item_layout).background =
                ContextCompat.getDrawable(context, R.drawable.identity_bg)
        }
        // 内容
        holder.setText(R.id.role_tv, item.title)

        holder.setImageResource(R.id.role_img, item.imgId)
    }
}
