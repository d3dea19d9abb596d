/*
 * Binds each PlanBean to a row of adapter_my_plan. The status picks the action button's label and
 * whether tv_bin shows. Text fields fall back to empty strings, and two progress bars are sized
 * from finishDay and currentDay as fractions of allDay. The completion button stays in the layout
 * only while the current time is at or before endDate.
 */
package com.obvera.parent.home.myplan

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.obvera.commonutils.utils.CalendarUtils
import com.obvera.parent.R
import com.obvera.parent.network.bean.PlanBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.math.BigDecimal

/**
 * Implementing LoadMoreModule adds the library's load-more support to this adapter, and each
 * visible row is bound through convert.
 */
class MyPlanAdapter: BaseQuickAdapter<PlanBean, BaseViewHolder>(R.layout.adapter_my_plan), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: PlanBean) {
        // Only status 0 makes tv_bin visible; statuses other than 0, 1 and 2 clear the button
        // text.
        holder.setVisible(R.id.tv_bin,item.status == 0)
        when(item.status){
            0-> {
                holder.setText(R.id.tv_button,context.getString(R.string.edit))
                holder.setVisible(R.id.tv_bin,true)
            }
            1-> holder.setText(R.id.tv_button,context.getString(R.string.input_data))
            2-> holder.setText(R.id.tv_button,context.getString(R.string.completion_status))
            else-> holder.setText(R.id.tv_button,"")
        }

        holder.setText(R.id.tv_type,item.categoryTitle?:"")
        holder.setText(R.id.tv_name,item.name?:"")
        holder.setText(R.id.tv_project,item.motionName?:"")
        holder.setText(R.id.tv_start,item.startDate?:"")
        holder.setText(R.id.tv_end,item.endDate?:"")
        holder.setText(R.id.tv_create,item.createDate?:"")
        // Only the total gets a unit suffix from R.string.date, so allDay 10 shows as 10 followed
        // by that string, while the current and finished days show as bare numbers.
        holder.setText(R.id.tv_all_time,item.allDay.toString()+context.getString(R.string.date))
        holder.setText(R.id.tv_now,item.currentDay.toString())
        holder.setText(R.id.tv_completed,item.finishDay.toString()?:"")

        val llProgressParent:LinearLayout = holder.getView(R.id.ll_progress_parent)
        val llProgressChildGreen:LinearLayout = holder.getView(R.id.ll_progress_child_green)
        val llProgressChildYellow:LinearLayout = holder.getView(R.id.ll_progress_child_yellow)
        val llGreen:LinearLayout = holder.getView(R.id.ll_green)
        val llYellow:LinearLayout = holder.getView(R.id.ll_yellow)
        // These params objects are read before post and changed inside it; assigning them back to
        // the views is what applies the new widths.
        val layoutParamsGreen = llProgressChildGreen.layoutParams
        val layoutParamsYellow = llProgressChildYellow.layoutParams
        // Bar widths are the parent width times a ratio rounded to 2 places, e.g. parent 500 px,
        // finishDay 3, allDay 10 gives 0.30 and 150 px. Widths are computed once the parent is laid
        // out, and allDay 0 gives a ratio of 0.
        llProgressParent.post {
            val greenWidth = (llProgressParent.width*divide(item.finishDay, item.allDay,2)).toInt()
            val yellowWidth = (llProgressParent.width*divide(item.currentDay, item.allDay,2)).toInt()
            layoutParamsGreen.width = greenWidth
            layoutParamsYellow.width = yellowWidth
            llProgressChildGreen.layoutParams = layoutParamsGreen
            llProgressChildYellow.layoutParams = layoutParamsYellow
            // ll_green gets a left padding so its content sits near the end of the green bar: a
            // 150 px bar gets 110 px, and a bar of 40 px or less gets none.
            if(greenWidth>40){
                //设置边距
                llGreen.setPadding(greenWidth - 40, 0, 0, 0)
            } else {
                llGreen.setPadding(0, 0, 0, 0)
            }
            // The yellow label follows the same rule with a 70 px offset, so a 200 px bar gets 130
            // px and a bar of 70 px or less gets none.
            if(yellowWidth>70){
                //设置边距
                llYellow.setPadding(yellowWidth - 70, 0, 0, 0)
            } else {
                llYellow.setPadding(0, 0, 0, 0)
            }
        }
        // endDate is parsed with the pattern yyyy-MM-dd and compared in milliseconds. Once the
        // current time is past that value, the button is set gone and takes no space, rather than
        // being only hidden.
        if (System.currentTimeMillis() <= CalendarUtils.date2ms(item.endDate,"yyyy-MM-dd")){
            holder.setVisible(R.id.tv_button_completion,true)
        } else{
            holder.setGone(R.id.tv_button_completion,true)

        }
    }

    /**
     * 提供(相对)精确的除法运算。当发生除不尽的情况时，由scale参数指
     * 定精度，以后的数字四舍五入。
     * @param valueOne 被除数
     * @param valueTwo 除数
     * @param scale 表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    private fun divide(valueOne: Int, valueTwo: Int, scale:Int):Double {
        require(scale >= 0) { "The scale must be a positive integer or zero" }
        if (valueTwo == 0) return 0.0
        val b1 = BigDecimal(valueOne.toDouble().toString())
        val b2 = BigDecimal(valueTwo.toDouble().toString())
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).toDouble()
    }

    //修改View之间的间距
    private fun setMargins(v:View, l:Int, t:Int, r:Int, b:Int) {
        val p = v.layoutParams
        if (p is ViewGroup.MarginLayoutParams) {
            p.setMargins(l, t, r, b)
            v.requestLayout()
        }
    }


}
