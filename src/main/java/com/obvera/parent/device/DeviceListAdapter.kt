/*
 * Binds each scanned SearchResultBean to an adapter_list_device row showing its name and address.
 * DeviceListActivity supplies the deduplicated scan list and reads tapped items back by position.
 */
package com.obvera.parent.device

import com.obvera.parent.R
import com.lannozo.skip.sdk.bean.SearchResultBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class DeviceListAdapter : BaseQuickAdapter<SearchResultBean, BaseViewHolder>(R.layout.adapter_list_device), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: SearchResultBean) {
        holder.setText(R.id.tv_device_name, item.name)
            .setText(R.id.tv_device_address, item.address)
    }
}
