/*
 * Lets the user pick exactly one standard for a school from a list loaded through HomeViewModel,
 * and posts the chosen bean on the event bus. init reads the school id and the earlier choice from
 * the intent, and initView builds a list adapter that draws each row's check mark from its bean's
 * isCheck flag. initData asks the view model for the list, and the observer in initSubscribe fills
 * the adapter, pre-checking the row whose name equals the earlier choice. Row taps and the
 * observer both update currentCheckPosition and the isCheck flags, and the confirm button reads
 * them together before closing the screen.
 */
package com.obvera.teacher.home.exam

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.teacher.R
import com.obvera.teacher.data.TeacherViewModelFactory
import com.obvera.teacher.event.TeacherEvent
import com.obvera.teacher.home.viewmodel.HomeViewModel
import com.obvera.teacher.network.bean.StandardBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.android.synthetic.main.activity_test_type.*

class SelectStandardActivity : BaseActivity() {

    companion object {
        /**
         * schoolId is stored under the "schoolId" extra. value is the standard name chosen
         * earlier, and the row whose name matches it is shown pre-checked.
         */
        fun start(context: Context, schoolId: String, value: String?) {
            val intent = Intent(context, SelectStandardActivity::class.java)
            intent.putExtra("schoolId", schoolId)
            intent.putExtra("value", value)
            context.startActivity(intent)
        }
    }

    // Assigned in initView; as a lateinit it must be set before the listeners or the observer read
    // it, or access throws.
    private lateinit var adapter: BaseQuickAdapter<StandardBean, BaseViewHolder>

    private var schoolId = ""
    private var value = ""

    // Reused buffer: it is cleared and refilled on every non-empty result, then handed to the
    // adapter.
    private val standardList = arrayListOf<StandardBean>()

    // Built lazily on first access, from either initData or initSubscribe, so both share one
    // instance.
    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(
            this, TeacherViewModelFactory(this)
        ).get(HomeViewModel::class.java)
    }

    // Index into adapter.data of the checked row; -1 means nothing has been checked yet.
    private var currentCheckPosition = -1

    override fun setLayoutViewId(): Int {
        return R.layout.activity_test_type
    }

    override fun init() {
        schoolId = intent.getStringExtra("schoolId")
        value = intent.getStringExtra("value") ?: ""
    }

    override fun initView() {

        PublicUtils.setAndroidNativeLightStatusBar(this,true)

        baseTitleView.visibility = View.VISIBLE
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this,R.color.common_bg))
        titleTv.text = getString(R.string.e_standard)

        test_type_list.layoutManager = LinearLayoutManager(this)

        // convert sets the image only from item.isCheck, so changing a flag shows up only after
        // the adapter is notified.
        adapter = object : BaseQuickAdapter<StandardBean, BaseViewHolder>(R.layout.adapter_physical_fitness_item){

            override fun convert(holder: BaseViewHolder, item: StandardBean) {

                holder.setText(R.id.name_tv,item.name)

                val checkImg = holder.getView<ImageView>(R.id.check_img)

                checkImg.run {
                    if (item.isCheck)
                        setImageResource(R.drawable.check)
                    else
                        setImageResource(R.drawable.uncheck)
                }
            }
        }

        test_type_list.adapter = adapter
    }

    override fun initData() {

        homeViewModel.getStandardList(schoolId)
    }

    override fun initListener() {

        btn_confirm.setOnClickListener {
            // The check scans the flags, but the row posted is read at currentCheckPosition. For
            // example, with earlier value "B" and list [A, B, C], the observer checks index 1, and
            // confirm posts B.
            if (!isCheckData())
                Kit.showErrorToast(R.string.please_select_an_stardard)
            else{
                val getData = adapter.data[currentCheckPosition]
                BusUtils.post(TeacherEvent(TeacherEvent.SELECT_EXAM_STANDARD,getData))
                finish()
            }
        }

        adapter.setOnItemClickListener { _, _, position ->

            currentCheckPosition = position

            // Clearing every other flag keeps at most one row checked. Tapping index 2 of three
            // rows gives false, false, true.
            for (index in adapter.data.indices){
                adapter.data[index].isCheck = index == position
            }

            // The whole list is redrawn because both the old and the new checked rows change.
            adapter.notifyDataSetChanged()
        }
    }

    override fun initSubscribe() {

        homeViewModel.getStandardListResult.observe(this, Observer {

            if (it == null)
                return@Observer

            if (it.success != null){
                val result = it.success
                // A null or empty list leaves the previous rows and selection untouched.
                if (result != null && result.isNotEmpty()){
                    standardList.clear()

                    for ((index,item ) in result.withIndex()){
                        // value is never null here because init falls back to "", and each item's
                        // flag is reset from the match.
                        item.isCheck = TextUtils.equals(value,item.name)

                        if (item.isCheck)
                            currentCheckPosition = index

                        standardList.add(item)
                    }

                    adapter.setList(standardList)
                }
            }
        })
    }

    // Returns true as soon as any row is checked, and false for an empty list.
    private fun isCheckData() : Boolean{

        for(item in adapter.data){
            if (item.isCheck)
                return true
        }
        return false
    }
}
