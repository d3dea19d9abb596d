/*
 * Shows the "mine" tab: a vertical menu list whose header holds the user's avatar and name plus a
 * card with the student's avatar and a horizontal row of student avatars. Each resume asks the two
 * view models for user info and the student list, and the observers in initSubscribe redraw the
 * header from the results. Tapping a student avatar copies that student's fields into the fragment
 * and asks mineViewModel to make it the default. On success those fields are saved to preferences
 * and a MODIFY_PERSONAL_INFO event is posted. The adapter must exist before initHeaderView runs,
 * and the header views must exist before initListener and the observers use them.
 */
package com.obvera.parent.mine

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvera.commonui.activity.SettingActivity
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.network.bean.MenuBean
import com.obvera.commonui.personal.AboutActivity
import com.obvera.commonui.personal.MenuAdapter
import com.obvera.commonui.personal.MyProfileActivity
import com.obvera.commonui.personal.WebActivity
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonutils.base.BaseFragment
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.mine.viewmodel.MineViewModel
import com.obvera.parent.network.bean.StudentBean
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.fragment_mine.*
import kotlinx.android.synthetic.main.mine_header_layout.view.*
import org.greenrobot.eventbus.Subscribe

class MineFragment : BaseFragment() {
    /**
     * Both view models are created lazily on first use, which is the first initData call;
     * context!! throws if the fragment is not attached at that point.
     */
    private val personalViewModel by lazy { ViewModelProvider(this, ViewModelFactory(context!!)).get(PersonalViewModel::class.java) }
    private val mineViewModel by lazy { ViewModelProvider(this, ParentViewModelFactory(context!!)).get(MineViewModel::class.java) }
    /**
     * Icon order must match the title order in initView and the click positions in initListener,
     * because all three are paired by index.
     */
    private val menuArray = intArrayOf(R.drawable.my_scores,
        R.drawable.my_profile,
        R.drawable.student_list,
        R.drawable.health_training,
        R.drawable.health_data_authorization,
        R.drawable.setting,
        R.drawable.about )

    private lateinit var checkAvatarImg: ImageView
    private lateinit var switchImg: ImageView
    private lateinit var nameTv: TextView
    private lateinit var adapter: MenuAdapter
    private lateinit var cardView: CardView
    private lateinit var avatarAdapter: AvatarSwitchAdapter
    private lateinit var dividerView: View
    private lateinit var avatarImg: ImageView
    /**
     * These student fields are set only by the avatar-row click and read only by the
     * setDefaultStudentResult observer; reading one before any click would throw an
     * uninitialized-property exception.
     */
    private lateinit var studentSchoolId: String
    //学生班级名称
    private lateinit var studentClass: String
    //学生姓名
    private lateinit var studentName: String
    //学生年级和班级
    private lateinit var studentGradeAndClass: String
    /**
     * Holds the students shown in the avatar row; it is cleared and refilled on each student-list
     * result.
     */
    private val studentList = ArrayList<StudentBean>()

    override fun setLayoutViewId(): Int {
        return R.layout.fragment_mine
    }

    override fun initView() {
        BusUtils.register(this)
        mine_list.layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
        adapter = MenuAdapter()
        mine_list.adapter = adapter
        // Must follow the adapter assignment, because initHeaderView calls adapter.addHeaderView.
        initHeaderView()
        var textArray = arrayOf(getString(R.string.my_scores)
            ,getString(R.string.my_profile),getString(R.string.student_list),getString(R.string.health_training),getString(R.string.health_data_authorization),getString(R.string.setting),getString(R.string.about))
        // Pairs each icon with the title at the same index, so textArray needs at least as many
        // entries as menuArray.
        for (index in menuArray.indices) {
            adapter.addData(MenuBean(menuArray[index], textArray[index]))
        }
    }

