/*
 * Lets the user pick one of the roles carried by the User passed in the launch intent, shown as a
 * checkable list with a header and a footer button. init reads the extras, initView builds the
 * list and footer, initData fills the list and checks the first role, and item clicks move the
 * single check mark while keeping currentIndex and portSelected in step. The footer either hands
 * the chosen port to registration or asks LoginViewModel to switch identity. A successful switch
 * stores the chosen role's fields and opens the main screen.
 */
package com.obvera.customer

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.login.RegisterActivity
import com.obvera.commonui.login.viewmodel.LoginViewModel
import com.obvera.commonui.network.bean.RoleBean
import com.obvera.commonui.network.bean.User
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import kotlinx.android.synthetic.main.activity_identity_selection.*
import kotlinx.android.synthetic.main.identity_footer_layout.view.*
import org.greenrobot.eventbus.Subscribe
import java.io.Serializable

class IdentitySelectionActivity : BaseActivity() {
    /**
     * The ViewModel is created on first use, which is either initSubscribe or the first footer
     * click in login mode.
     */
    private val loginViewModel by lazy {
        val factory = ViewModelFactory(this)
        ViewModelProvider(this, factory).get(LoginViewModel::class.java)
    }

    private var user: User? = null
    /**
     * Position of the checked role: initData sets it to 0, item clicks overwrite it, and both the
     * footer and the success handler read it.
     */
    private var currentIndex = 0
    private val dataList = ArrayList<RoleBean>()
    private lateinit var adapter: IdentityAdapter
    /**
     * Port code of the checked role, kept in step with currentIndex; it stays "0" if no user
     * arrived in the intent.
     */
    private var portSelected: String = "0"
    var isRegister: Boolean? = null

    companion object {
        private const val TEACHER = "1"
        private const val PARENT = "2"
        private const val EXPERT = "3"
        private const val TAG = "IdentitySelectionActivity"
        /**
         * The user travels as a Serializable extra, so User must implement Serializable for the
         * cast to succeed; isRegister defaults to false.
         */
        fun start(context: Context, user: User?, isRegister: Boolean? = false) {
            context.startActivity(
                Intent(context, IdentitySelectionActivity::class.java).apply {
                    putExtra("user", user as Serializable?)
                    putExtra("isRegister", isRegister)
                })
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_identity_selection
    }

    override fun init() {
        // A missing extra leaves user null, and initData then adds no roles.
        user = intent.getSerializableExtra("user") as User?
        isRegister = intent.getBooleanExtra("isRegister", false)
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        identity_list.layoutManager =
            LinearLayoutManager(this@IdentitySelectionActivity, RecyclerView.VERTICAL, false)
        adapter = IdentityAdapter()
        identity_list.adapter = adapter

        val headerView = layoutInflater.inflate(R.layout.identity_header_layout, null)
        val statusBarView = headerView.findViewById<View>(R.id.identity_status_bar)
        PublicUtils.setStatusBarView(this, statusBarView)
        adapter.addHeaderView(headerView)

        val footerView = layoutInflater.inflate(R.layout.identity_footer_layout, null)
        footerView.skip_img.setOnClickListener {
            // Registration mode stores the chosen port under both keys and posts it as a sticky
            // event, so a subscriber that registers later still receives it.
            if (isRegister == true) {
                RegisterActivity.start(this)
                SpUtils.putNotSp("sp_register_select_port", portSelected)
                SpUtils.putNotSp("current_identity", portSelected)
                BusUtils.postSticky(CommonEvent(CommonEvent.REGISTER_SELECT_PORT, portSelected))
            } else {
                // Login mode sends the checked index, and the result comes back through
                // identitySelectionResult in initSubscribe.
                loginViewModel.identitySelection(currentIndex)
            }
        }
        adapter.addFooterView(footerView)
    }

    override fun initData() {
        user?.let { loginUser ->
            dataList.addAll(loginUser.list)
            dataList.forEach { roleBean ->
                when (roleBean.port) {
                    TEACHER -> {
                        roleBean.imgId = R.drawable.teacher
                        roleBean.title = getString(R.string.teacher)
                    }
                    PARENT -> {
                        roleBean.imgId = R.drawable.parent
                        roleBean.title = getString(R.string.parent)
                    }
                    EXPERT -> {
                        roleBean.imgId = R.drawable.expert
                        roleBean.title = getString(R.string.expert)
                    }
                }
            }
            // The user's list must hold at least one role, since the first entry is checked by
            // default and its port becomes portSelected.
            dataList[0].isCheck = true
            adapter.setList(dataList)
            currentIndex = 0
            portSelected = adapter.data[currentIndex].port
        }
    }

    override fun initListener() {
        adapter.setOnItemClickListener { _, _, position ->
            currentIndex = position
            val dataListSize = adapter.data.size
            // Leaves exactly one item checked: clicking position 1 of two roles gives isCheck
            // false, true and sets portSelected to the second role's port.
            for (i in 0 until dataListSize) {
                adapter.data[i].isCheck = i == currentIndex
                if (i == currentIndex) portSelected = adapter.data[i].port
            }
            adapter.notifyDataSetChanged()
        }
    }

    override fun initSubscribe() {
        loginViewModel.identitySelectionResult.observe(this@IdentitySelectionActivity) {
            it ?: return@observe
            it.error?.let { err ->
                Kit.showErrorToast(err)
            }
            it.success?.let {
                // Null fields of the selected role are stored as empty strings; after all five
                // values are saved, the main screen opens and this one closes.
                SpUtils.putNotSp("current_identity", dataList[currentIndex].port ?: "")
                SpUtils.putNotSp("current_depId", dataList[currentIndex].depId ?: "")
                SpUtils.putNotSp(
                    "current_depName",
                    dataList[currentIndex].depName ?: ""
                )
                SpUtils.putNotSp("current_userId", dataList[currentIndex].id ?: "")
                SpUtils.putNotSp("current_userName", dataList[currentIndex].name ?: "")
                MainActivity.start(this@IdentitySelectionActivity)
                finish()
            }
        }
    }

    /**
     * EventBus handler; only a FINISH_ACTIVITY event closes the screen, and other event types are
     * ignored.
     */
    @Subscribe
    fun finish(event: CommonEvent) {
        if (event.type == CommonEvent.FINISH_ACTIVITY) finish()
    }
}
