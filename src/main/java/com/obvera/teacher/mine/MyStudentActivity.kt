/*
 * Shows the students of one selected class in a five-column grid. From there the user can switch
 * class, send a WeChat invitation link or open a web page for that class. initData fetches the
 * class list, and its observer copies the result into classList and typeList, brings position back
 * into range and calls getStudentList. getStudentList sets the title and requests the students,
 * and a second observer fills the grid. classList and position are state shared by every click
 * handler. classList stays empty until the first result arrives, which is why each handler checks
 * it first.
 */
package com.obvera.teacher.mine

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obvera.commonui.personal.WebActivity
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.SelectTypeWindow
import com.obvera.commonutils.network.RetrofitHttp
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.obvera.commonutils.utils.WeChatUtils
import com.obvera.teacher.R
import com.obvera.teacher.data.TeacherViewModelFactory
import com.obvera.teacher.mine.viewmodel.MineViewModel
import com.obvera.teacher.network.bean.MyClassBean

/**
 *  学生
 **/

class MyStudentActivity : BaseActivity() {

    private val mineViewModel: MineViewModel by lazy {
        ViewModelProvider(this, TeacherViewModelFactory(this)).get(
            MineViewModel::class.java
        )
    }

    private lateinit var adapter: MyStudentAdapter

    override fun setLayoutViewId(): Int = R.layout.activity_my_student

    /**
     * Index into classList of the selected class. It starts from the "position" extra and is
     * changed by the class picker.
     */
    private var position = 0

    override fun init() {
        // Falls back to the first class when the extra is missing.
        position = intent.getIntExtra("position", 0)
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)

        PublicUtils.setStatusBarView(this, findViewById(R.id.my_student_bar_view))

        findViewById<RecyclerView>(R.id.my_student_list).layoutManager =
            GridLayoutManager(this@MyStudentActivity, 5, RecyclerView.VERTICAL, false)
        adapter = MyStudentAdapter()
        findViewById<RecyclerView>(R.id.my_student_list).adapter = adapter

