/*
 * Lists locally stored skip history and shares a tapped entry. `init` parses the JSON string under
 * "sp_skip_history_data" into `HistoryDataBean` items, `initView` sets up a vertical
 * `SkipDataAdapter` list, and `initData` hands the items over. Tapping an item posts it as a
 * sticky `SKIP_HISTORY_DATA` event while this screen stays open.
 */
package com.obvera.parent.home.common

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonui.adapter.SkipDataAdapter
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.obvera.parent.R
import com.lannozo.skip.sdk.bean.HistoryDataBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.ArrayList

/**
 * @desc:跳绳历史页面
 **/
class SkipHistoryActivity : BaseActivity() {

    var adapter: SkipDataAdapter? = null
    /**
     * Stays empty when nothing is stored, so the screen shows an empty list.
     */
    var list = ArrayList<HistoryDataBean>()

    companion object {
        private val TAG = SkipHistoryActivity::class.java.simpleName

        fun start(context: Context) {
            val intent = Intent(context, SkipHistoryActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_skip_history
    }

    override fun init() {
        val sp = SpUtils.getStringSp("sp_skip_history_data")
        // A null or blank stored string skips parsing.
        if (null != sp && sp.isNotBlank()) {
            val gson = Gson()
            // The `TypeToken` keeps the generic element type, so Gson builds `HistoryDataBean`
            // objects rather than generic maps.
            val type = object : TypeToken<ArrayList<HistoryDataBean>>() {}.type
            // Reads the preference again rather than reusing `sp`, and replaces the default empty
            // list.
            list = gson.fromJson(SpUtils.getStringSp("sp_skip_history_data"), type)
        }
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getText(R.string.history_data)

        findViewById<RecyclerView>(R.id.rv_data).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = SkipDataAdapter()
        findViewById<RecyclerView>(R.id.rv_data).adapter = adapter
    }

    override fun initData() {
        adapter?.setList(list)
    }

    override fun initListener() {
        adapter?.setOnItemClickListener { _, _, position ->
            val bean = this.adapter?.getItem(position)
            // Posted as a sticky event so that a screen subscribing later still receives the
            // tapped entry.
            BusUtils.postSticky(CommonEvent(CommonEvent.SKIP_HISTORY_DATA, bean))
        }
    }

}
