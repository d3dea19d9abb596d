/*
 * Binds each TestPaperBean to a row that shows its title and a check icon taken from isCheck.
 */
package com.obvera.teacher.home.psychologicaltest

import android.widget.ImageView

import com.obvera.teacher.R
import com.obvera.teacher.network.bean.TestPaperBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class TestPaperAdapter: BaseQuickAdapter<TestPaperBean, BaseViewHolder>(R.layout.adapter_test_paper_item){

    override fun convert(holder: BaseViewHolder, data: TestPaperBean) {
        // A null title is shown as empty text.
        holder.setText(R.id.name_tv, data.title ?: "")
        var  typeImage =holder.getView<ImageView>(R.id.check_img)

        // Both branches set the icon because a reused holder would otherwise keep the previous
        // row's image.
        if(data.isCheck){
            typeImage.setImageResource(R.drawable.check)
        }else{
            typeImage.setImageResource(R.drawable.uncheck)
        }
    }
}