        // Only the class-list observer clears this spinner; the student-list result does not touch
        // it.
        findViewById<SwipeRefreshLayout>(R.id.my_student_swipe).isRefreshing = true
    }

    /**
     * Only the class list is requested here. The students are reloaded because that list's
     * observer calls getStudentList, so a swipe refreshes both.
     */
    override fun initData() {
        mineViewModel.getMyClassList()
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.back_layout).setOnClickListener {
            finish()
        }

        findViewById<LinearLayout>(R.id.title_layout).setOnClickListener {
            if(classList.isNotEmpty()) {
                // The picker gets typeList and the current index, and its callback receives the
                // chosen index as p1.
                SelectTypeWindow(
                    this, findViewById(R.id.title_layout), typeList, getString(R.string.my_class),
                    { _, p1 ->
                        position = p1
                        // Loads the students of the newly chosen class without fetching the class
                        // list again.
                        getStudentList()
                    },
                    true, position
                )
            }
        }

        findViewById<SwipeRefreshLayout>(R.id.my_student_swipe).setOnRefreshListener {
            initData()
        }
        // This lambda's position is the grid row of the tapped student and shadows the class index
        // field.
        adapter.setOnItemClickListener { _, _, position ->
            val data = adapter.getItem(position)
            StudentProfileActivity.start(this@MyStudentActivity,data.id)
        }

        findViewById<Button>(R.id.btn_invitation).setOnClickListener {
            if(classList.isNotEmpty()){
                // When no nickname is stored under "sp_nickname", nothing is shared.
                val name = SpUtils.getStringSp("sp_nickname")
                if(name != null) {
                    // The content is school, grade and class joined by single spaces, with a null
                    // grade or class becoming empty. For example, school "S", grade null and class
                    // "C1" gives "S  C1". The sign passed on is the nickname followed by
                    // WeChatUtils.getUUID().
                    shareWeb(
                        name,
                        classList[position].schoolName + " " + (classList[position].gradeName ?: "") + " "
                                + (classList[position].className ?: ""),
                        name + WeChatUtils.getUUID()
                    )
                }
            }
        }

        findViewById<ImageView>(R.id.iv_code).setOnClickListener {
            if(classList.isNotEmpty()) {
                // Opens WebActivity for the selected class, passing its ids through toInt()
                // together with its names.
                WebActivity.start(this,
                    type = 22,
                    schoolId = classList[position].schoolId.toInt(),
                    gradeId = classList[position].gradeId.toInt(),
                    classId = classList[position].classId.toInt(),
                    schoolName = classList[position].schoolName,
                    gradeName = classList[position].gradeName,
                    className = classList[position].className
                )
            }
        }
    }

    /**
     * Holds the last successful class list. typeList keeps one label per class at the same index,
     * so an index picked in the popup points to the same class in classList.
     */
    private val classList = ArrayList<MyClassBean>()
    private val typeList = ArrayList<String>()
    private fun getStudentList() {
        if (classList.isNotEmpty()) {
            // The title uses the same grade-plus-class concatenation as MyClassAdapter.
            findViewById<TextView>(R.id.title_tv).text = (if (classList[position].gradeName != null) classList[position].gradeName else "") + (if (classList[position].className != null) classList[position].className else "")
            mineViewModel.getClassStudentList(
                classList[position].schoolId,
                classList[position].classId
            )
        }
    }


    override fun initSubscribe() {
        // The list is replaced on refresh while position is kept when still in range, so the
        // same index stays selected.
        mineViewModel.getMyClassListResult.observe(this) {
            it ?: return@observe
            findViewById<SwipeRefreshLayout>(R.id.my_student_swipe).isRefreshing = false
            val error = it.error
            val success = it.success
            if(success != null){
                classList.clear()
                classList.addAll(success)
                // With 3 classes, a kept position of 4 resets to 0, while a position of 2 stays.
                if (position >= classList.size) position = 0

                typeList.clear()
                // An empty result leaves typeList empty. getStudentList then does nothing, so the
                // grid keeps the students it showed before.
                if(classList.isNotEmpty()){
                    classList.forEach { bean ->
                        val gradeName: String = if (bean.gradeName != null) bean.gradeName else ""
                        val className: String = if (bean.className != null) bean.className else ""
                        typeList.add(gradeName + className)
                    }
                }
                getStudentList()
            }
        }

        // A result without success data leaves the grid unchanged.
        mineViewModel.getClassStudentListResult.observe(this){
            it ?: return@observe
            val error = it.error
            val success = it.success
            if(success != null){
                adapter.setList(success)
            }
        }
    }

    companion object {
        private const val TAG = "MyStudentActivity"

        fun start(context: Context,position:Int) {
            val intent = Intent(context, MyStudentActivity::class.java)
            // The key has to match the one read in init.
            intent.putExtra("position",position)
            context.startActivity(intent)
        }
    }


    /**
     * Reads classList[position]; it is only called after the click handler has checked that
     * classList is not empty.
     */
    private fun shareWeb(name: String, content: String, onlysign: String) {
        val weChatUtils = WeChatUtils(this)
        // The path puts the selected class's ids and names into query parameters and is appended
        // to RetrofitHttp.getWebUrl() below.
        val path = "AIVISIONH5/#/pages/joinClass/joinClass?schoolId="+ classList[position].schoolId +
                "&gradeId="+ classList[position].gradeId +"&classId="+ classList[position].classId +
                "&schoolName="+ classList[position].schoolName +"&gradeName="+ classList[position].gradeName +
                "&className="+ classList[position].className

        // The title is the nickname followed by a fixed invitation phrase. The "老师" suffix is
        // placed in between only when the nickname does not already contain it.
        weChatUtils.shareUrl(
            true,
            onlysign,
            content,
            name + (if(name.contains("老师")) "" else "老师") + "邀请你加入班级",
            R.drawable.app_icon_two,
            RetrofitHttp.getWebUrl() + path
        )
    }
}
