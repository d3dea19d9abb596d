/*
 * Binds each TestTypeBean into the same row layout as the test papers, showing its label, a check
 * icon from isCheck, and look_tv only for types other than 1.
 */
package com.obvera.teacher.home.psychologicaltest

import android.widget.ImageView

import com.obvera.teacher.R
import com.obvera.teacher.network.bean.TestTypeBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class TestTypeAdapter: BaseQuickAdapter<TestTypeBean, BaseViewHolder>(R.layout.adapter_test_paper_item){

    override fun convert(holder: BaseViewHolder, data: TestTypeBean) {
        // A null label is shown as empty text.
        holder.setText(R.id.name_tv, data.label ?: "")
        var  typeImage =holder.getView<ImageView>(R.id.check_img)

        // Both branches set the icon because reused holders keep the image of the last row they
        // showed.
        if(data.isCheck){
            typeImage.setImageResource(R.drawable.check)
        }else{
            typeImage.setImageResource(R.drawable.uncheck)
        }

        // Both branches set visibility for the same reason: type 1 makes look_tv gone, and any
        // other type, including a null one, makes it visible.
        if(data.type==1){
            holder.setGone(R.id.look_tv,true)
        }else{
            holder.setVisible(R.id.look_tv,true)
        }
    }
}
