/*
 * Builds the teacher's personal screen as one RecyclerView: a header with avatar, name and points,
 * then five menu rows. initView sets up the adapter, inflates the header and fills the menu rows.
 * initData asks two ViewModels for user info, points and teacher info. It runs on every onResume
 * and when a profile-change event arrives. The observers in initSubscribe write those results into
 * the header views. Those header views are lateinit, so initHeaderView must assign them before
 * initListener or any observer touches them.
 */
package com.obvera.teacher.mine

import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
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
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.obvera.teacher.R
import com.obvera.teacher.data.TeacherViewModelFactory
import com.obvera.teacher.mine.viewmodel.MineViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.fragment_teacher_mine.*
import org.greenrobot.eventbus.Subscribe

class MineFragment : BaseFragment() {
    /**
     * Lazily created and scoped to this fragment. Because of context!!, the first access must
     * happen while the fragment is attached.
     */
    private val personalViewModel: PersonalViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(context!!)
        ).get(PersonalViewModel::class.java)
    }
    private val mineViewModel: MineViewModel by lazy {
        ViewModelProvider(
            this,
            TeacherViewModelFactory(context!!)
        ).get(MineViewModel::class.java)
    }

    /**
     * Icons are paired by index with the titles built in initView. Their order also fixes which
     * screen each click position in initListener opens.
     */
    private val menuArray = intArrayOf(
        R.drawable.img_school_list,
        R.drawable.my_class,
        R.drawable.my_student,
        R.drawable.menu_set_up,
        R.drawable.about
    )
    private lateinit var adapter: MenuAdapter
    private lateinit var avatarImg: ImageView
    private lateinit var nameTv: TextView
    private lateinit var scoresTv: TextView

    override fun setLayoutViewId(): Int {
        return R.layout.fragment_teacher_mine
    }

    override fun initView() {
        BusUtils.register(this)
        teacher_mine_list.layoutManager = LinearLayoutManager(context)
        adapter = MenuAdapter()
        teacher_mine_list.adapter = adapter
        initHeaderView()

        // Must list titles in the same order as menuArray and be at least as long, because the
        // loop below reads strings by menuArray's indices.
        val strings = arrayOf(
            getString(R.string.school_list),
            getString(R.string.my_class),
            getString(R.string.my_student),
            getString(R.string.setting),
            getString(R.string.about)

        )

        // Row i gets icon i and title i; for example, index 3 becomes the setting row.
        for (index in menuArray.indices) {
            adapter.addData(
                MenuBean(
                    menuArray[index], strings[index]
                )
            )
        }
    }

    private fun initHeaderView() {
        // Inflated without a parent because the adapter attaches it as a header view below.
        val head = layoutInflater.inflate(R.layout.teacher_mine_header_layout, null)
        PublicUtils.setStatusBarView(activity!!, head.findViewById(R.id.teacher_mine_bar_view))
        Glide.with(context!!).load(R.drawable.teacher_mine_head_bg)
            .into(head.findViewById<ImageView>(R.id.bg_img))
        Glide.with(context!!).load(R.drawable.my_scores_bg)
            .into(head.findViewById<ImageView>(R.id.my_scores_bg_img))

        head.findViewById<LinearLayout>(R.id.teacher_profile_layout).setOnClickListener {
            MyProfileActivity.start(context!!, 4)
        }

        // These views are kept in fields so the observers and the points click listener can update
        // them later.
        avatarImg = head.findViewById(R.id.teacher_avatar_img)
        nameTv = head.findViewById(R.id.teacher_name_tv)
        scoresTv = head.findViewById(R.id.my_scores_tv)

        adapter.addHeaderView(head)
    }

    override fun initData() {
        personalViewModel.getUserInfo(false)
        mineViewModel.shopGetMyPoint()
        personalViewModel.getTeacherInfo()
    }

    /**
     * Reloads all three requests each time the fragment returns to the foreground, so edits made
     * on other screens show up.
     */
    override fun onResume() {
        super.onResume()
        initData()
    }

    override fun initListener() {
        // Branches follow the menu order: 0 school list, 1 class, 2 student, 3 setting, 4 about.
        // Any other position does nothing.
        adapter.setOnItemClickListener { _, _, position ->
            when (position) {
                0 -> SchoolListActivity.start(context!!)
                1 -> MyClassActivity.start(context!!)
                2 -> {
                    MyStudentActivity.start(context!!, 0)
                }
                3 -> {
                    SettingActivity.start(context!!)
                }
                4 -> AboutActivity.start(context!!)
            }
        }
        scoresTv.setOnClickListener {
            WebActivity.start(context!!, type = 17)
        }
    }

    override fun initSubscribe() {
        // A null result is ignored. The name first gets success.name, then is replaced by the name
        // of each role whose port equals the stored current_identity. If two roles match, the
        // later one in the list wins.
        personalViewModel.getUserInfoResult.observe(this, Observer {
            it ?: return@Observer
            it.error
            it.success?.let {
                nameTv.text = it.name ?: ""

                if (!it.list.isNullOrEmpty()) {
                    for (roleBean in it.list) {
                        if (roleBean.port == SpUtils.getStringNotSp("current_identity")) {
                            nameTv.text = roleBean.name
                        }
                    }
                }

            }
        })
        // Shows only the unused points as plain text in the header.
        mineViewModel.shopGetMyPointResult.observe(this, Observer {
            it ?: return@Observer
            it.error
            it.success?.let {
                scoresTv.text = it.unusedPoints.toString()
            }
        })

        personalViewModel.getTeacherInfoResult.observe(this, Observer {
            it ?: return@Observer
            it.error
            it.success?.let {
                showImg(it.headUrl, avatarImg)
            }
        })
    }

    /**
     * A null or empty headUrl loads default_head directly. A URL that fails falls back to the same
     * image, and every result is circle-cropped.
     */
    private fun showImg(headUrl: String?, img: ImageView) {
        val options = RequestOptions().circleCrop().placeholder(R.drawable.default_head)
            .error(R.drawable.default_head)
        Glide.with(this)
            .load(if (TextUtils.isEmpty(headUrl)) R.drawable.default_head else headUrl)
            .apply(options).into(img)
    }

    /**
     * Sticky, so with EventBus the latest sticky CommonEvent is delivered when initView registers.
     * Only MODIFY_PERSONAL_INFO triggers a reload.
     */
    @Subscribe(sticky = true)
    fun refreshData(event: CommonEvent) {
        if (event.type == CommonEvent.MODIFY_PERSONAL_INFO) {
            initData()
        }
    }

    /**
     * Balances the register call in initView so the bus stops delivering events to a destroyed
     * fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        BusUtils.unregister(this)
    }

    companion object {
        private const val TAG = "MineFragment"
    }
}
