/*
 * Shows a detail screen for one of two kinds of item, chosen by the integer "type" extra. Type 2
 * requests a student task detail by id and recordId. Type 3 requests task info by id. The extras
 * read in init drive initData, which sends the request and toggles views by status. The observers
 * in initSubscribe turn each response into label/value MotionTarget rows for two lists and a
 * three-column media grid. For type 3 with status 3, the task-info response triggers a further
 * user-details request, whose result is appended to the completed list. The bottom button closes
 * this screen and opens EnterActivity with the collected motionTargetList and motionName.
 */
package com.obvera.parent.home.common

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.bean.ImageBean
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.obvera.commonutils.utils.VideoPreviewActivity
import com.obvera.commonutils.view.MyRecyclerView
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.home.viewmodel.HomeViewModel
import com.obvera.parent.network.bean.ContentBean
import com.obvera.parent.network.bean.MotionTarget
import com.obvera.parent.network.bean.ParentManageBean
import com.obvera.parent.ui.ReleaseImgAdapter
import com.bumptech.glide.Glide
import com.wanglu.photoviewerlibrary.PhotoViewer
import org.greenrobot.eventbus.Subscribe

class ContentDetailActivity : BaseActivity() {
    /**
     * Created on first use and shared by the requests in initData and the observers in
     * initSubscribe, so each response reaches the observer registered on this same instance.
     */
    private val homeViewModel by lazy {
        val factory = ParentViewModelFactory(this)
        ViewModelProvider(this, factory).get(HomeViewModel::class.java)
    }

    override fun setLayoutViewId() = R.layout.activity_content_detail

    /**
     * The adapters are created in initView and every later use goes through a safe call, so a call
     * made before initView does nothing.
     */
    var adapter: ContentDetailAdapter? = null
    var adapterCompleted: ContentDetailAdapter? = null
    var imageAdapter: ReleaseImgAdapter? = null
    /**
     * These -1 defaults are overwritten in init, where a missing extra becomes 0; a type of 0
     * matches neither branch in initData, so no request is sent.
     */
    var type = -1
    var status = -1
    /**
     * Filled by whichever observer runs and handed to EnterActivity when the button is tapped.
     */
    var motionName = ""
    var id = -1
    var recordId = -1
    /**
     * Holds the task-info rows for type 3, or the content's own target list for type 2 when that
     * list is non-empty; otherwise it is still empty when passed to EnterActivity.
     */
    private var motionTargetList: List<MotionTarget> = mutableListOf()
    override fun init() {
        if (intent != null) {
            type = intent.getIntExtra("type", 0)
            status = intent.getIntExtra("status", 0)
            id = intent.getIntExtra("id", 0)
            recordId = intent.getIntExtra("recordId", 0)
        }
    }