    private fun initHeaderView() {
        val headView = layoutInflater.inflate(R.layout.mine_header_layout, null)
        PublicUtils.setStatusBarView(activity!!, headView.findViewById<View>(R.id.mine_bar_view))
        Glide.with(context!!).load(R.drawable.mine_head_bg).into(headView.bg_img)
        Glide.with(context!!).load(R.drawable.mine_list_bg).into(headView.list_bg_img)
        headView.profile_layout.setOnClickListener {
            MyProfileActivity.start(context!!, 4)
        }
        avatarImg = headView.avatar_img
        nameTv = headView.name_tv
        cardView = headView.list_card
        checkAvatarImg = headView.check_avatar_img
        switchImg = headView.switch_img
        dividerView = headView.divider_view
        // Replaced in initListener by a listener that opens the student list.
        headView.switch_img.setOnClickListener {

        }
        headView.avatar_list.layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
        headView.avatar_list.isNestedScrollingEnabled = false
        avatarAdapter = AvatarSwitchAdapter()
        headView.avatar_list.adapter = avatarAdapter
        adapter.addHeaderView(headView)
    }

    /**
     * Results come back through the observers registered in initSubscribe, not as return values.
     */
    override fun initData() {
        personalViewModel.getUserInfo(false)
        mineViewModel.getStudentList()
    }

