/*
 * Binds each DeviceBean row of a quick-adapter list into one layout that holds three alternative
 * sections: an add-device entry, a smart-device card and an identity-device frame. convert() picks
 * the section from isNull and then deviceType, and shows only that one. It then fills the
 * section's labels, the connect state or the delete icon and image for that bean. Rows are
 * recycled, so every branch sets the visibility of all three sections and resets any text or image
 * it may leave blank. The class also takes the library's LoadMoreModule interface.
 */
package com.obvera.parent.device

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.cardview.widget.CardView

import com.obvera.parent.R
import com.obvera.parent.network.bean.DeviceBean
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class DeviceAdapter: BaseQuickAdapter<DeviceBean, BaseViewHolder>(R.layout.adapter_device, null),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: DeviceBean) {
        // All views are fetched up front because the branches below toggle sections they do not
        // otherwise fill.
        val llAddDevice = holder.getView<LinearLayout>(R.id.ll_add_device)
        val cvSmartDevice = holder.getView<CardView>(R.id.cv_smart_device)
        val flIdentityDevice = holder.getView<FrameLayout>(R.id.fl_identity_device)
        val btnConnect = holder.getView<Button>(R.id.btn_connect)
        val iv_connect = holder.getView<ImageView>(R.id.iv_connect)

        // isNull == 0 marks the add-device entry, which shows only the add layout.
        if(item.isNull == 0){
            llAddDevice.visibility = View.VISIBLE
            cvSmartDevice.visibility = View.GONE
            flIdentityDevice.visibility = View.GONE
        } else {
            // Only deviceType 1 shows the smart-device card. Every other value, including 0, falls
            // to the identity-device section.
            if(item.deviceType == 1){
                llAddDevice.visibility = View.GONE
                cvSmartDevice.visibility = View.VISIBLE
                flIdentityDevice.visibility = View.GONE
                // A null mac is shown as empty text, so the label is overwritten on every bind.
                var mac = ""
                item.mac?.let {
                    mac = it
                }
                var typeName = ""
                // Only typeId 1 gets a type label. Every other typeId shows an empty label.
                if(item.typeId == 1){
                    typeName = "跳绳"
                }

                holder.setText(R.id.tv_device_name,mac)
                    .setText(R.id.tv_device_type,typeName)

                // connectStatus 0 labels the button with the disconnect string and shows
                // iv_connect. Any other value shows the connect string and hides the icon.
                if(item.connectStatus == 0){
                    btnConnect.text = context.getString(R.string.disconnect)
                    iv_connect.visibility = View.VISIBLE
                } else {
                    btnConnect.text = context.getString(R.string.connect)
                    iv_connect.visibility = View.GONE
                }
            } else {
                llAddDevice.visibility = View.GONE
                cvSmartDevice.visibility = View.GONE
                flIdentityDevice.visibility = View.VISIBLE
                var typeName = ""
                var cardNo = ""
                // Type 1 (face recognition) shows an upload status in place of a card number.
                // Types 2 to 4 show the card number, or empty text when it is blank. Other types
                // leave both strings empty and are handled just below.
                when(item.type){
                    1 -> {
                        typeName = context.getString(R.string.face_recognition)
                        // The status depends only on whether image is blank. cardNo is not read
                        // for this type.
                        cardNo = if(item.image.isNullOrBlank()){
                            context.getString(R.string.not_uploaded)
                        } else {
                            context.getString(R.string.uploaded)
                        }
                    }

                    2 -> {
                        typeName = context.getString(R.string.IC_card)
                        cardNo = if(item.cardNo.isNullOrBlank()){
                            ""
                        } else {
                            item.cardNo
                        }
                    }
                    3 -> {
                        typeName = context.getString(R.string.ID_card)
                        cardNo = if(item.cardNo.isNullOrBlank()){
                            ""
                        } else {
                            item.cardNo
                        }
                    }
                    4 -> {
                        typeName = context.getString(R.string.NFC_card)
                        cardNo = if(item.cardNo.isNullOrBlank()){
                            ""
                        } else {
                            item.cardNo
                        }
                    }

                }

                // For type 0 or below, both labels are cleared so a recycled row does not keep
                // the text it was last bound with.
                if(item.type > 0){
                    holder.setText(R.id.tv_identity_device_type,typeName)
                        .setText(R.id.tv_identity_device_name,cardNo)
                } else {
                    holder.setText(R.id.tv_identity_device_type,"")
                        .setText(R.id.tv_identity_device_name,"")
                }

                val deleteIv = holder.getView<ImageView>(R.id.iv_delete)
                // The delete icon shows only for types 2 and up, the card entries. Type 1 and
                // non-positive types hide it.
                if(item.type > 1){
                    deleteIv.visibility = View.VISIBLE
                } else {
                    deleteIv.visibility = View.GONE
                }
                val headView = holder.getView<ImageView>(R.id.iv_identity_device)

                // Any pending load is cleared and the default image is set first so that a recycled
                // row with no image never keeps the previous row's image. Glide replaces it only
                // when an image is given.
                Glide.with(context.applicationContext).clear(headView)
                headView.setImageResource(R.drawable.default_head)
                if (!item.image.isNullOrBlank()) {
                    // The image is cropped to a circle, and the same default head is used as the
                    // placeholder and on a load error, so a failed load looks the same as having
                    // no image.
                    val options: RequestOptions = RequestOptions().circleCrop()
                        .placeholder(R.drawable.default_head)
                        .error(R.drawable.default_head)
                    Glide.with(context).load(item.image )// 图片地址
                        .apply(options)
                        .into(headView) //设置给哪个控件
                }
            }
        }
    }
}
