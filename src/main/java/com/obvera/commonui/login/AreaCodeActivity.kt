/*
 * Lets the user pick a country or region from a list loaded from a bundled JSON asset, and returns
 * the chosen entry to the caller as an activity result. The adapter is created in initView and
 * used by both initData and initListener, so initView has to run before them.
 */
package com.obvera.commonui.login

import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvera.commonui.R
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.network.bean.AreaBean
import com.obvera.commonutils.utils.PublicUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.json.JSONArray
import org.json.JSONException

/**
 * @Description: 国家地区选择页面
 */
class AreaCodeActivity : BaseActivity() {
    private lateinit var adapter: AreaCodeAdapter

    companion object {
        private const val TAG = "AreaCodeActivity"
        /**
         * Uses startActivityForResult, so the caller receives the choice in onActivityResult under
         * requestCode.
         */
        fun start(context: Activity, requestCode: Int) {
            val intent = Intent(context, AreaCodeActivity::class.java)
            context.startActivityForResult(intent, requestCode)
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_area_code
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, dark = true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.countries_and_regions)
        findViewById<RecyclerView>(R.id.area_list).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = AreaCodeAdapter()
        findViewById<RecyclerView>(R.id.area_list).adapter = adapter
    }

    override fun initData() {
        var jsonArray: JSONArray? = null
        try {
            // Building a JSONArray throws JSONException on malformed text, and the catch below
            // then leaves the list empty. Otherwise the array is turned back into a string and
            // Gson maps it to AreaBean objects.
            jsonArray = JSONArray(PublicUtils.getAssetsJSON("code.json", this))
            val gson = Gson()
            val listType = object : TypeToken<List<AreaBean>>() {}.type
            val areaList = gson.fromJson<List<AreaBean>>(jsonArray.toString(), listType)
            adapter.setList(areaList)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun initListener() {
        // Returns the tapped AreaBean under the "data" extra with RESULT_OK and closes the screen.
        adapter.setOnItemClickListener { _, _, position ->
            val data = adapter.getItem(position)
            val intent = Intent()
            intent.putExtra("data",data)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

}
