/*
 * Builds the expert's mine tab: a RecyclerView of five menu rows under an inflated profile header
 * whose name and avatar come from PersonalViewModel. initView sets up the adapter and header, and
 * initData asks for user info. initSubscribe chains the user-info result into an expert-detail
 * request, and that request's headUrl drives the avatar. Row taps open web, profile, setting or
 * about screens. The fragment stays on the event bus from initView until onDestroy, so a
 * MODIFY_PERSONAL_INFO event reloads the user info.
 */
package com.obvera.expert.mine

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvera.commonui.activity.SettingActivity
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.network.bean.MenuBean
import com.obvera.commonui.network.bean.TeacherBean
import com.obvera.commonui.network.bean.User
import com.obvera.commonui.personal.AboutActivity
import com.obvera.commonui.personal.MenuAdapter
import com.obvera.commonui.personal.MyProfileActivity
import com.obvera.commonui.personal.WebActivity
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonutils.base.BaseFragment
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.MyResult
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.obvera.expert.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import kotlinx.android.synthetic.main.fragment_expert_mine.*

import org.greenrobot.eventbus.Subscribe

class MineFragment : BaseFragment() {

    /**
     * Created on first access using context!!, so it must not be touched before the fragment is
     * attached. It is scoped to this fragment through ViewModelFactory.
     */
    private val personalViewModel: PersonalViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(context!!)).get(PersonalViewModel::class.java)
    }

    /**
     * Icons in row order: index i pairs with names[i] in initView and with click position i in
     * initListener, so all three must change together.
     */
    private val menuArray = intArrayOf(
        R.drawable.my_scores, R.drawable.home_page, R.drawable.my_profile,
        R.drawable.setting, R.drawable.about
    )

    /**
     * Assigned in initHeaderView and written by the observers in initSubscribe, so the header must
     * be built before any result arrives.
     */
    private lateinit var avatarImg: ImageView
    private lateinit var nameTv: TextView
    private lateinit var scoresTv: TextView

    private lateinit var adapter: MenuAdapter

    companion object {
        private const val TAG = "MineFragment"
    }

    override fun setLayoutViewId(): Int {
        return R.layout.fragment_expert_mine
    }

    override fun initView() {
        BusUtils.register(this)
        expert_mine_list.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = MenuAdapter()
        expert_mine_list.adapter = adapter

        // Must come after the adapter is created, because the header is added to that adapter.
        initHeaderView()

        val names = arrayOf(getString(R.string.my_scores),
            getString(R.string.home_page),
            getString(R.string.my_profile),
            getString(R.string.setting),
            getString(R.string.about))
        // Relies on names being as long as menuArray; a shorter names array would throw
        // ArrayIndexOutOfBoundsException.
        for ((index, item) in menuArray.withIndex()) adapter.addData(MenuBean(item, names[index]))
    }

    private fun initHeaderView() {
        val headerView = layoutInflater.inflate(R.layout.expert_mine_header_layout, null)
        PublicUtils.setStatusBarView(activity!!, headerView.findViewById<View>(R.id.teacher_mine_bar_view))
        Glide.with(context!!).load(R.drawable.expert_mine_head_bg)
            .into(headerView.findViewById<ImageView>(R.id.bg_img))

        Glide.with(context!!).load(R.drawable.my_scores_bg)
            .into(headerView.findViewById<ImageView>(R.id.my_scores_bg_img))

        headerView.findViewById<LinearLayout>(R.id.teacher_profile_layout)
            .setOnClickListener {
                // Without a stored user id, the tap does nothing.
                val id = SpUtils.getStringNotSp("current_userId")
                if (id == null) return@setOnClickListener
                WebActivity.start(context!!, null, getString(R.string.home_page), 16, id, 0, null, "", 0, 0, 0, "", "", "")
            }

        avatarImg = headerView.findViewById(R.id.teacher_avatar_img)
        nameTv = headerView.findViewById(R.id.teacher_name_tv)
        scoresTv = headerView.findViewById(R.id.my_scores_tv)

        // The cv card in the header layout is hidden here, and this fragment never shows it again.
        headerView.findViewById<CardView>(R.id.cv).visibility = View.GONE

        adapter.addHeaderView(headerView)
    }

    override fun initData() {
        personalViewModel.getUserInfo(false)
    }

    override fun initListener() {
        adapter.setOnItemClickListener { _, _, position ->
            when (position) {
                0 -> {
                    // 积分
                    WebActivity.start(context!!, null, null, 17, "", 0, null, "", 0, 0, 0, "", "", "")
                }
                // Same target as the header's profile-layout tap, including the null-id guard.
                1 -> {
                    // 个人主页
                    val id = SpUtils.getStringNotSp("current_userId")
                    if (id == null) return@setOnItemClickListener
                    WebActivity.start(context!!, null, getString(R.string.home_page), 16, id, 0, null, "", 0, 0, 0, "", "", "")
                }
                2 -> {
                    // 我的个人信息
                    MyProfileActivity.start(context!!, 3)
                }
                3 -> {
                    // 设置
                    SettingActivity.start(context!!)
                }
                4 -> {
                    // 关于我们
                    AboutActivity.start(context!!)
                }
            }
        }

    }

    override fun initSubscribe() {
        personalViewModel.getUserInfoResult.observe(this, Observer<MyResult<User>> { result ->
            if (result == null) return@Observer
            result.error
            val data = result.success ?: return@Observer
            // Falls back to the account-level name, which a matching identity entry below may
            // override.
            nameTv.text = data.name ?: ""
            if (data.list.isNotEmpty()) {
                for (bean in data.list) {
                    // Every entry whose port matches the stored current_identity renames the
                    // header and fires a detail request. Duplicate matches therefore issue several
                    // requests, and the last match's name stays.
                    if (bean.port == SpUtils.getStringNotSp("current_identity")) {
                        nameTv.text = bean.name
                        personalViewModel.getExpertDetail(bean.id.toInt())
                    }
                }
            }
        })

        personalViewModel.getExpertDetailResult.observe(this, Observer<MyResult<TeacherBean>> { result ->
            if (result == null) return@Observer
            result.error
            val data = result.success
            if (data != null)
                // Only a successful detail result updates the avatar; errors leave the previous
                // image.
                showImg(data.headUrl, avatarImg)
        })
    }

    private fun showImg(headUrl: String?, img: ImageView) {
        val options = RequestOptions()
            .circleCrop()
            .placeholder(R.drawable.default_head)
            .error(R.drawable.default_head)

        // A null or empty headUrl loads the default_head resource directly. A failed URL load also
        // falls back to it through the error option, and circleCrop rounds either image.
        Glide.with(this)
            .load(if (TextUtils.isEmpty(headUrl)) R.drawable.default_head else headUrl)
            .apply(options)
            .into(img)
    }

    /**
     * Sticky subscription: a CommonEvent posted sticky before registration in initView is
     * delivered on register. An edit made while this fragment did not exist still triggers a
     * reload.
     */
    @Subscribe(sticky = true)
    fun refreshData(event: CommonEvent) {
        if (event.type == CommonEvent.MODIFY_PERSONAL_INFO)
            initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        BusUtils.unregister(this)
    }
}
