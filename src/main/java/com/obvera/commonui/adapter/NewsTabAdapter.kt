package com.obvera.commonui.adapter

import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.obvera.commonui.R
import com.obvera.commonui.network.bean.AdvertiseBean
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class NewsTabAdapter:
BaseQuickAdapter<AdvertiseBean,BaseViewHolder>(R.layout.adapter_news_tab_item,null),LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: AdvertiseBean) {
        val newsImg = holder.getView<ImageView>(R.id.news_img)
        val options = RequestOptions()
        // The launcher icon shows while the cover loads and if the load fails.
        options.placeholder(R.drawable.ic_launcher)
        options.error(R.drawable.ic_launcher)
        Glide.with(context).load(if(TextUtils.isEmpty(item.cover))
            R.drawable.ic_launcher else item.cover).apply(options).into(newsImg)
        holder.setText(R.id.news_title_tv,item.title?:"")
            .setText(R.id.news_name_tv,item.userName?:"")
            .setText(R.id.news_read_tv,String.format(context.getString(R.string.read),item.browseNumber?:"0"))

        val imageView = holder.getView<ImageView>(R.id.news_avatar_img)
        // The avatar is cropped to a circle. The default head is used as placeholder, on error and
        // for an empty URL.
        val avatorOptions = RequestOptions().circleCrop()
        avatorOptions.placeholder(R.drawable.default_head)
        avatorOptions.error(R.drawable.default_head)
        Glide.with(context).load(if(TextUtils.isEmpty(item.headUrl))
            R.drawable.default_head else item.headUrl).apply(avatorOptions).into(imageView)
        val newsTimeTv=holder.getView<TextView>(R.id.news_time_tv)
        // createDate must look like "yyyy-MM-dd HH:mm:ss".
        dateDiff(item.createDate,newsTimeTv)
    }

    /**
     *  传入的时间格式必须类似于 2016-05-26 11:31:03  这样的格式.
     */
    fun dateDiff(startTime: String?,textView: TextView) {
        // The time is parsed in the device's default time zone.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // 获得两个时间的毫秒时间差异
        try {
            val time =
                format.parse(startTime ?: "").time
            val diff =
                Date().time - time
            // Splits the elapsed milliseconds into whole days, then the remaining hours, minutes
            // and seconds. For example, 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second.
            val day = diff / (24 * 60 * 60 * 1000)
            val hour = (diff / (60 * 60 * 1000) - day * 24)
            val min = ((diff / (60 * 1000) - day * 24 * 60
                    - hour * 60))
            val s = (diff / 1000
                    - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60)
            println("时间相差：" + day + "天" + hour + "小时" + min + "分钟"
                    + s + "秒。")
            // A year counts as 360 days and a month as 30. So 400 days shows 1年前, 45 days shows
            // 1月前, and anything under a minute shows 刚刚.
            if (day>=360){
                textView.setText("${(day/360)}年前")
            }else if (day>=30){
                textView.setText("${(day/30)}月前")
            }else if (day>=1){
                textView.setText("${day}天前")
            }else if (hour>=1){
                textView.setText("${hour}小时前")
            }else if (min>=1){
                textView.setText("${min}分钟前")
            }else{
                textView.setText("刚刚")
            }

        } catch (e: ParseException) {
            // On a parse failure the text view is left unchanged.
            e.printStackTrace()
        }
    }
}