    /**
     * Reloads user and student data every time the fragment returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        initData()
    }

    override fun initListener() {
        checkAvatarImg.setOnClickListener {
            // no student selected yet
            if (::selectedBean.isInitialized) {
                context?.let { it1 -> StudentProfileActivity.start(it1, selectedBean) }
            }
        }
        // Positions 0–6 follow the icon and title order built in initView.
        adapter.setOnItemClickListener { _, _, position ->
            when (position) {
                0 -> {
                    //我的成绩
                    WebActivity.start(context!!, type = 17)
                }
                1 -> {
                    //我的资料
                    MyProfileActivity.start(context!!, 3)
                }
                2 -> {
                    //学生名单
                    StudentListActivity.start(context!!)
                }
                3 -> {
                    //科学锻炼 / 健康教育
                    WebActivity.start(context!!, "", "", 10)
                }
                4 -> {
                    //健康数据授权
                    AuthorizationActivity.start(context!!)
                }
                5 -> {
                    //设置
                    SettingActivity.start(context!!)
                }
                6-> {
                    //关于
                    AboutActivity.start(context!!)
                }
            }
        }

        // A student whose status is "2" is ignored here; any other student is recorded and sent to
        // setDefaultStudent.
        avatarAdapter.setOnItemClickListener { _, _, position ->
            val item = avatarAdapter.getItem(position)
            if (item.status == "2"){

            }else{
                studentId = item.id
                studentName = item.name
                studentClass = item.className
                // Joined with no separator, so grade "G3" and class "C2" give "G3C2".
                studentGradeAndClass = item.gradeName + item.className
                studentSchoolId = item.schoolId
                selectedBean = item
                mineViewModel.setDefaultStudent(item.id?:"")
            }
        }

        switchImg.setOnClickListener {
            StudentListActivity.start(context!!)
        }
    }
    private lateinit var studentId: String
    private lateinit var selectedBean: StudentBean
    override fun initSubscribe() {
        // Sets the header avatar and name; errors are ignored.
        personalViewModel.getUserInfoResult.observe(this, Observer { result ->
            result ?: return@Observer
            result.error?.let {
            }
            result.success?.let {
                showImg(it.headUrl,avatarImg,"")
                nameTv.text = it.name?:""
                if (it.list.isNotEmpty()){
                    for (profile in it.list) {
                        // A profile whose port matches the saved "current_identity" overrides the
                        // name; the loop does not break, so the last match wins.
                        if (profile.port == SpUtils.getStringNotSp("current_identity")){
                            nameTv.text = profile.name
                        }
                    }
                }
            }
        })

        mineViewModel.getStudentListResult.observe(this, Observer { result ->
            result ?: return@Observer
            result.error?.let {
            }
            result.success?.let {
                // Cleared first so that repeated resumes do not pile up entries.
                studentList.clear()
                if (it.isNotEmpty()){
                    cardView.visibility = View.VISIBLE
                    dividerView.visibility = View.GONE
                    // With exactly one student, nothing is added to studentList, so the avatar row
                    // is set empty and only the card avatar shows that student.
                    if (it.size == 1){
                        selectedBean = it[0]
                        showImg(it[0].headUrl,checkAvatarImg,it[0].name)
                        switchImg.setImageResource(R.drawable.add_student)
                    }else{
                        switchImg.setImageResource(R.drawable.cutover)
                        for (student in it) {
                            // At most three students are added: the check passes at sizes 0, 1 and
                            // 2. With five students and none of status "2", the first three are
                            // shown. Students of status "2" never enter the row but become
                            // selectedBean; if several exist, the last one wins.
                            if (studentList.size <= 2 && (student.status != "2")){
                                studentList.add(student)
                            }
                            if (student.status == "2"){
                                selectedBean = student
                                showImg(student.headUrl, checkAvatarImg, student.name)
                            }
                        }
                    }
                    avatarAdapter.setList(studentList)
                }else{
                    // With no students, the avatar falls back to the default image, the row is
                    // emptied and the card is hidden.
                    showImg("",checkAvatarImg,"")
                    avatarAdapter.setList(studentList)
                    cardView.visibility = View.GONE
                    dividerView.visibility = View.VISIBLE
                }
            }
        })

        mineViewModel.setDefaultStudentResult.observe(this, Observer { result ->
            result ?: return@Observer
            result.error?.let {
                Kit.showErrorToast(it)
            }
            result.success?.let { msg ->
                Kit.showSuccessToast(msg)
                // toInt requires studentId to be a decimal integer string, or it throws
                // NumberFormatException; the values saved here are the ones captured by the last
                // avatar-row click.
                SpUtils.putSp("sp_default_student_id", studentId.toInt())
                SpUtils.putSp("sp_default_student_name", studentName)
                SpUtils.putSp("sp_default_student_grade_and_class", studentGradeAndClass)
                SpUtils.putSp("sp_default_student_class", studentClass)
                SpUtils.putSp("sp_default_student_school_id", studentSchoolId)
                // Because this fragment is subscribed to CommonEvent, refreshData can react to
                // this event by calling initData again.
                BusUtils.post(CommonEvent(CommonEvent.MODIFY_PERSONAL_INFO, null))
            }
        })

    }

    /**
     * A null or empty URL loads the default_head drawable, and any image is circle-cropped. A
     * non-blank name is written to tv_student_name through requireView, which throws if the
     * fragment has no view. A blank name leaves the previous text in place.
     */
    private fun showImg(headUrl: String?, img: ImageView, studentName: String?){
        val options = RequestOptions().circleCrop().placeholder(R.drawable.default_head)
            .error(R.drawable.default_head)
        Glide.with(this)
            .load(if (TextUtils.isEmpty(headUrl)) R.drawable.default_head else headUrl)
            .apply(options)
            .into(img)
        if (!studentName.isNullOrBlank()){
            requireView().findViewById<TextView>(R.id.tv_student_name).text = studentName
        }
    }

    /**
     * As a sticky subscriber, it also receives the most recent sticky CommonEvent when registering
     * in initView.
     */
    @Subscribe(sticky = true)
    fun refreshData(event: CommonEvent){
        when(event.type){
            CommonEvent.MODIFY_PERSONAL_INFO -> {
                initData()
            }
            CommonEvent.SKIP_STUDENT_LIST -> {
                StudentListActivity.start(context!!)
            }
        }
    }


    /**
     * Pairs with BusUtils.register in initView, so events stop arriving only once the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        BusUtils.unregister(this)
    }
    companion object {
        private const val TAG = "MineFragment"
    }
}
