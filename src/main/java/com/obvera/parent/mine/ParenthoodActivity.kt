/*
 * Lets the user pick one relationship from a fixed list and returns the choice to the screen that
 * opened it. start launches it for a result with the current name, and init stores that name.
 * initData ticks the matching row, and each item click moves the tick and overwrites the name. The
 * confirm button returns the name as RESULT_OK, or shows an error toast when no name is held.
 */
package com.obvera.parent.mine

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.network.bean.DropDownBean
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.parent.R

class ParenthoodActivity : BaseActivity() {
    /**
     * Holds the current choice. An empty value means nothing is chosen yet, and confirm rejects
     * it.
     */
    private var name = ""
    private lateinit var adapter: ParenthoodAdapter

    override fun setLayoutViewId(): Int {
        return R.layout.activity_parenthood
    }

    override fun init() {
        // A missing extra becomes an empty string, so no row starts ticked.
        name = intent.getStringExtra("name")?: ""
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.parenthood)
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this, R.color.common_bg))

        findViewById<RecyclerView>(R.id.parenthood_list).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = ParenthoodAdapter()
        findViewById<RecyclerView>(R.id.parenthood_list).adapter = adapter
    }

    /**
     * Reads adapter, which is only assigned in initView; reading the lateinit before that
     * assignment throws.
     */
    override fun initData() {
        val list = mutableListOf<DropDownBean>()
        list.add(DropDownBean(getString(R.string.father)))
        list.add(DropDownBean(getString(R.string.mother)))
        list.add(DropDownBean(getString(R.string.grandfather)))
        list.add(DropDownBean(getString(R.string.grandmother)))
        list.add(DropDownBean(getString(R.string.grandpa)))
        list.add(DropDownBean(getString(R.string.maternal)))
        // Ticks only an option whose title equals the passed name exactly. An unmatched name
        // leaves every row unticked, but confirm still returns that name.
        list.forEach { it.isCheck = name == it.title }
        adapter.setList(list)
    }

    override fun initListener() {
        adapter.setOnItemClickListener { _, _, position ->
            name = adapter.getItem(position).title
            // Keeps a single selection: tapping position 2 leaves only index 2 checked, and then
            // the whole list is redrawn.
            for (i in 0 until adapter.data.size) {
                adapter.data[i].isCheck = i == position
            }
            adapter.notifyDataSetChanged()
        }

        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            if (!TextUtils.isEmpty(name)) {
                val intent = Intent()
                intent.putExtra("name", name)
                setResult(RESULT_OK, intent)
                finish()
            }else {
                Kit.showErrorToast(R.string.please_select_parenthood)
            }
        }
    }

    override fun initSubscribe() {

    }

    companion object {
        private const val TAG = "ParenthoodActivity"

        /**
         * Because the screen starts for a result, the caller's result handler gets requestCode
         * plus a "name" extra on confirm. Leaving with back gives the default cancelled result.
         */
        fun start(context: Activity, requestCode: Int, name: String?) {
            val intent = Intent(context, ParenthoodActivity::class.java)
            intent.putExtra("name", name)
            context.startActivityForResult(intent, requestCode)
        }
    }
}