    /**
     * The detail and completed lists stack rows vertically, and the file list is a vertical grid
     * three cells wide that holds image or video thumbnails.
     */
    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true);
        baseTitleView.visibility= View.VISIBLE
        findViewById<MyRecyclerView>(R.id.rv_detail)!!.setLayoutManager(
            LinearLayoutManager(
                this,
                RecyclerView.VERTICAL,
                false
            )
        )
        findViewById<MyRecyclerView>(R.id.rv_work_completed)!!.setLayoutManager(
            LinearLayoutManager(
                this,
                RecyclerView.VERTICAL,
                false
            )
        )
        findViewById<MyRecyclerView>(R.id.rv_work_completed_file)!!.setLayoutManager(
            GridLayoutManager(
                this,
                3,
                RecyclerView.VERTICAL,
                false
            )
        )
        // Turns off nested scrolling for the grid, so it does not handle nested scroll gestures
        // itself.
        findViewById<MyRecyclerView>(R.id.rv_work_completed_file).setNestedScrollingEnabled(false)
        // Two separate instances of the same adapter class: one shows the item's detail rows, the
        // other shows the completion rows.
        adapter = ContentDetailAdapter()
        adapterCompleted = ContentDetailAdapter()
        findViewById<MyRecyclerView>(R.id.rv_detail)!!.adapter = adapter
        imageAdapter = ReleaseImgAdapter()
        findViewById<MyRecyclerView>(R.id.rv_work_completed_file)!!.adapter = imageAdapter
        findViewById<MyRecyclerView>(R.id.rv_work_completed)!!.adapter = adapterCompleted

    }

    /**
     * Wraps one path as a read-only ImageBean; a null path becomes an empty string. The grid grows
     * to at most nine items. After that, each new path overwrites index 8. For example, eleven
     * comma-separated paths leave the first eight plus the eleventh.
     */
    private fun setImage(path: String?) {//动态添加图片
        val imageBean = ImageBean()
        imageBean.imageUrls = path ?: ""
        imageBean.isOnlyRead = true
        val images = imageAdapter?.data
        if (imageAdapter != null && images != null && images.size == 9) {
            imageAdapter?.setData(images.size - 1, imageBean)
        } else {
            if (imageAdapter != null) {
                // Inserts at the current size, which appends the item to the end of the grid.
                imageAdapter?.addData(imageAdapter?.data!!.size, imageBean)
            }
        }
    }

    /**
     * Collects every non-empty URL from the grid in adapter order and opens the photo viewer at
     * the tapped position.
     */
    private fun picturePreview(position: Int) {
        val mediaList: ArrayList<String> = ArrayList()
        val images: MutableList<ImageBean> = imageAdapter?.data!!
        for (item in images) {
            if (!TextUtils.isEmpty(item.imageUrls)) {
                mediaList.add(item.imageUrls)
            }
        }
        // The grid is given as the image container, and each page is loaded into its ImageView
        // with Glide.
        PhotoViewer.setData(mediaList)
            .setCurrentPage(position)
            .setIndicatorType("INDICATOR_TYPE_TEXT")
            .setImgContainer(findViewById<MyRecyclerView>(R.id.rv_work_completed_file))
            .setShowImageViewInterface(object : PhotoViewer.ShowImageViewInterface {
                override fun show(iv: ImageView, url: String) {
                    Glide.with(iv.context)
                        .load(url)
                        .into(iv)
                }
            }).start(this)
    }

    /**
     * Depends on type and status having been read from the intent in init; the status checks here
     * only set the first view state.
     */
    override fun initData() {
        when (type) {
            // Homework detail. Status 2 is treated as completed: the button is hidden and the
            // completed list and both title rows are shown.
            2 -> {
                titleTv.text = getString(R.string.job_details)
                homeViewModel.getStudentTaskDetail(id, recordId)
                findViewById<TextView>(R.id.tv_button).text=getString(R.string.enter_work)
                // For type 2 the button visibility set here is replaced again when the task-detail
                // response arrives.
                if (status==2){
                    findViewById<TextView>(R.id.tv_button)!!.visibility=View.GONE
                    findViewById<MyRecyclerView>(R.id.rv_work_completed)!!.visibility=View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_work_title_content)!!.visibility=View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_work_title_completed)!!.visibility=View.VISIBLE
                }else{
                    findViewById<TextView>(R.id.tv_button)!!.visibility=View.VISIBLE
                }
            }
            // Task detail. Status 3 is treated as completed and also retitles the detail header,
            // besides showing the completed section.
            3 -> {
                titleTv.text = getString(R.string.task_details)
                homeViewModel.taskInfoFindById(id)
                findViewById<TextView>(R.id.tv_button).text=getString(R.string.answer_task)
                if (status==3){
                    findViewById<TextView>(R.id.detail_title)!!.text=getString(R.string.task_details)
                    findViewById<TextView>(R.id.tv_button)!!.visibility=View.GONE
                    findViewById<MyRecyclerView>(R.id.rv_work_completed)!!.visibility=View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_work_title_content)!!.visibility=View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_work_title_completed)!!.visibility=View.VISIBLE
                }else{
                    findViewById<TextView>(R.id.tv_button)!!.visibility=View.VISIBLE
                }
            }
        }
    }

    override fun initListener() {
        // finish() only marks this activity to close, so it can still serve as the context for
        // starting EnterActivity right after.
        findViewById<TextView>(R.id.tv_button)!!.setOnClickListener {
            finish()
            EnterActivity.start(this, id, type, motionTargetList, motionName)//打开输入页面
        }
        // A URL containing "mp4", in any letter case, opens the video preview; any other item
        // opens the photo viewer at the tapped position.
        imageAdapter?.setOnItemClickListener { adapter, view, position ->
            val url = imageAdapter?.getItem(position)?.imageUrls
            if (url != null && !TextUtils.isEmpty(url) && url.toLowerCase().contains("mp4")) {
                VideoPreviewActivity.start(this, url, null, null)
            } else {
                picturePreview(position)
            }
        }
    }

    override fun initSubscribe() {
        // Handles the type 2 response. It sets the button state, builds eight fixed rows, plus a
        // class row when status is 2, and then fills the completion section.
        homeViewModel.getStudentTaskDetailResult.observe(this) {
            it ?: return@observe
            val data = it.success
            if (data != null) {
                // The checks run in order: a useStatus of "0" shows the disabled toast, then a
                // status of "0" shows the deleted toast, and in both cases the button is hidden.
                // Among the remaining cases, only a status of "2" shows the button.
                if (data.useStatus == "0") {
                    Kit.showToast("此作业已停用")
                    findViewById<TextView>(R.id.tv_button)!!.visibility = View.GONE
                } else {
                    if (data.status == "0") {
                        Kit.showToast("此作业已删除")
                        findViewById<TextView>(R.id.tv_button)!!.visibility = View.GONE
                    } else {
                        if (data.status != "2") {
                            findViewById<TextView>(R.id.tv_button)!!.visibility = View.GONE
                        } else {
                            findViewById<TextView>(R.id.tv_button)!!.visibility = View.VISIBLE
                        }
                    }
                }
                val list = ArrayList<MotionTarget>()
                list.add(
                    MotionTarget(
                        getString(R.string.school_year),
                        "${data.yearStr}",
                        1,
                        1
                    )
                )
                list.add(
                    MotionTarget(
                        getString(R.string.semester),
                        "${data.semester}",
                        1,
                        1
                    )
                )

                list.add(
                    MotionTarget(
                        getString(R.string.physical_fitness),
                        "${data.motionName}",
                        1,
                        1
                    )
                )
                // Kept so the button can pass the motion name on to EnterActivity.
                motionName="${data.motionName}"
                list.add(
                    MotionTarget(
                        getString(R.string.training_time),
                        "${data.duration}分钟",
                        1,
                        1
                    )
                )
                list.add(
                    MotionTarget(
                        getString(R.string.job_name),
                        "${data.name}",
                        1,
                        1
                    )
                )
                list.add(
                    MotionTarget(
                        getString(R.string.work_requirements),
                        "${data.workRequire}",
                        1,
                        1
                    )
                )

                list.add(
                    MotionTarget(
                        getString(R.string.starting_time),
                        "${data.startDate}",
                        1,
                        1
                    )
                )
                list.add(
                    MotionTarget(
                        getString(R.string.end_time),
                        "${data.endDate}",
                        1,
                        1
                    )
                )

                // The class row is read from shared preferences and becomes an empty string when
                // that key is missing.
                if (status==2){
                    list.add(
                        MotionTarget(
                            getString(R.string.class_str),
                            SpUtils.getStringSp("sp_default_student_grade_and_class")?:"",
                            1,
                            1
                        ))
                }

                adapter?.setList(list)

                // Runs after the detail rows are set, and may replace motionTargetList and the
                // completed list.
                setCompletedData(data)

            }
        }


        // Handles the type 3 response. Each row is added only when its field is non-null, so the
        // row count varies with the data.
        homeViewModel.taskInfoFindByIdResult.observe(this) {
            it ?: return@observe
            val data = it.success
            if (data != null) {
                val infoList = ArrayList<MotionTarget>()
                if (data.taskType != null) {
                    infoList.add(
                        MotionTarget(
                            getString(R.string.sport_item),
                            data.taskType,
                            1,
                            1
                        )
                    )
                    motionName=data.taskType
                }

                if (data.name != null) {
                    infoList.add(
                        MotionTarget(
                            "任务名称",
                            data.name,
                            1,
                            1
                        )
                    )
                }
                // Uses a different preferences key from the type 2 class row, and the row is
                // skipped when that value is null.
                SpUtils.getStringSp("sp_default_student_class")?.let {
                    infoList.add(
                        MotionTarget(
                            "班级",
                            it,
                            1,
                            1
                        )
                    )
                }

                // Joins each target as name, data ("0" if null), unit and a comma, then drops the
                // trailing comma. For example, A/5/kg and B/null/s give "A5kg,B0s". The non-empty
                // check means there is always at least one comma to drop.
                if (data.planTargetlList != null && data.planTargetlList!!.isNotEmpty()) {
                    var targets = ""
                    for (item: MotionTarget in data.planTargetlList!!) {
                        targets += item.name
                        targets += if (item.data == null) "0" else item.data
                        targets += (item.unit + ",")
                    }
                    infoList.add(
                        MotionTarget(
                            getString(R.string.index),
                            targets.substring(0, targets.length - 1),
                            1,
                            1
                        )
                    )
                }

                if (data.startDate != null) {
                    infoList.add(
                        MotionTarget(
                            "开始时间",
                            data.startDate,
                            1,
                            1
                        )
                    )
                }
                if (data.endDate != null) {
                    infoList.add(
                        MotionTarget(
                            "结束时间",
                            data.endDate,
                            1,
                            1
                        )
                    )
                }
                if (data.remark != null) {
                    infoList.add(
                        MotionTarget(
                            "任务详情",
                            data.remark,
                            1,
                            1
                        )
                    )
                }
                // These rows become the list passed to EnterActivity and are also shown in the
                // detail list.
                motionTargetList = infoList
                adapter?.setList(motionTargetList)
                val infoList2 = ArrayList<MotionTarget>()


                // A non-null taskTarget is shown as a single row; only when it is null is the
                // per-target list joined, in the same format as above.
                if (data.taskTarget == null) {
                    if (data.motionTargetList != null && data.motionTargetList!!.isNotEmpty()) {
                        var targets = ""
                        for (item: MotionTarget in data.motionTargetList!!) {
                            targets += item.name
                            targets += if (item.data == null) "0" else item.data
                            targets += (item.unit + ",")
                        }
                        infoList2.add(
                            MotionTarget(
                                getString(R.string.index),
                                targets.substring(0, targets.length - 1),
                                1,
                                1
                            )
                        )
                    }
                } else {
                    infoList2.add(
                        MotionTarget(
                            "指标",
                            data.taskTarget,
                            1,
                            1
                        )
                    )
                }
                adapterCompleted?.setList(infoList2)
                // The follow-up request uses the task id, and its observer appends to the
                // completed rows set just above.
                if (status==3){
                    homeViewModel.getUserDetails(id)
                }
            }
        }



        // Only the first element of the returned list is used; an empty or null list leaves the
        // screen unchanged.
        homeViewModel.getUserDetailsResult.observe(this) { it ->
            it ?: return@observe
            val list: ArrayList<ParentManageBean>? = it.success
            if (list != null && list.isNotEmpty()) {
                val data = list[0]
                val infoList2 = ArrayList<MotionTarget>()

                if (data.remark != null) {
                    infoList2.add(
                        MotionTarget(
                            "任务完成情况",
                            data.remark,
                            1,
                            1
                        )
                    )
                }

                // Images take priority over videos. Videos are only added when the image field is
                // null or blank, and each comma-separated entry goes through setImage.
                if (!data.image.isNullOrBlank()) {
                    findViewById<MyRecyclerView>(R.id.rv_work_completed_file).visibility =
                        View.VISIBLE
                    for (image in data.image!!.split(",")) {
                        setImage(image)
                    }
                } else {
                    if (!data.video.isNullOrBlank()) {
                        findViewById<MyRecyclerView>(R.id.rv_work_completed_file).visibility =
                            View.VISIBLE
                        for (video in data.video!!.split(",")) {
                            setImage(video)
                        }
                    }
                }
                // Appends the remark row to the rows already set by the task-info observer, then
                // passes the adapter's own data back to setList to refresh the display.
                adapterCompleted?.data?.apply {
                    addAll(infoList2)
                }
                adapterCompleted?.setList(adapterCompleted?.data)
            }
        }
    }

    /**
     * Stores the content's targets for EnterActivity when there are any, builds completion rows
     * for status 2, and loads the content's media into the grid.
     */
    private fun setCompletedData(
        content: ContentBean
    ) {
        if (content.motionTargetList != null && content.motionTargetList!!.isNotEmpty()) {
            motionTargetList = content.motionTargetList!!
            // Builds a completion-time row first, then one row for each target with non-blank
            // data, then the remark if it is present, replacing the completed list.
            if (status == 2) {//已完成
                val infoList2 = ArrayList<MotionTarget>()
                infoList2.add(
                    MotionTarget(
                        "完成时间",
                        "${content.createDate}",
                        1,
                        1
                    )
                )

                for (item in content.motionTargetList!!) {
                    if (!item.data.isNullOrBlank()) {
                        infoList2.add(
                            MotionTarget(
                                item.name,
                                item.data,
                                1,
                                1
                            )
                        )
                    }
                }

                if (!content.remark.isNullOrBlank()) {
                    infoList2.add(
                        MotionTarget(
                            "作业完成情况",
                            "${content.remark}",
                            1,
                            1
                        )
                    )
                }
                adapterCompleted?.setList(infoList2)

            }
        }

        // The media items are added whether or not recordId is positive; only the grid's
        // visibility depends on it.
        if (!content.image.isNullOrBlank()) {
            if (recordId > 0) {//已完成
                findViewById<MyRecyclerView>(R.id.rv_work_completed_file).visibility = View.VISIBLE
            }
            for (image in content.image!!.split(",")) {
                setImage(image)
            }
        } else {
            if (!content.video.isNullOrBlank()) {
                if (recordId > 0) {//已完成
                    findViewById<MyRecyclerView>(R.id.rv_work_completed_file).visibility =
                        View.VISIBLE
                }
                for (video in content.video!!.split(",")) {
                    setImage(video)
                }
            }
        }

    }

    /**
     * Marked sticky, so a FINISH_ACTIVITY event still held as sticky is also delivered once this
     * subscriber is registered; other event types are ignored.
     */
    @Subscribe(sticky = true)
    fun finish(event: CommonEvent) {
        if (event.type == CommonEvent.FINISH_ACTIVITY) {
            finish()
        }
    }


    companion object {
        private const val TAG = "ContentDetailActivity"
        /**
         * Writes the same four extra keys that init reads back; recordId and status default to 0
         * when omitted.
         */
        fun start(
            context: Context, type: Int, id: Int,
            recordId: Int = 0, status: Int = 0
        ) {
            val intent =
                Intent(context, ContentDetailActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("status", status)
            intent.putExtra("id", id)
            intent.putExtra("recordId", recordId)
            context.startActivity(intent)
        }
    }
}
