/*
 * Shows one task for viewing or editing, lets the user attach up to nine pictures or one video,
 * and sends the changed task to HomeViewModel.modifyTask. start passes a TaskManageBean and a
 * skipType. init reads them, initView locks or unlocks the form by skipType, and initData copies
 * the bean into dataBean, the TaskVo that every later step edits. Picker screens report back
 * through EventBus events handled in refreshData, and camera, album and shoot results return
 * through onActivityResult. Saving runs checkData and a date check, then calls modifyTask either
 * directly or after an upload; a successful result posts a list refresh and closes the screen.
 */
package com.obvera.teacher.home.task

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.obvera.commonui.personal.WebActivity
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.CameraWindow2
import com.obvera.commonutils.dialog.PromptDialog
import com.obvera.commonutils.network.bean.CameraResult
import com.obvera.commonutils.network.bean.ImageBean
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.CalendarUtils
import com.obvera.commonutils.utils.ImageUploadUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.OnCameraListener
import com.obvera.commonutils.utils.OnListCameraListener
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.RoundTransform
import com.obvera.commonutils.utils.VideoPreviewActivity
import com.obvera.commonutils.view.MyRecyclerView
import com.obvera.teacher.R
import com.obvera.teacher.data.TeacherViewModelFactory
import com.obvera.teacher.event.TeacherEvent
import com.obvera.teacher.home.job.PhysicalFitnessActivity
import com.obvera.teacher.home.job.SelectClassActivity
import com.obvera.teacher.home.job.WorkTimeActivity
import com.obvera.teacher.home.viewmodel.HomeViewModel
import com.obvera.teacher.network.bean.MyClassBean
import com.obvera.teacher.network.bean.PhysicalFitnessBean
import com.obvera.teacher.network.bean.TaskManageBean
import com.obvera.teacher.network.bean.TaskVo
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.MediaUtils
import com.permissionx.guolindev.PermissionX
import com.wanglu.photoviewerlibrary.PhotoViewer

import java.io.File

import org.greenrobot.eventbus.Subscribe

/**
 * In edit mode the picture grid ends in one blank "add" tile (empty imageUrls, isWhiteBg set)
 * until nine pictures fill it. setImage, deleteClick, showSelectorPopup and picturePreview all
 * count on that tile being the last item.
 */
class EditTaskActivity : BaseActivity() {

    /**
     * Lazy, so the ViewModel is built through TeacherViewModelFactory on first use, when the
     * activity already exists.
     */
    private val homeViewModel by lazy {
        ViewModelProvider(
            this,
            TeacherViewModelFactory(this)
        ).get(HomeViewModel::class.java)
    }

    companion object {
        private const val TAG = "EditTaskActivity"
        /**
         * Request codes that onActivityResult matches to tell a camera, album or shoot result
         * apart; the same codes are passed to the PublicUtils helpers that open those screens.
         */
        private const val CAMERA = 100
        private const val PHOTO_ALBUM = 101
        private const val SHOOT = 102
        private var inputPhotoFile: File? = null
        /**
         * Kept in the companion object, so the uri returned by startShoot belongs to the class,
         * not to one instance, and is still there when the SHOOT result arrives.
         */
        var videoUri: Uri? = null

        /**
         * init reads both extras back. skipType 1 opens the editable form; any other value opens a
         * read-only view that initView adjusts further.
         */
        fun start(context: Context, taskManageBean: TaskManageBean?, skipType: Int) {
            val intent = Intent(context, EditTaskActivity::class.java)
            intent.putExtra("taskManageBean", taskManageBean)
            intent.putExtra("skipType", skipType)
            context.startActivity(intent)
        }
    }

    /**
     * Holds the remote video URL when the task already had one, and "" for a freshly shot local
     * video; the preview click only skips when this is null.
     */
    internal var videoPath: String? = ""
    private var taskManageBean: TaskManageBean? = null
    private var skipType = 0
    /**
     * Grid adapter that holds both the picture tiles and the trailing add tile.
     */
    internal lateinit var adapter: ImageAdapter
    private var firstFrame: Bitmap? = null
    /**
     * Set only after a new video is shot. While it is non-null, saving uploads the video instead
     * of any local pictures.
     */
    internal var videoBean: ImageBean? = null
    /**
     * Created in initData. The click listeners and refreshData write to it, so it must exist
     * before any of them run.
     */
    private lateinit var dataBean: TaskVo

