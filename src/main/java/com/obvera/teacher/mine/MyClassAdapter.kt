/*
 * Binds each class to a single text made of its grade name followed directly by its class name,
 * with a null part shown as empty, so grade "G2" with class null reads "G2".
 */
package com.obvera.teacher.mine

import com.obvera.teacher.R
import com.obvera.teacher.network.bean.MyClassBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MyClassAdapter: BaseQuickAdapter<MyClassBean, BaseViewHolder>(R.layout.adapter_my_class_item) {

    override fun convert(holder: BaseViewHolder, item: MyClassBean) {
        holder.setText(R.id.class_name_tv,(if(item.gradeName != null) item.gradeName else "") + if(item.className != null) item.className else "")
    }
}
