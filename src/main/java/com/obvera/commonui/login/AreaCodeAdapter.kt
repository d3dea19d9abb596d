/*
 * Binds each area entry to a row showing an image looked up by its locale, its name and its
 * dialing code.
 */
package com.obvera.commonui.login

import com.obvera.commonui.R
import com.obvera.commonutils.network.bean.AreaBean
import com.obvera.commonutils.utils.PublicUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class AreaCodeAdapter : BaseQuickAdapter<AreaBean, BaseViewHolder>(R.layout.adapter_area_code) {
    /**
     * A null locale is passed on as an empty string. The name is the Chinese one when the app
     * language is "zh" and the English one otherwise, and the code is shown with a plus prefix.
     */
    override fun convert(holder: BaseViewHolder, item: AreaBean) {
        holder
            .setImageDrawable(R.id.area_image, PublicUtils.getDrawable(context, item.locale ?:""))
            .setText(R.id.area_name, if (PublicUtils.getCurrentLanguage() == "zh") item.zh else item.en)
            .setText(R.id.area_number, "+${item.code}")
    }
}
