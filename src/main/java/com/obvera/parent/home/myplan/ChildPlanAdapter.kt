/*
 * Renders each PlanDetailExerciseBean as a numbered row showing its entry name, its duration and
 * all of its targets joined into one line.
 */
package com.obvera.parent.home.myplan

import com.obvera.parent.R
import com.obvera.parent.network.bean.PlanDetailExerciseBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ChildPlanAdapter:BaseQuickAdapter<PlanDetailExerciseBean, BaseViewHolder>
        (R.layout.adapter_child_plan),LoadMoreModule{

    override fun convert(holder: BaseViewHolder, item: PlanDetailExerciseBean) {
        var objTarget = ""
        // Each target adds name, data and unit, then a space; e.g. (Jump, 20, times) and (Run, 5,
        // km) give "Jump20times Run5km ".
        item.planTargetVoList.forEach {
            objTarget +="${it.name}${it.data}${it.unit} "
        }
        // layoutPosition is zero-based, so the first row shows 1.
        holder.setText(R.id.tv_number,(holder.layoutPosition+1).toString())
                .setText(R.id.tv_name,item.entryName)
                .setText(R.id.tv_time,
                    if (item.durationText.isNullOrBlank()) item.duration.toString()+context.getString(R.string.second)
                    else item.durationText
                )
                .setText(R.id.tv_content,objTarget)
    }

}
