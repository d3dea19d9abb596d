/*
 * Shows one student's profile to a teacher. start() passes the student id in an Intent and init()
 * reads it. initData() then asks HomeViewModel for the student record and for the devices bound to
 * that student. initSubscribe() observes both results and fills the views, sending the parent list
 * to FamilyNumberAdapter and the avatar to Glide.
 */
package com.obvera.teacher.mine

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.teacher.R
import com.obvera.teacher.data.TeacherViewModelFactory
import com.obvera.teacher.home.viewmodel.HomeViewModel
import com.obvera.teacher.network.bean.Parent
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.activity_student_profile_teacher.*

class StudentProfileActivity : BaseActivity() {

    // Created on first use, so initData() and initSubscribe() share one instance and the observers
    // receive the results of the requests initData() starts.
    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(this, TeacherViewModelFactory(this))[HomeViewModel::class.java]
    }

    // Stays empty when the extra is absent. The empty string is still sent to schoolGetStudents,
    // but listBindDevice is skipped.
    private var studentId: String=""


    override fun setLayoutViewId(): Int =R.layout.activity_student_profile_teacher


    // Backing list handed to the adapter. It is cleared before each refill, so a second delivery
    // replaces the parents instead of appending to them.
    private val list = ArrayList<Parent>()
    // Assigned in initView(). The student observer calls setList on it, so it must be set before
    // that result is delivered.
    private lateinit var adapter:FamilyNumberAdapter
    override fun init() {
       // The key must match the one written by start(); studentId is later parsed as an Int, and the
       // device query is skipped when it is not a numeric string.
       studentId=intent.getStringExtra("studentId") ?: ""
    }

    override fun initView() {
        //设置状态栏黑色的字体
        PublicUtils.setAndroidNativeLightStatusBar(this, true)

        //头部标题栏
        baseTitleView.visibility = View.VISIBLE
        titleTv.text=getString(R.string.student_information)
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this,R.color.common_bg))

        rv_family_number.layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )

        adapter = FamilyNumberAdapter()
        rv_family_number.adapter = adapter



    }

    override fun initData() {
       //根据学生id查询学生信息
        homeViewModel.schoolGetStudents(studentId)
       //查询绑定的设备
        studentId.toIntOrNull()?.let { homeViewModel.listBindDevice(1, it) }
    }



    override fun initSubscribe() {
        homeViewModel.schoolGetStudentsResult.observe(this, {
            // A null value ends this callback and leaves the views unchanged. Each field below is
            // written only when non-null, so a missing field keeps whatever the view already
            // shows.
            val result=it?:return@observe
            result.error
            result.success?.apply {

                // A non-null but empty URL still reaches showImg, which swaps it for the default
                // head drawable.
                headUrl?.let {
                   showImg(headUrl)
                }
                name?.let {
                    name_tv.text=name

                }

                gender?.let {
                    // Any code other than "1" or "2" blanks the text; for example, "0" shows an
                    // empty gender.
                    val tagText = when(gender){
                        "1"->getString(R.string.male)
                        "2"->getString(R.string.female)
                        else->""
                    }
                    gender_tv.text=tagText
                }

                birthday?.let {
                    birth_tv.text=birthday
                }

                schoolName?.let {
                    school_tv.text=schoolName
                }

                className?.let {
                    class_tv.text=className
                }

                // A null or empty parent list only hides the family title. The adapter is left as
                // it was in both cases.
                if(parents==null){
                    tv_family_title.visibility=View.GONE

                }else{
                    if(parents.isNotEmpty()){
                        list.clear()
                        list.addAll(parents)
                        adapter.setList(list)
                        tv_family_title.visibility=View.VISIBLE
                    }else{
                        //家长电话
                        tv_family_title.visibility=View.GONE
                    }
                }

            }
        })


        homeViewModel.listBindDeviceResult.observe(this,{
            val result=it?:return@observe
            result.error
            result.success?.apply {
                if(isNotEmpty()){
                    // Each MAC is followed by one space, so devices "A" and "B" give "A B ". An
                    // empty list leaves device_tv unchanged.
                    var macs=""
                    for (item in this){
                        macs="$macs${item.mac} "
                    }
                    device_tv.text=macs
                }
            }
        })

    }


    // Loads the avatar cropped to a circle. A null or empty URL loads default_head directly, and
    // the same drawable is shown while loading and on failure.
    private fun showImg(headUrl:String?) {
        val options = RequestOptions()
            .circleCrop()
            .placeholder(R.drawable.default_head)
            .error(R.drawable.default_head)

        Glide.with(this).load(if(TextUtils.isEmpty(headUrl)) R.drawable.default_head else headUrl)
            .apply(options)
            .into(avatar_img)
    }


    companion object {
        private const val TAG = "StudentProfile"
        /**
         * Writes the id under the "studentId" key that init() reads. A null id makes init() fall
         * back to an empty string.
         */
        fun start(context: Context, studentId: String?) {
            val intent = Intent(context, StudentProfileActivity::class.java)
            intent.putExtra("studentId", studentId)
            context.startActivity(intent)
        }
    }
}