    override fun setLayoutViewId() = R.layout.activity_edit_task

    override fun init() {
        // The cast allows null; without a bean, initData leaves the form empty.
        taskManageBean = intent.getSerializableExtra("taskManageBean") as TaskManageBean?
        skipType = intent.getIntExtra("skipType", 0)
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        PublicUtils.scrollViewSlidingConflict(this, findViewById<ScrollView>(R.id.task_scroll))
        baseTitleView.visibility = View.VISIBLE
        // Only skipType 1 keeps the inputs enabled. Every other mode disables the fields and hides
        // their arrows and calendar icons before the per-mode button setup below.
        if (skipType == 1) {
            titleTv.text = getString(R.string.edit_task)
        } else {
            titleTv.text = getString(R.string.task_details)
            findViewById<EditText>(R.id.task_name_et).isEnabled = false
            findViewById<LinearLayout>(R.id.starting_time_layout).isEnabled = false
            findViewById<LinearLayout>(R.id.end_time_layout).isEnabled = false
            findViewById<LinearLayout>(R.id.class_layout).isEnabled = false
            findViewById<LinearLayout>(R.id.item_category_layout).isEnabled = false
            findViewById<LinearLayout>(R.id.index_layout).isEnabled = false
            findViewById<EditText>(R.id.task_details_et).isEnabled = false
            findViewById<ImageView>(R.id.start_calendar_img).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.end_calendar_img).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.class_right_arrow).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.item_category_right_arrow).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.index_right_arrow).visibility = View.INVISIBLE
            // Modes 2, 3 and 4 differ only in the bottom bar; other non-1 values keep the layout's
            // default buttons.
            when (skipType) {
                // In mode 4 the "continue" button opens the end-time picker (see btn_save), and
                // the returned end date triggers a save in refreshData.
                4 -> {
                    findViewById<ImageView>(R.id.over_img).visibility = View.VISIBLE
                    findViewById<Button>(R.id.btn_save).visibility = View.VISIBLE
                    findViewById<Button>(R.id.btn_save).text =
                        getString(R.string.continue_task)
                    findViewById<Button>(R.id.btn_save_and_publish).text =
                        getString(R.string.view_list)
                }
                // Mode 3 uses the same labels but hides the continue button, which leaves only the
                // list button.
                3 -> {
                    findViewById<ImageView>(R.id.over_img).visibility = View.INVISIBLE
                    findViewById<Button>(R.id.btn_save).visibility = View.GONE
                    findViewById<Button>(R.id.btn_save).text =
                        getString(R.string.continue_task)
                    findViewById<Button>(R.id.btn_save_and_publish).text =
                        getString(R.string.view_list)
                }
                // Mode 2 hides the whole save bar, so the screen is view-only.
                2 -> {
                    findViewById<LinearLayout>(R.id.save_layout).visibility = View.INVISIBLE
                    findViewById<ImageView>(R.id.over_img).visibility = View.INVISIBLE
                }
            }
        }
        // Three-column grid. Nested scrolling is off so that the outer task_scroll handles
        // scrolling.
        findViewById<MyRecyclerView>(R.id.task_detail_list).layoutManager =
            GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        findViewById<MyRecyclerView>(R.id.task_detail_list).isNestedScrollingEnabled = false
        adapter = ImageAdapter()
        findViewById<MyRecyclerView>(R.id.task_detail_list).adapter = adapter
    }

    override fun initData() {
        try {
            dataBean = TaskVo()
            // The date fields are parsed with a time part and shown date-only: a "yyyy-MM-dd
            // HH:mm:ss" value is turned into milliseconds, cut to seconds and formatted back as
            // "yyyy-MM-dd".
            if (taskManageBean != null) {
                val startSecond = CalendarUtils.date2ms(
                    taskManageBean!!.startDate,
                    "yyyy-MM-dd HH:mm:ss"
                ) / 1000
                val endSecond = CalendarUtils.date2ms(
                    taskManageBean!!.endDate,
                    "yyyy-MM-dd HH:mm:ss"
                ) / 1000
                val startTime = CalendarUtils.s2Date(startSecond, "yyyy-MM-dd")
                val endTime = CalendarUtils.s2Date(endSecond, "yyyy-MM-dd")
                dataBean.id = taskManageBean?.id ?: ""
                dataBean.name = taskManageBean?.name ?: ""
                dataBean.startDate = startTime
                dataBean.endDate = endTime
                dataBean.classId = taskManageBean?.classId ?: ""
                dataBean.taskType = taskManageBean?.taskType ?: ""
                dataBean.taskTarget = taskManageBean?.taskTarget ?: ""
                dataBean.remark = taskManageBean?.remark ?: ""
                // Image and video are copied only when present, so TaskVo keeps its own defaults
                // otherwise.
                if (taskManageBean?.image != null) {
                    dataBean.image = taskManageBean!!.image
                }
                if (taskManageBean?.video != null) {
                    dataBean.video = taskManageBean!!.video
                }
                findViewById<EditText>(R.id.task_name_et).setText(taskManageBean?.name ?: "")
                findViewById<TextView>(R.id.starting_time_tv).text = startTime
                findViewById<TextView>(R.id.end_time_tv).text = endTime
                findViewById<TextView>(R.id.class_tv).text = taskManageBean?.className ?: ""
                findViewById<TextView>(R.id.item_category_tv).text =
                    taskManageBean?.taskName ?: ""
                findViewById<TextView>(R.id.index_tv).text = taskManageBean?.taskTarget ?: ""
                // Strips paragraph tags from the stored remark, so "<p>Run</p>" is shown as "Run".
                taskManageBean!!.remark?.let {
                    findViewById<EditText>(R.id.task_details_et).setText(
                        it.replace(
                            "<p>",
                            ""
                        ).replace("</p>", "")
                    )
                }
                // Runs only after the text fields are filled, and only when a bean was passed.
                showImageAndVideo(taskManageBean!!)
            }

        } catch (e: Exception) {
            // Any failure here, such as a date that does not parse, is only printed. The screen
            // keeps whatever fields were already set.
            e.printStackTrace()
        }
    }

    private fun showImageAndVideo(bean: TaskManageBean) {


        // Pictures take precedence: a task that has both image and video shows only its pictures.
        if (!TextUtils.isEmpty(bean.image)) {
            // The image field is a comma-joined list, so "a,b,c" gives three tiles. Delete buttons
            // show only in edit mode.
            for (path in bean.image.split(",")) {
                val imageBean = ImageBean()
                imageBean.imageUrls = path
                imageBean.isShowDelete = skipType == 1
                adapter.addData(imageBean)
            }
            // Appends the add tile while there is room. Three pictures give four items; nine
            // pictures give no tile.
            if (skipType == 1) {
                if (adapter.data.size < 9) {
                    val imageBean = ImageBean()
                    imageBean.isWhiteBg = true
                    adapter.addData(imageBean)
                }
            }
        } else if (!TextUtils.isEmpty(bean.video)) {
            // The add tile is added even though the grid is hidden below, so deleting the video
            // reveals a grid that is ready for new pictures.
            if (skipType == 1) {
                val imageBean = ImageBean()
                imageBean.isWhiteBg = true
                adapter.addData(imageBean)
            }

            findViewById<MyRecyclerView>(R.id.task_detail_list).visibility = View.GONE
            findViewById<FrameLayout>(R.id.release_news_video_layout).visibility = View.VISIBLE
            try {
                // The first frame is fetched asynchronously; the video state is set only inside
                // the callback.
                PublicUtils.getNetVideoBitmap(this, bean.video, object : OnCameraListener {
                    override fun success(result: CameraResult) {
                        Glide.with(applicationContext).load(result.bitmap)
                            .apply(
                                RequestOptions.bitmapTransform(
                                    RoundTransform(
                                        PublicUtils.dip2px(
                                            this@EditTaskActivity,
                                            5f
                                        )
                                    )
                                )
                            )
                            .into(
                                findViewById<ImageView>(R.id.release_news_video_img)
                            )
                        firstFrame = result.bitmap
                        // The remote URL becomes videoPath and videoBean is cleared, so saving
                        // keeps the existing video without uploading it again.
                        videoPath = bean.video
                        videoUri = null
                        videoBean = null
                        findViewById<ImageView>(R.id.delete_video_btn).visibility =
                            if (skipType == 1) View.VISIBLE else View.GONE
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            if (skipType == 1) {
                val imageBean = ImageBean()
                imageBean.isWhiteBg = true
                adapter.addData(imageBean)
            }
        }
    }

    override fun initListener() {
        // Each row opens a picker screen. The chosen value comes back as a TeacherEvent in
        // refreshData, not as an activity result.
        findViewById<LinearLayout>(R.id.starting_time_layout).setOnClickListener {
            WorkTimeActivity.start(this, dataBean.startDate, 1, 2)
        }
        findViewById<LinearLayout>(R.id.end_time_layout).setOnClickListener {
            WorkTimeActivity.start(this, dataBean.endDate, 2, 2)
        }
        findViewById<LinearLayout>(R.id.class_layout).setOnClickListener {
            SelectClassActivity.start(this, dataBean.classId, 2)
        }
        findViewById<LinearLayout>(R.id.item_category_layout).setOnClickListener {
            PhysicalFitnessActivity.start(this, dataBean.taskType, 3)
        }
        findViewById<LinearLayout>(R.id.index_layout).setOnClickListener {
            TargetActivity.start(this, dataBean.taskType)
        }
        findViewById<Button>(R.id.btn_save).setOnClickListener {
            // In edit mode, status "0" saves without publishing. In other modes this button opens
            // the end-time picker with mode 3, whose result is handled under JOB_END_TIME.
            if (skipType == 1) {
                dataBean.status = "0"
                saveData()
            } else {
                WorkTimeActivity.start(this, dataBean.endDate, 2, 3)
            }
        }

        findViewById<Button>(R.id.btn_save_and_publish).setOnClickListener {
            if (skipType == 1) {
                // Status "1" saves and publishes. Outside edit mode the button opens the web view
                // of this task with type 7.
                dataBean.status = "1"
                saveData()
            } else {
                WebActivity.start(
                    this,
                    type = 7,
                    id = taskManageBean?.id ?: ""
                )
            }
        }

        // A blank imageUrls marks the add tile. Tapping it asks for storage permission and then
        // offers a source; tapping any other tile opens the preview.
        adapter.setOnItemClickListener { _, _, position ->
            if (TextUtils.isEmpty(adapter.getItem(position).imageUrls)) {
                PermissionX.init(this)
                    .permissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    .explainReasonBeforeRequest()
                    .onExplainRequestReason { scope, deniedList, beforeRequest ->
                        scope.showRequestReasonDialog(
                            deniedList,
                            "为了能够正常的选择相册中的图片，请允许示例应用获取您的相册权限",
                            "允许",
                            "禁止"
                        )
                    }
                    .onForwardToSettings { scope, deniedList ->
                        scope.showForwardToSettingsDialog(
                            deniedList, "您需要去设置中手动开启权限", "确定", "取消"
                        )
                    }
                    .request { allGranted, grantedList, deniedList ->
                        if (allGranted) {
                            // true only when the list holds just the add tile, so shooting a video
                            // is offered only while no picture is attached.
                            showSelectorPopup(adapter.data.size == 1)
                        } else {
                            Kit.showErrorToast(com.obvera.commonui.R.string.hint_denied_permission)
                        }
                    }
            } else {
                picturePreview(position)
            }
        }

        // Delete taps are handled only for real pictures; the add tile has no URL and is ignored.
        adapter.addChildClickViewIds(R.id.delete_img_btn)

        adapter.setOnItemChildClickListener { _, view, position ->

            val imageBean = adapter.getItem(position)
            if (view.id == R.id.delete_img_btn && !TextUtils.isEmpty(imageBean.imageUrls)) {
                deleteClick(imageBean)

            }
        }

        // Passing null tells deleteClick to remove the video instead of a picture.
        findViewById<ImageView>(R.id.delete_video_btn).setOnClickListener {
            deleteClick(null)
        }

        //视频预览
        findViewById<FrameLayout>(R.id.release_news_video_layout).setOnClickListener {
            if (videoPath != null) {
                VideoPreviewActivity.start(
                    this@EditTaskActivity,
                    videoPath,
                    videoUri,
                    firstFrame
                )
            }
        }
    }

    /**
     * Asks for confirmation first. A non-null imageBean removes that picture; null removes the
     * video.
     */
    private fun deleteClick(imageBean: ImageBean?) {
        val promptDialog = PromptDialog(this)
        promptDialog.setTitle(getString(R.string.hint))
        promptDialog.setContent(getString(R.string.delete_this_item))
        promptDialog.isShowCancel(true)
        promptDialog.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
            override fun onConfirm() {
                if (imageBean != null) {
                    // A full grid of nine has no add tile, so one is appended after a removal. For
                    // example, nine pictures with one removed become eight pictures plus the tile.
                    adapter.remove(imageBean)
                    if (!isHaveAdd()) {
                        val imageBean = ImageBean()
                        imageBean.isWhiteBg = true
                        adapter.addData(imageBean)
                    }
                } else {
                    // Shows the grid again and clears all video state. Because videoPath becomes
                    // "" and not null, the hidden preview frame would still accept a click.
                    findViewById<MyRecyclerView>(R.id.task_detail_list).visibility =
                        View.VISIBLE
                    findViewById<FrameLayout>(R.id.release_news_video_layout).visibility =
                        View.GONE
                    videoPath = ""
                    videoUri = null
                    videoBean = null
                }
            }

            override fun onCancel() {}
        })
        promptDialog.show()
    }

    /**
     * Reports whether the add tile (any item without a URL) is present.
     */
    internal fun isHaveAdd(): Boolean {
        for (imgBean in adapter.data) {
            if (TextUtils.isEmpty(imgBean.imageUrls)) {
                return true
            }
        }
        return false
    }

    /**
     * Nothing is changed or sent unless checkData passes.
     */
    private fun saveData() {
        if (checkData()) {

            // Compares whole days. Today is cut to its date and parsed back to midnight, so an end
            // date equal to today passes, while an end date before today or before the start date
            // is rejected.
            val startTimestamp = CalendarUtils.date2ms(dataBean.startDate, "yyyy-MM-dd")
            val endTimestamp = CalendarUtils.date2ms(dataBean.endDate, "yyyy-MM-dd")
            val currentTimestamp = CalendarUtils.date2ms(
                CalendarUtils.s2Date(System.currentTimeMillis() / 1000, "yyyy-MM-dd"),
                "yyyy-MM-dd"
            )
            if (endTimestamp < startTimestamp || endTimestamp < currentTimestamp) {
                Kit.showErrorToast(R.string.time_error)
                return
            }
            // substringBefore(" ") first drops any time already appended, so saving twice does not
            // give "date 00:00:00 00:00:00". The start covers the whole first day and the end the
            // whole last day.
            dataBean.startDate = dataBean.startDate.substringBefore(" ") + " 00:00:00"
            dataBean.endDate = dataBean.endDate.substringBefore(" ") + " 23:59:59"
            checkImgAndVideo()
        }
    }

    private fun checkImgAndVideo() {
        // A one-item list with the video frame hidden means only the add tile is left.
        // getExistedImg then gives "", and the video is cleared unless a new one was shot.
        if (adapter.data.size == 1 && findViewById<FrameLayout>(R.id.release_news_video_layout).visibility == View.GONE) {
            dataBean.image = getExistedImg()
            if (videoBean == null) {
                dataBean.video = ""
            }
            homeViewModel.modifyTask(dataBean)
        } else {
            val images: MutableList<ImageBean> = ArrayList()
            // A newly shot video wins, and local pictures are not collected.
            if (videoBean != null) {
                images.add(videoBean!!)
            } else {
                for (imgBean in adapter.data) {
                    // Only local paths are uploaded. Entries that contain "http" are already
                    // remote and are added back by getExistedImg.
                    if (!TextUtils.isEmpty(imgBean.imageUrls) && !imgBean.imageUrls.orEmpty().contains("http")) {
                        images.add(imgBean)
                    }
                }
            }
            // With nothing to upload, the remote pictures are kept. The video is cleared only when
            // no new video exists and the frame is hidden; otherwise the remote video copied in
            // initData stays.
            if (images.isEmpty()) {
                dataBean.image = getExistedImg()
                if (videoBean == null && findViewById<FrameLayout>(R.id.release_news_video_layout).visibility == View.GONE) {
                    dataBean.video = ""
                }
                homeViewModel.modifyTask(dataBean)
            } else {
                uploading(images)
            }
        }
    }

    /**
     * Uploads the given files through ImageUploadUtils, tagged with TAG. On success the new URLs
     * are merged and sent; on failure only a toast appears and dataBean stays as it was.
     */
    private fun uploading(imagePath: MutableList<ImageBean>) {
        ImageUploadUtils(this, TAG)
            .imageListUpload(
                imagePath,
                object : ImageUploadUtils.UploadMultipleCallBack {
                    override fun uploadSuccess(imageList: List<ImageBean>?) {
                        // getImgUrlStr joins the remote pictures with the new URLs. The joined
                        // string goes into image if it contains ".jpg" and into video if it
                        // contains ".mp4"; the other field is set to "".
                        val imageStr = getImgUrlStr(imageList!!)
                        dataBean.image = if (imageStr.contains(".jpg")) imageStr else ""
                        dataBean.video = if (imageStr.contains(".mp4")) imageStr else ""
                        homeViewModel.modifyTask(dataBean)
                    }

                    override fun uploadFail() {
                        Kit.showErrorToast("上传失败，请重试！")
                    }
                }).oss()
    }

    /**
     * Joins the URLs that contain "http" with commas, in grid order. With none it returns "".
     */
    private fun getExistedImg(): String {
        val imageStr = StringBuilder()
        for (imgBean in adapter.data) {
            if (!TextUtils.isEmpty(imgBean.imageUrls) && imgBean.imageUrls.orEmpty()
                    .contains("http")
            ) {
                if (imageStr.isEmpty()) {
                    imageStr.append(imgBean.imageUrls)
                } else {
                    imageStr.append("," + imgBean.imageUrls)
                }
            }
        }
        return imageStr.toString()
    }

    /**
     * Puts the remote pictures first, but only when no video was uploaded, then appends each
     * uploaded URL. One remote picture and two uploads give three comma-joined URLs; an uploaded
     * video gives just its URL.
     */
    private fun getImgUrlStr(imageList: List<ImageBean>): String {
        val stringBuilder = StringBuilder()
        if (videoBean == null) {
            stringBuilder.append(getExistedImg())
        }
        for (imageBean in imageList) {
            if (stringBuilder.isEmpty()) {
                stringBuilder.append(imageBean.imageUrls)
            } else {
                stringBuilder.append("," + (imageBean.imageUrls))
            }
        }
        return stringBuilder.toString()
    }

    /**
     * Copies the name and remark into dataBean before validating. The other fields only have to be
     * non-empty on screen because their values already came in through refreshData. The first
     * empty field, in the order below, shows its toast.
     */
    private fun checkData(): Boolean {
        val taskName = findViewById<EditText>(R.id.task_name_et).text.toString().trim()
        dataBean.name = taskName
        val startTime = findViewById<TextView>(R.id.starting_time_tv).text.toString().trim()
        val endTime = findViewById<TextView>(R.id.end_time_tv).text.toString().trim()
        val className = findViewById<TextView>(R.id.class_tv).text.toString().trim()
        val taskType = findViewById<TextView>(R.id.item_category_tv).text.toString().trim()
        val taskTarget = findViewById<TextView>(R.id.index_tv).text.toString().trim()
        val taskRemark = findViewById<EditText>(R.id.task_details_et).text.toString().trim()
        dataBean.remark = taskRemark

        if (TextUtils.isEmpty(taskName)) {
            Kit.showErrorToast(getString(R.string.please_enter_the_task_name))
            return false
        } else if (TextUtils.isEmpty(startTime)) {
            Kit.showErrorToast(getString(R.string.task_start_time))
            return false
        } else if (TextUtils.isEmpty(endTime)) {
            Kit.showErrorToast(getString(R.string.task_end_time))
            return false
        } else if (TextUtils.isEmpty(className)) {
            Kit.showErrorToast(getString(R.string.please_select_a_class))
            return false
        } else if (TextUtils.isEmpty(taskType)) {
            Kit.showErrorToast(getString(R.string.please_select_an_item))
            return false
        } else if (TextUtils.isEmpty(taskTarget)) {
            Kit.showErrorToast(getString(R.string.please_enter_the_task_indicator))
            return false
        } else if (TextUtils.isEmpty(taskRemark)) {
            Kit.showErrorToast(getString(R.string.please_describe_the_task_details))
            return false
        }
        return true
    }

    override fun initSubscribe() {
        // A null result is ignored. An error shows a toast and, with no success value, the screen
        // stays open. A success posts REFRESH_TASK_LIST so the list reloads, then finishes.
        homeViewModel.modifyTaskResult.observe(this) {
            it ?: return@observe
            it.error?.let { e -> Kit.showErrorToast(e) }
            val successBean = it.success ?: return@observe
            Kit.showSuccessToast(successBean)
            BusUtils.post(
                TeacherEvent(
                    TeacherEvent.REFRESH_TASK_LIST,
                    null
                )
            )
            finish()
        }
    }

    /**
     * Receives the results of the picker screens opened in initListener, plus the JOB_END_TIME
     * result that drives the mode 4 save.
     */
    @Subscribe
    fun refreshData(event: TeacherEvent) {
        when (event.type) {
            TeacherEvent.SELECT_PHYSICAL_FITNESS -> {
                // A new category sets taskType and posts TASK_TARGET with a null object; if that
                // event reaches this screen, the TASK_TARGET branch below turns null into an empty
                // target.
                val data = event.`object` as PhysicalFitnessBean
                dataBean.taskType = data.id
                findViewById<TextView>(R.id.item_category_tv).text = data.name ?: ""
                BusUtils.post(
                    TeacherEvent(
                        TeacherEvent.TASK_TARGET,
                        null
                    )
                )
                BusUtils.post(
                    TeacherEvent(
                        TeacherEvent.TASK_TARGET_LIST,
                        null
                    )
                )
            }
            TeacherEvent.JOB_START_TIME -> {
                val date = event.`object` as String
                dataBean.startDate = date
                findViewById<TextView>(R.id.starting_time_tv).text = date
            }
            TeacherEvent.JOB_END_TIME -> {
                val date = event.`object` as String
                dataBean.endDate = date
                findViewById<TextView>(R.id.end_time_tv).text = date
                // In mode 4 the chosen end date immediately saves the task as unpublished, status
                // "0".
                if (skipType == 4) {
                    dataBean.status = "0"
                    saveData()
                }
            }
            TeacherEvent.TASK_TARGET -> {
                // A null object becomes "", which clears both the field and the label.
                val target = event.`object` as String? ?: ""
                dataBean.taskTarget = target
                findViewById<TextView>(R.id.index_tv).text = target
            }
            TeacherEvent.SELECT_CLASS -> {
                // Joins ids, grade ids and names with commas in selection order; two classes c1
                // and c2 give "c1,c2". Only the names are shown, and only the ids go into
                // dataBean.
                val selectClass = event.`object` as ArrayList<MyClassBean>
                val classId = StringBuilder()
                val gradeId = StringBuilder()
                val className = StringBuilder()
                for (classBean in selectClass) {
                    if (classId.isEmpty()) classId.append(classBean.classId) else classId.append(
                        "," + classBean.classId
                    )
                    if (gradeId.isEmpty()) gradeId.append(classBean.gradeId) else gradeId.append(
                        "," + classBean.gradeId
                    )
                    if (className.isEmpty()) className.append(classBean.className) else className.append(
                        "," + classBean.className
                    )
                }
                dataBean.classId = classId.toString()
                dataBean.gradeId = gradeId.toString()
                findViewById<TextView>(R.id.class_tv).text = className.toString()
            }
        }
    }

    /**
     * Choice 0 takes a cropped camera picture, 1 opens the album, and 2 shoots a video and keeps
     * its uri for the SHOOT result.
     */
    private fun showSelectorPopup(isShowShoot: Boolean) {
        CameraWindow2(
            this, isShowShoot
        ) { data ->
            when (data) {
                0 -> PublicUtils.startCameraPicCut2(this)
                // The remaining room is nine minus the pictures already there, not counting the
                // add tile. Four items (three pictures and the tile) allow six more.
                1 -> PublicUtils.pictureSelection(this, 9 - (adapter.data.size - 1), PHOTO_ALBUM)
                2 -> videoUri = PublicUtils.startShoot(this, SHOOT)
            }
        }.showAtLocation(
            findViewById<MyRecyclerView>(R.id.task_detail_list),
            Gravity.BOTTOM,
            0,
            0
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled. Every branch ends in setImage, or for SHOOT in the video
        // frame.
        when {
            resultCode == RESULT_OK && requestCode == CAMERA -> {
                PublicUtils.getCameraResult(
                    this, inputPhotoFile,
                    object : OnCameraListener {
                        override fun success(single: CameraResult) {
                            // setImage changes the adapter, so it runs on the UI thread.
                            runOnUiThread { setImage(single.path, single.bitmap) }
                        }
                    }
                )
            }
            // PictureSelector result
            resultCode == RESULT_OK && requestCode == 909 -> {
                // Reads the selector's list; only its first entry is added, in
                // analyticalSelectResults.
                val result: ArrayList<LocalMedia?> = PictureSelector.obtainSelectorList(data)
                analyticalSelectResults(result)
            }
            resultCode == RESULT_OK && requestCode == PHOTO_ALBUM && data != null -> {
                // The album result is read off the main thread. Each picture is added in order on
                // the UI thread, which fills the grid up to nine.
                PublicUtils.getThreadAlbumResult(
                    data,
                    object : OnListCameraListener {
                        override fun success(result: ArrayList<CameraResult?>) {
                            runOnUiThread {
                                for (cameraResult in result) {
                                    setImage(cameraResult!!.path, cameraResult.bitmap)
                                }
                            }
                        }
                    })
            }
            resultCode == RESULT_OK && requestCode == SHOOT -> {
                // Reads the first frame of the shot video through videoUri, then hides the grid
                // and shows the frame.
                PublicUtils.getLocalVideoBitmap(this, videoUri, object : OnCameraListener {
                    override fun success(single: CameraResult) {
                        findViewById<MyRecyclerView>(R.id.task_detail_list).visibility =
                            View.GONE
                        findViewById<FrameLayout>(R.id.release_news_video_layout).visibility =
                            View.VISIBLE
                        Glide.with(applicationContext).load(single.bitmap).apply(
                            RequestOptions.bitmapTransform(
                                RoundTransform(
                                    PublicUtils.dip2px(this@EditTaskActivity, 5f)
                                )
                            )
                        ).into(
                            findViewById<ImageView>(R.id.release_news_video_img)
                        )
                        // videoPath "" marks a local video. videoBean carries the local path and
                        // frame size for the upload in checkImgAndVideo.
                        videoPath = ""
                        firstFrame = single.bitmap
                        videoBean = ImageBean()
                        videoBean?.imageUrls = single.path ?: ""
                        videoBean?.imageWidths = single.bitmap?.width.toString()
                        videoBean?.imageHeights = single.bitmap?.height.toString()
                    }
                })

            }
        }
    }

    /**
     * Fills in a missing width or height from the file itself, for images or videos. Only the
     * first item's compressed path is added; if it is empty, an error toast appears.
     */
    private fun analyticalSelectResults(result: ArrayList<LocalMedia?>) {
        for (media in result) {
            if (media?.width == 0 || media?.height == 0) {
                if (PictureMimeType.isHasImage(media?.mimeType)) {
                    val imageExtraInfo = MediaUtils.getImageSize(this, media?.path)
                    media?.width = imageExtraInfo.width
                    media?.height = imageExtraInfo.height
                } else if (PictureMimeType.isHasVideo(media?.mimeType)) {
                    val videoExtraInfo = MediaUtils.getVideoSize(this, media?.path)
                    media?.width = videoExtraInfo.width
                    media?.height = videoExtraInfo.height
                }
            }
        }
        if (!TextUtils.isEmpty(result[0]?.compressPath)) {
            runOnUiThread { setImage(result[0]?.compressPath, null) }
        } else {
            Kit.showErrorToast("数据有误，请重试！")
        }
    }

    /**
     * The tile is inserted just before the last item, so the add tile stays last. Three items (two
     * pictures and the tile) put the new picture at index 2.
     */
    private fun setImage(path: String?, bitmap: Bitmap?) {
        val imageBean = ImageBean()
        imageBean.imageUrls = path ?: ""
        imageBean.imageWidths = bitmap?.width.toString()
        imageBean.imageHeights = bitmap?.height.toString()
        // With nine items, the last slot holds the add tile. Replacing it keeps the total at nine
        // and removes the tile, so no tenth picture can be added.
        if (adapter.data.size == 9) {
            adapter.setData(adapter.data.size - 1, imageBean)
        } else {
            adapter.addData(adapter.data.size - 1, imageBean)
        }
    }

    /**
     * Collects every non-blank URL. Because the add tile is last, each picture's adapter position
     * matches its index in imageList.
     */
    private fun picturePreview(position: Int) {
        val imageList: MutableList<String> = ArrayList()
        for (imageBean in adapter.data) {
            if (!TextUtils.isEmpty(imageBean.imageUrls)) {
                imageList.add(imageBean.imageUrls.orEmpty())
            }
        }
        PhotoViewer.setData(imageList)
            .setCurrentPage(position)
            .setIndicatorType("INDICATOR_TYPE_TEXT")
            .setImgContainer(findViewById<MyRecyclerView>(R.id.task_detail_list))
            .setShowImageViewInterface(object : PhotoViewer.ShowImageViewInterface {
                override fun show(iv: ImageView, url: String) {
                    Glide.with(iv.context).load(url).into(iv)
                }
            }).start(this)
    }
}
