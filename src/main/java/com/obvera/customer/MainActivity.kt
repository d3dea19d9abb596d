/*
 * Hosts the signed-in home screen: it shows a teacher, parent or expert fragment according to the
 * stored identity, starts the version check and advert requests, and reacts to their LiveData
 * results. Setup runs as init (reads the identity into port), initView (places the fragment),
 * initData (fires requests and handles a pending class-join action) and initSubscribe (observers).
 * Sticky CommonEvent posts route push and message links to detail screens or log the user out. A
 * scanned class code returned in onActivityResult also leads to AddClassActivity.
 */
package com.obvera.customer

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.login.AddClassActivity
import com.obvera.commonui.network.bean.AdvertiseResult
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonui.viewmodel.AdvertiseViewModel
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.RequestDialog
import com.obvera.commonutils.dialog.VersionUpgradeDialog
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.ActivityCollector
import com.obvera.commonutils.utils.DownloadService
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.obvera.expert.ExpertFragment
import com.obvera.expert.home.consult.OrderDetailActivity
import com.obvera.expert.mine.activity.ExpertEditActivity
import com.obvera.parent.ParentFragment
import com.obvera.parent.home.common.CommonWebActivity
import com.obvera.parent.home.common.ContentDetailActivity
import com.obvera.parent.home.expert.AddResultActivity
import com.obvera.parent.home.expert.ExpertConsultingActivity
import com.obvera.parent.home.expert.IsExpertActivity
import com.obvera.teacher.TeacherFragment
import com.baidu.mobstat.StatService
import com.bumptech.glide.Glide
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MainActivity : BaseActivity() {

    /**
     * Both view models are built lazily through ViewModelFactory, so the first observer or request
     * call creates them.
     */
    private val personalViewModel: PersonalViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this))[PersonalViewModel::class.java]
    }
    private val advertiseViewModel: AdvertiseViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this))[AdvertiseViewModel::class.java]
    }

    /**
     * Identity code read in init; "1", "2" and "3" select the teacher, parent and expert homes in
     * initView, and only "2" may join a class.
     */
    private var port = "0"

    override fun init() {
        port = SpUtils.getStringNotSp("current_identity") ?: "0"

        //开启百度统计
        StatService.setAuthorizedState(this, true)
        //Android手机百度移动统计SDK的调用方法
        StatService.start(this)
    }

    override fun initView() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // A blank stored identity falls back to the parent home; any value other than "1", "2" or
        // "3" leaves the container empty, but the transaction is still committed.
        port = if (port.isBlank()) "2" else port
        when (port) {
            "1" -> {
                TeacherFragment().let { fragmentTransaction.replace(R.id.main_container, it) }
            }
            "2" -> {
                ParentFragment().let { fragmentTransaction.replace(R.id.main_container, it) }
            }
            "3" -> {
                ExpertFragment().let { fragmentTransaction.replace(R.id.main_container, it) }
            }
        }
        // Allowing state loss lets the commit go through even if the activity state was already
        // saved.
        fragmentTransaction.commitAllowingStateLoss()
    }

    override fun initData() {
        // The result arrives in checkVersionResult, observed in initSubscribe; a null version
        // string is sent as empty.
        personalViewModel.checkVersion(
            PublicUtils.getVersionInfo(this, 1) ?: "",
            packageName,
            false
        )
        // The two advert requests differ only in their second argument; both results arrive in the
        // one getAdvertiseListResult observer, which branches on the result type.
        advertiseViewModel.getAdvertiseList(
            1,
            2,
            2,
            5,
            advertiseViewModel.getMaxAdvID()
        )
        advertiseViewModel.getAdvertiseList(
            1,
            1,
            2,
            5,
            advertiseViewModel.getMaxAdvID()
        )

        val actionType = SpUtils.getStringSp("actionType")
        // A class join stored as a pending action is consumed once: the four keys are cleared
        // whether or not the join started, so it does not repeat on the next launch.
        if (TextUtils.equals(actionType, "StudentJoinClass")) {
            if (TextUtils.equals(port, "2")) {
                val classId = SpUtils.getStringSp("classId")
                val gradeId = SpUtils.getStringSp("gradeId")
                val schoolId = SpUtils.getStringSp("schoolId")

                // A join starts only when all three ids are present; an empty string still passes
                // this check.
                if (classId != null && gradeId != null && schoolId != null) {
                    AddClassActivity.start(this, classId, gradeId, schoolId)
                }
            } else {
                Kit.showErrorToast("身份不符，不能加入班级")
            }
            SpUtils.putSp("actionType", "")
            SpUtils.putSp("classId", "")
            SpUtils.putSp("gradeId", "")
            SpUtils.putSp("schoolId", "")
        }
    }

    override fun initSubscribe() {
        personalViewModel.checkVersionResult.observe(this) {
            if (null == it) {
                return@observe
            }
            if (it.error != null) {
            }
            // Only a success with content shows the dialog; errors are ignored here.
            it.success?.apply {
                val dialog = VersionUpgradeDialog(this@MainActivity)
                dialog.setContent(content ?: "")
                // When required is 1 the cancel button is hidden, so the user can only confirm the
                // upgrade.
                if (required == 1) {
                    dialog.isHideCancel(true)
                }
                dialog.setOnConfirmListener(object : VersionUpgradeDialog.OnConfirmListener {
                    override fun onConfirm() {
                        // The download runs in DownloadService, which gets the package url (empty
                        // if null) and the icon to show.
                        val intent = Intent(this@MainActivity, DownloadService::class.java)
                        intent.putExtra("apkUrl", url ?: "")
                        intent.putExtra("appIcon", R.drawable.about_icon)
                        startService(intent)
                    }

                    override fun onClose() {

                    }
                })
                dialog.show()
            }
        }

        advertiseViewModel.getAdvertiseListResult.observe(this) {
            if (null == it) return@observe
            if (it.error != null) {
            }
            it.success?.apply {
                // Type 2 results are handed to the view model to store; any other type rebuilds
                // the advert strip from the stored JSON under sp_advertise_data rather than from
                // this result.
                if (type == 2) {
                    advertiseViewModel.handlerAdvData(this)
                } else {
                    // Old images are removed first so repeated results do not stack duplicates.
                    findViewById<LinearLayout>(R.id.advertise_test_layout).removeAllViews()
                    val advertiseResultStr =
                        SpUtils.getStringNotSp("sp_advertise_data")
                    // Gson returns null for a null string, which the null-safe check below covers,
                    // leaving the strip empty.
                    val advertiseResult =
                        Gson().fromJson(advertiseResultStr, AdvertiseResult::class.java)
                    try {
                        if (null != advertiseResult?.list && advertiseResult.list.isNotEmpty()) {
                            for (bean in advertiseResult.list) {
                                val image = ImageView(this@MainActivity)
                                // Each image gets an equal share of the height: with a sum of 2400
                                // from the two calls and 3 adverts, each image is 800 px high.
                                val ll = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    (PublicUtils.getScreenWidthHeight(
                                        this@MainActivity,
                                        2
                                    ) +
                                        PublicUtils.getStatusBarHeight(this@MainActivity)) / advertiseResult.list.size
                                )
                                image.layoutParams = ll
                                image.scaleType = ImageView.ScaleType.FIT_XY
                                Glide.with(this@MainActivity)
                                    .load(
                                        if (!TextUtils.isEmpty(bean.cover)) bean.cover else
                                            R.drawable.layer_welcome_bg
                                    ).into(image)
                                findViewById<LinearLayout>(R.id.advertise_test_layout).addView(image)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        // This result answers checkMyApply, which only the PUSH_TO_EXPERT event starts; the
        // request dialog is dismissed on both error and success.
        personalViewModel.checkMyApplyResult.observe(this) {
            if (null == it) {
                return@observe
            }
            if (it.error != null) {
                RequestDialog.dismiss()
            }
            it.success?.apply {
                RequestDialog.dismiss()
                // Status "1" opens the expert page; for "0" a non-blank examineTitle is shown as a
                // failure reason with type 1, otherwise type 2 is shown; other statuses do
                // nothing.
                when (consultStatus) {
                    "1" -> {
                        IsExpertActivity.start(this@MainActivity)
                    }
                    "0" -> {
                        if (!examineTitle.isNullOrBlank()) {
                            AddResultActivity.start(
                                this@MainActivity,
                                1,
                                type = 1,
                                failReason = examineTitle
                            )
                        } else {
                            AddResultActivity.start(this@MainActivity, type = 2)
                        }
                    }
                }
            }
        }

    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_main
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the only result handled; the extra must hold a String.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            val splitStr = data.getSerializableExtra("resultString") as String
            try {
                if (splitStr.isNotBlank()) {
                    // The last three &-separated parts give school, grade and class ids after
                    // their "=": "x=1&s=5&g=3&c=9" gives school 5, grade 3, class 9. Fewer than
                    // three parts or a part without "=" throws and is caught, so no join starts.
                    val split = splitStr.split("&")
                    if (split.isNotEmpty()) {
                        val schoolId = split[split.size - 3].split("=")[1]
                        val gradeId = split[split.size - 2].split("=")[1]
                        val classId = split[split.size - 1].split("=")[1]
                        AddClassActivity.start(this, classId, gradeId, schoolId)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @Subscribe(sticky = true)
    fun logOutEvent(event: CommonEvent) {
        // A page link from a push or a message is posted sticky for a home that starts later; it is
        // taken once.
        if (event.type in listOf(
                CommonEvent.TO_EXPERT_PAGE, CommonEvent.TO_EXPERT_DETAIL, CommonEvent.PUSH_TO_TASK, CommonEvent.PUSH_TO_JOB,
                CommonEvent.PUSH_TO_ORDER, CommonEvent.PUSH_TO_EXPERT, CommonEvent.TO_EXPERT_EDIT
            )
        ) EventBus.getDefault().removeStickyEvent(event)
        // LOG_OUT is not in the removal list above, so that sticky event stays posted.
        when (event.type) {
            CommonEvent.LOG_OUT -> {
                // All stored preferences are cleared before the login screen opens, and then every
                // collected activity is finished.
                SpUtils.removeAllSp()
                LoginActivity.start(this)
                // 退出就需要完全退出
                ActivityCollector.finishAll()
            }
            //专家邀请
            CommonEvent.TO_EXPERT_PAGE -> {
                ExpertConsultingActivity.start(this)
            }
            //跳转H5
            CommonEvent.TO_EXPERT_DETAIL -> {

                // The event object is passed as text id; money -1.0 and type 2 are passed
                // unchanged.
                CommonWebActivity.start(
                    this,
                    id = event.`object`.toString(),
                    type = 2,
                    money = -1.0
                )
            }
            CommonEvent.PUSH_TO_TASK -> {
                // For task and job links the event object must be numeric text, since toInt parses
                // it; type 3 opens a task and type 2 a job.
                ContentDetailActivity.start(
                    this,
                    type = 3,
                    id = event.`object`.toString().toInt()
                )
            }
            CommonEvent.PUSH_TO_JOB -> {
                ContentDetailActivity.start(
                    this,
                    type = 2,
                    id = event.`object`.toString().toInt()
                )
            }
            CommonEvent.PUSH_TO_ORDER -> {
                OrderDetailActivity.start(
                    this,
                    id = event.`object`.toString()
                )
            }
            CommonEvent.PUSH_TO_EXPERT -> {
                // The screen to open is chosen later in the checkMyApplyResult observer.
                personalViewModel.checkMyApply()
            }
            CommonEvent.TO_EXPERT_EDIT -> {
                ExpertEditActivity.start(this)
            }
        }
    }

    companion object {
        private const val TAG = "MainActivity"
        /**
         * Starts the home with a plain intent and no extras; the identity comes from storage.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }
}
