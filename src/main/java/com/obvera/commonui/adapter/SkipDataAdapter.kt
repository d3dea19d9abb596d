package com.obvera.commonui.adapter

import com.obvera.commonui.R
import com.obvera.commonutils.utils.CalendarUtils
import com.lannozo.skip.sdk.bean.HistoryDataBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SkipDataAdapter:
    BaseQuickAdapter<HistoryDataBean,BaseViewHolder>(R.layout.adapter_skip_history,null) {
    override fun convert(holder: BaseViewHolder, item: HistoryDataBean) {
        // Duration is shown as minutes then seconds, each followed by its unit string.
        holder.setText(R.id.tv_heart_rate,context.getString(R.string.heart_rate)+":"+item.heartRate)
            .setText(R.id.tv_number,context.getString(R.string.number)+":"+item.number)
            .setText(R.id.tv_long,context.getString(R.string.duration)+":"+item.minute+context.getString(R.string.minute)+item.second+context.getString(R.string.second))
            .setText(R.id.tv_date,"${CalendarUtils.s2dateSecond("yyyy-MM-dd HH:mm:ss",item.time)}")
            .setText(R.id.tv_mode,context.getString(R.string.mode)+":"+getModeMsg(item.mode))
    }
    /**
     * Mode 1 shows 倒计时 and mode 2 shows 倒计数. Every other value, including 0 and negatives, shows
     * 自由跳.
     */
    private fun getModeMsg(type: Int): String {
        return when (type) {
            1 -> "倒计时"
            2 -> "倒计数"
            else -> "自由跳"
        }
    }
}
