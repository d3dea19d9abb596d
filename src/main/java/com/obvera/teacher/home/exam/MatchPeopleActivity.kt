/*
 * Shows the students entered in an exam as a three-column grid. The teacher can remove entries or
 * add more, and tapping the menu button sends the final list out on the event bus. The list
 * arrives through the intent from start(). If that list is empty and an exam id is given, initData
 * asks HomeViewModel for the exam's students, and the observer in initSubscribe fills the grid.
 * studentList is the one working copy: removals, the view model result and incoming
 * SELECT_MATCH_STUDENTS events all rewrite it, and then the adapter and the total-participants
 * label are refreshed from it.
 */
package com.obvera.teacher.home.exam

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.view.FullyGridLayoutManager
import com.obvera.teacher.R
import com.obvera.teacher.data.TeacherViewModelFactory
import com.obvera.teacher.event.TeacherEvent
import com.obvera.teacher.home.viewmodel.HomeViewModel
import com.obvera.teacher.network.bean.StudentVo
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_match_people.*
import org.greenrobot.eventbus.Subscribe

class MatchPeopleActivity: BaseActivity() {

    private val homeViewModel: HomeViewModel  by lazy {
        ViewModelProvider(
            this@MatchPeopleActivity,
            TeacherViewModelFactory(this)
        ).get(HomeViewModel::class.java)
    }

    /**
     * Working list that the grid, the count label and the confirm event all read; it is changed in
     * place and never reassigned.
     */
    private var studentList = ArrayList<StudentVo>()
    private var examId: String? = null

    // 参赛学生列表
    private lateinit var adapter: BaseQuickAdapter<StudentVo, BaseViewHolder>

    companion object {
        // The list travels as a Serializable extra that init() casts back, so both extras must be
        // set through this method.
        fun start(context: Context, examId:String, studentList: ArrayList<StudentVo>) {
            val starter = Intent(context, MatchPeopleActivity::class.java).apply {
                putExtra("examId", examId)
                putExtra("studentList", studentList)
            }
            context.startActivity(starter)
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_match_people
    }


    override fun init() {
        examId = intent.getStringExtra("examId")
        // The cast throws if the extra is missing; an empty list is allowed and makes initData
        // request the students from homeViewModel.
        studentList.addAll(intent.getSerializableExtra("studentList") as ArrayList<StudentVo>)
        Log.e("veb", "studentList:${studentList.size}")
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this@MatchPeopleActivity, R.color.common_bg))
        titleTv.text = getString(R.string.e_joiner)
        menuTv.visibility = View.VISIBLE

        val options: RequestOptions =
            RequestOptions()
                .circleCrop()
                .placeholder(R.drawable.default_head)
                .error(R.drawable.default_head)

        this.add_test_list.layoutManager = FullyGridLayoutManager(this, 3)
        adapter = object :
            BaseQuickAdapter<StudentVo, BaseViewHolder>(R.layout.adapter_match_student_item) {
            override fun convert(holder: BaseViewHolder, item: StudentVo) {
                // Shows the student number and then the name, so number "12" and name "Lee" give
                // "12 Lee"; with no number the text starts with a single space.
                holder.setText(R.id.tv_name, "${if(!TextUtils.isEmpty(item.studentNumber)) item.studentNumber else ""} ${item.studentName}")
                holder.setText(R.id.tv_grade, "${item.gradeName} ${item.className}")
                // Any gender value other than 1 shows the female icon.
                if(item.gender == 1){
                    holder.setImageResource(R.id.iv_gender, R.drawable.icon_man)
                }else{
                    holder.setImageResource(R.id.iv_gender, R.drawable.icon_female)
                }
                // An empty headUrl loads the default head drawable instead; options crop to a
                // circle and show the same drawable while loading and on error.
                Glide.with(context).load(if(!TextUtils.isEmpty(item.headUrl)) item.headUrl else R.drawable.default_head).apply(options).into(holder.getView<ImageView>(R.id.iv_ava))

            }
        }
        add_test_list.adapter = adapter
        adapter.addChildClickViewIds(R.id.iv_cancel)
        // Tapping iv_cancel removes the row at that position from the adapter's data and from
        // studentList, so the list later posted by the menu button no longer holds that student.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            adapter.data.removeAt(position)
            adapter.notifyDataSetChanged()
            studentList.removeAt(position)
            tv_num.text = "参赛总人数：${studentList.size} 人"
        }

        tv_num.text = "参赛总人数：${studentList.size} 人"
        adapter.setList(studentList)
    }

    override fun initData() {
        // Fetches only when the intent supplied no students, so a list passed in by the caller is
        // not replaced by this request.
        if(!TextUtils.isEmpty(examId) && studentList.size <= 0){
            homeViewModel.getMyMatchStudents(examId ?: "")
        }
    }

    override fun initListener() {
        tv_add.setOnClickListener {
            // Passes an empty exam id and the current selection to AddMatchPeopleActivity.
            AddMatchPeopleActivity.start(this, "", studentList)
        }
        menuTv.setOnClickListener {
            // Hands the current list to every SELECT_MATCH_STUDENTS subscriber, then closes this
            // screen.
            BusUtils.post(TeacherEvent(TeacherEvent.SELECT_MATCH_STUDENTS, studentList))
            finish()
        }
    }

    override fun initSubscribe() {
        homeViewModel.getMyMatchStudentsResult.observe(this, Observer { result->
            val homeSearchList = result ?: return@Observer

            homeSearchList.success?.apply {
                // A null or empty success list leaves the current list and count untouched.
                if(this.isNotEmpty()){
                    studentList.clear()
                    studentList.addAll(this)
                    adapter.setList(studentList)

                    tv_num.text = "参赛总人数：${studentList.size} 人"
                }
            }
        })
    }

    @Subscribe
    public fun refreshData(event: TeacherEvent) {
        when (event.type) {
            TeacherEvent.SELECT_MATCH_STUDENTS -> {
                // Replaces the whole selection with the event's list; the event object must be an
                // ArrayList<StudentVo>, or the cast throws.
                val list = event.`object` as ArrayList<StudentVo>
                studentList.clear()
                studentList.addAll(list)
                Log.e("veb", "refreshData:SELECT_MATCH_STUDENTS:${Gson().toJson(studentList)}")
                adapter.setList(studentList)
                tv_num.text = "参赛总人数：${studentList.size} 人"
            }
        }
    }
}
