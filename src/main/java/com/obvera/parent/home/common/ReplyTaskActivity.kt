/*
 * Lets a parent answer a task: it loads the task by id, shows its indicators, completion text and
 * any saved images or video, and then submits a status, a completion note and media. After the
 * lifecycle hooks read the extras, build the image grid and request the task, the observers fill
 * the screen. Picked or captured media come back through onActivityResult and go into the grid via
 * setImage or into the single video slot via setVideoData. On save, the code either submits at
 * once or first uploads local files with ImageUploadUtils and then calls saveData. saveData only
 * sends the update once motionTargets has arrived through a CommonEvent.
 */
package com.obvera.parent.home.common

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.obvera.commonui.dialog.SelectPopupWindow
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.RequestDialog
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.bean.CameraResult
import com.obvera.commonutils.network.bean.ImageBean
import com.obvera.commonutils.utils.ImageUploadUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.OnCameraListener
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SnackbarUtils
import com.obvera.commonutils.utils.VideoPreviewActivity
import com.obvera.commonutils.view.MyRecyclerView
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.home.viewmodel.HomeViewModel
import com.obvera.parent.network.bean.MotionTarget
import com.obvera.commonutils.utils.GlideLoader
import com.obvera.parent.ui.OnListCameraListener
import com.obvera.parent.ui.ReleaseImgAdapter
import com.bumptech.glide.Glide
import com.lcw.library.imagepicker.ImagePicker
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.MediaUtils
import com.permissionx.guolindev.PermissionX
import com.wanglu.photoviewerlibrary.PhotoViewer

import java.io.File

import kotlinx.android.synthetic.main.activity_reply_task.*
import org.greenrobot.eventbus.Subscribe

/**
 * The grid's adapter data, videoBean, videoUri and the visibility of rv_video together decide
 * which save branch runs. The grid's last item is an ImageBean with an empty imageUrls that acts
 * as the add button.
 */
class ReplyTaskActivity : BaseActivity() {

    /**
     * Created on first access, in initData or initSubscribe, with a factory bound to this
     * activity.
     */
    private val homeViewModel by lazy {
        ViewModelProvider(this, ParentViewModelFactory(this))[HomeViewModel::class.java]
    }

    /**
     * First frame of a local video, set by setVideoData. The preview uses it when the video has no
     * remote URL.
     */
    private var firstFrame: Bitmap? = null
    /**
     * imageUrls holds a local path after setVideoData, or a remote URL after the task loads. A
     * long-press delete sets it to an empty ImageBean, not to null.
     */
    private var videoBean: ImageBean? = null

    var imageAdapter: ReleaseImgAdapter? = null

    /**
     * planTargets comes from the loaded task and is passed to EnterActivity. motionTargets comes
     * back through a MOTION_TARGET_LIST event and is required by saveData.
     */
    private var planTargets: List<MotionTarget> = ArrayList()
    private var motionTargets: List<MotionTarget> = ArrayList()
    /**
     * Stays -1 until init runs; after that it falls back to 0 if the extra is missing.
     */
    var id: Int = -1
    var motionName = ""
    /**
     * The status sent to updateTaskInfo: 3 comes from layout_completed and 2 from layout_doing,
     * and it starts at 3.
     */
    var taskStatus = 3
    /**
     * The first forward-to-settings callback is ignored; the settings dialog only appears from the
     * second denial on.
     */
    private var isFirstPermissionX = true

    companion object {
        private const val TAG = "ReplyTaskActivity"
        /**
         * Matched against requestCode in onActivityResult, which also handles the literal code 909
         * on its own.
         */
        private const val CAMERA = 100
        private const val PHOTO_ALBUM = 101
        private const val SHOOT = 102
        /**
         * These sit in the companion object, so they are shared by every instance. startShoot sets
         * videoUri before the camera app returns, and setVideoData reads it.
         */
        private var inputPhotoFile: File? = null
        private var videoUri: Uri? = null
        /**
         * Writes the two extras that init reads back under the same keys.
         */
        fun start(ctx: Context, id: Int, motionName: String) {
            val intent = Intent(ctx, ReplyTaskActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("motionName", motionName)
            ctx.startActivity(intent)
        }
    }


    override fun setLayoutViewId(): Int {
        return R.layout.activity_reply_task
    }

    /**
     * Expects the motionName extra to be present, because getStringExtra returns null when it is
     * absent and !! then throws.
     */
    override fun init() {
        intent?.run {
            id = getIntExtra("id", 0)
            motionName = getStringExtra("motionName")!!
        }

    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)

        baseTitleView.visibility = View.VISIBLE
        setViewFromType()

        // A three-column grid. Nested scrolling is turned off so the grid scrolls along with the
        // outer page.
        rv_picture.layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        rv_picture.isNestedScrollingEnabled = false
        imageAdapter = ReleaseImgAdapter()
        rv_picture.adapter = imageAdapter
        // Seeds the add-slot item. From here on, data.size == 1 means that no image has been
        // picked.
        imageAdapter?.addData(ImageBean())
    }

    private fun setViewFromType() {
        titleTv.text = getString(R.string.answer_task)
        ll_common_manual_entry_enter.visibility = View.VISIBLE
    }

    /**
     * The blocking dialog shown here is dismissed in the taskInfoFindByIdResult observer, on both
     * success and error.
     */
    override fun initData() {
        RequestDialog.show(this)
        homeViewModel.taskInfoFindById(id)
    }

    override fun initListener() {
        tv_enter_index.setOnClickListener {
            // Passes planTargets with type 3. The entered targets return as a sticky
            // MOTION_TARGET_LIST event handled in finish(event).
            EnterActivity.start(this, id, 3, planTargets, motionName)
        }
        btn_save.setOnClickListener {
            if (checkData()) {
                // Only the add slot is present and no video is shown, so the task is saved with no
                // media.
                if (imageAdapter!!.data.size == 1 && rv_video.visibility == View.GONE) {
                    saveData("", "")
                } else {
                    //上传到图片
                    val imageList = ArrayList<ImageBean>()
                    // Video branch: there is a video but no images. A URL containing http is
                    // already remote and is saved directly; a local path is uploaded first.
                    if (videoBean != null && videoBean!!.imageUrls != null && imageAdapter!!.data.size == 1 && rv_video.visibility == View.VISIBLE) {
                        imageList.add(videoBean!!)
                        if (videoBean!!.imageUrls != null && videoBean!!.imageUrls.contains("http")) {
                            saveData("", videoBean!!.imageUrls)
                        } else {
                            uploading(imageList)
                        }
                    } else {
                        // Collects every picked image and skips the add slot. uploading then
                        // separates the remote URLs from the local files.
                        imageAdapter!!.data.forEach { e ->
                            if (!TextUtils.isEmpty(e.imageUrls)) {
                                imageList.add(e)
                            }
                        }
                        uploading(imageList)
                    }
                }
            }
        }
        btn_cancel.setOnClickListener {
            finish()
        }
        imageAdapter?.apply {
            // Registers the delete icon so that setOnItemChildClickListener receives its taps.
            addChildClickViewIds(R.id.iv_delete)
            setOnItemClickListener { _, _, position ->
                val imageBean = getItem(position)
                // An empty imageUrls means the add slot was tapped, so the picker opens. Any other
                // item opens the preview.
                if (TextUtils.isEmpty(imageBean.imageUrls)) {
                    // The request runs only when neither storage permission is granted. If one of
                    // them is already held, the popup opens directly.
                    if (!PermissionX.isGranted(
                            this@ReplyTaskActivity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) && !PermissionX.isGranted(
                            this@ReplyTaskActivity,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                    ) {
                        SnackbarUtils.Custom(
                            titleTv,
                            "相册权限使用说明:在使用修改用户头像功能时，从相册中选取图片上传/直接拍照上传。",
                            5000
                        )
                            .gravityFrameLayout(Gravity.TOP).show()
                        PermissionX.init(this@ReplyTaskActivity)
                            .permissions(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                            .onForwardToSettings { scope, deniedList ->
                                if (isFirstPermissionX) {
                                    isFirstPermissionX = false
                                } else {
                                    val message = "您需要去设置中手动开启权限"
                                    val positiveText = "确定"
                                    val negativeText = "取消"
                                    scope.showForwardToSettingsDialog(
                                        deniedList,
                                        message,
                                        positiveText,
                                        negativeText
                                    )
                                }
                            }
                            .request { allGranted, _, _ ->
                                if (allGranted) {
                                    // Shooting is offered when only the add slot exists. Otherwise
                                    // it depends on whether the first item's URL contains mp4.
                                    // Example: [photo.jpg, add slot] has size 2, and the first
                                    // item has no mp4, so false is passed to SelectPopupWindow.
                                    var isShowShoot: Boolean
                                    isShowShoot = if (imageAdapter != null) {
                                        imageAdapter!!.data.run {
                                            when {
                                                size > 1 -> this[0].imageUrls.lowercase().contains("mp4")
                                                else -> true
                                            }
                                        }
                                    } else {
                                        true
                                    }
                                    showSelectorPopup(isShowShoot)
                                } else {
                                    // The user refused at least one of the two permissions.
                                    Kit.showErrorToast(com.obvera.commonui.R.string.hint_denied_permission)
                                }
                            }
                    } else {
                        // Same rule as in the permission callback, used when a permission is
                        // already held.
                        var isShowShoot: Boolean
                        isShowShoot = if (imageAdapter != null) {
                            imageAdapter!!.data.run {
                                when {
                                    size > 1 -> this[0].imageUrls.lowercase().contains("mp4")
                                    else -> true
                                }
                            }
                        } else {
                            true
                        }
                        showSelectorPopup(isShowShoot)
                    }
                } else {
                    picturePreview(position)
                }
            }
            setOnItemChildClickListener { _, v, position ->
                when (v.id) {
                    R.id.iv_delete -> {
                        val item = getItem(position)
                        // The add slot has an empty URL, so tapping its delete icon does nothing.
                        if (!TextUtils.isEmpty(item.imageUrls)) {
                            val builder = AlertDialog.Builder(this@ReplyTaskActivity)
                            builder.setTitle(getString(R.string.hint))
                            builder.setMessage(getString(R.string.confirm_delete))
                            builder.setPositiveButton(getString(R.string.confirm)) { _, _ ->
                                remove(item)
                                // setImage replaces the add slot once nine items exist, so a
                                // removal must put the slot back if it is gone.
                                if (!isHaveAdd()) {
                                    imageAdapter?.addData(ImageBean())
                                }
                            }
                            builder.setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                                dialog.dismiss()
                            }
                            builder.create().show()
                        }
                    }
                }
            }
        }
        // A remote URL is played straight from its URI. A local video uses the stored videoUri and
        // its cached first frame.
        rv_video.setOnClickListener {
            val url = videoBean?.imageUrls ?: ""
            if (url.contains("http")) {
                VideoPreviewActivity.start(this, url, Uri.parse(url), null)
            } else {
                VideoPreviewActivity.start(this, "", videoUri, firstFrame)
            }
        }
        // Returns true to consume the long press. Deleting hides rv_video again, so btn_save goes
        // back to the image branches.
        rv_video.setOnLongClickListener {
            if (videoBean != null && videoBean!!.imageUrls != null) {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(getString(R.string.hint))
                builder.setMessage(getString(R.string.confirm_delete))
                builder.setPositiveButton(getString(R.string.confirm)) { _, _ ->
                    videoBean = ImageBean()
                    iv_video.setImageDrawable(null)
                    rv_video.visibility = View.GONE
                    rv_picture.visibility = View.VISIBLE
                }
                builder.setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                    dialog.dismiss()
                }
                builder.create().show()
            }
            true
        }
        // Each status row sets the value that saveData sends, then redraws both icons.
        layout_completed.setOnClickListener {
            taskStatus = 3
            refreshStatusUI()
        }
        layout_doing.setOnClickListener {
            taskStatus = 2
            refreshStatusUI()
        }
    }

    /**
     * 更新状态UI
     */
    private fun refreshStatusUI() {
        // Values other than 2 and 3 leave the icons unchanged.
        when (taskStatus) {
            2 -> {
                iv_doing.setImageResource(R.drawable.img_circle_yellow_yes)
                iv_completed.setImageResource(R.drawable.img_circle_not_check)
            }
            3 -> {
                iv_doing.setImageResource(R.drawable.img_circle_not_check)
                iv_completed.setImageResource(R.drawable.img_circle_yellow_yes)
            }
        }
    }

    /**
     * 检查输入完成状态
     */
    private fun checkData(): Boolean {
        // Only the completion text is checked here; the presence of targets is checked later, in
        // saveData.
        val dStatus = et_completion_status.text.toString().trim()
        if (TextUtils.isEmpty(dStatus)) {
            Kit.showErrorToast(getString(R.string.please_write_completion_status))
            return false
        }
        return true
    }


    private fun uploading(imagePath: ArrayList<ImageBean>) {
        var imgStr = ""
        val imgList = ArrayList<ImageBean>()
        imagePath.forEach {
            if (it.imageUrls.lowercase().contains("http")) {
                imgStr += ("," + it.imageUrls)
            } else {
                imgList.add(it)
            }
        }
        if (!imgList.isNullOrEmpty()) {
            val imageUpload = ImageUploadUtils(this, TAG)
            imageUpload.imageListUpload(
                imgList,
                object : ImageUploadUtils.UploadMultipleCallBack {
                    override fun uploadSuccess(imageList: MutableList<ImageBean>?) {
                        // A null or empty upload result saves nothing and shows no message.
                        if (imageList?.isNotEmpty() == true) {
                            val imgStrs = StringBuilder()
                            val videoStrs = StringBuilder()
                            if (imgStr.isNotBlank()) {
                                imgStrs.append(imgStr)
                            }
                            // A URL containing mp4 goes to the video string. If any is present,
                            // only the video is saved, with an empty image string.
                            imageList.forEach {
                                if (it.imageUrls.lowercase().contains("mp4")) {
                                    videoStrs.append(it.imageUrls)
                                } else {
                                    imgStrs.append("," + it.imageUrls)
                                }
                            }
                            if (videoStrs.isNotBlank()) {
                                saveData("", videoStrs.toString())
                            } else {
                                saveData(
                                    imgStrs.toString()
                                        .substring(1, imgStrs.toString().length),
                                    videoStrs.toString()
                                )
                            }
                        }
                    }

                    override fun uploadFail() {
                        Kit.showErrorToast("上传失败，请重试！")
                    }
                }).oss()
        } else {
            // Every item was already remote, so the leading comma is dropped and nothing is
            // uploaded.
            saveData(imgStr.substring(1, imgStr.length), "")
        }
    }

    /**
     * Sends the targets, an empty second field, the status, the comma-joined image URLs, the
     * completion text, the id and the video URL. Without motionTargets it only shows a prompt and
     * sends nothing. Success is handled by the updateTaskInfoResult observer.
     */
    fun saveData(imageList: String, videoList: String) {
        if (motionTargets.isNotEmpty()) {
            homeViewModel.updateTaskInfo(
                motionTargets,
                "",
                taskStatus.toString(),
                imageList,
                et_completion_status.text?.toString() ?: "",
                id.toString(),
                videoList
            )
        } else {
            Kit.showToast(getString(R.string.enter_index_prompt))
        }

    }

    /**
     * True when some item has an empty URL, which means the add slot is still in the list.
     */
    private fun isHaveAdd(): Boolean {
        imageAdapter!!.data.forEach { e ->
            if (TextUtils.isEmpty(e.imageUrls)) {
                return true
            }
        }
        return false
    }


    /**
     * 图片预览
     */
    private fun picturePreview(position: Int) {
        // Only non-empty URLs are collected. setImage always inserts before the add slot, so the
        // slot stays last and the adapter position still matches the index into mData.
        val mData: MutableList<String> = ArrayList()
        imageAdapter!!.data.forEach {
            if (!TextUtils.isEmpty(it.imageUrls)) {
                mData.add(it.imageUrls)
            }
        }
        PhotoViewer.setData(mData as ArrayList<String>?)
            .setCurrentPage(position)
            .setIndicatorType("INDICATOR_TYPE_TEXT")
            .setImgContainer(rv_picture)
            .setShowImageViewInterface(object : PhotoViewer.ShowImageViewInterface {
                override fun show(iv: ImageView, url: String) {
                    Glide.with(iv.context)
                        .load(url)
                        .into(iv)
                }
            })
            .start(this)
    }

    /**
     * 弹出图片选择对话框
     */
    private fun showSelectorPopup(isShowShoot: Boolean) {
        // The popup choices: 0 takes a photo through PublicUtils, 1 picks from the album, and 2
        // records a video.
        val selectPopupWindow = SelectPopupWindow(this, isShowShoot) { which ->
            when (which) {
                0 -> {
                    if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                        PublicUtils.startCameraPicCut2(this)
                    } else {
                        Kit.showErrorToast("no SD card")
                    }
                }
                1 -> {
                    pictureSelection(
                        this,
                        9 - (imageAdapter!!.data.size - 1),
                        PHOTO_ALBUM
                    )
                }
                2 -> {
                    if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                        // The output URI is stored before the camera returns, because the SHOOT
                        // result is read from videoUri rather than from the intent.
                        videoUri = startShoot(this, SHOOT)
                    } else {
                        Kit.showErrorToast("no SD card")
                    }
                }
            }
        }
        selectPopupWindow.showAtLocation(
            rv_picture,
            Gravity.BOTTOM,
            0, 0
        )
    }

    override fun initSubscribe() {
        homeViewModel.updateTaskInfoResult.observe(this) {
            val updateTaskInfoResult = it ?: return@observe
            // Shows a toast and closes the screen on success; a failure result is ignored here.
            if (updateTaskInfoResult.success != null) {
                try {
                    Toast.makeText(this, getString(R.string.answer_success), Toast.LENGTH_SHORT)
                        .show()
                    finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        homeViewModel.taskInfoFindByIdResult.observe(this) {
            val taskInfoFindByIdResult = it ?: return@observe
            if (taskInfoFindByIdResult.error != null) {
                RequestDialog.dismiss()
            }
            taskInfoFindByIdResult.success?.let { task ->
                RequestDialog.dismiss()
                // Joins name, data and unit for each target, ending each with a full-width comma,
                // then drops the final character. Example: name Run, data 5, unit km gives
                // "Run5km，", which becomes "Run5km".
                if (task.planTargetlList != null && task.planTargetlList?.isNotEmpty() == true) {
                    var str = ""
                    task.planTargetlList?.forEach {targetBean->
                        str += (targetBean.name + targetBean.data + targetBean.unit + "，")
                    }
                    tv_index_content.text = str.substring(0, str.length - 1)
                }
                //初始化计划指标
                if (task.motionTargetList!=null&&task.motionTargetList?.isNotEmpty()==true){
                    // These become planTargets, which are passed on to EnterActivity.
                    planTargets=task.motionTargetList!!
                }
                if (!task.completion.isNullOrBlank()) {
                    et_completion_status.setText(task.completion)
                }
                // A saved video replaces the grid. videoBean keeps the remote URL, so saving again
                // sends it without uploading.
                if (task.video!=null&&task.video?.isNotBlank() == true) {
                    rv_picture.visibility = View.GONE
                    rv_video.visibility = View.VISIBLE
                    Glide.with(applicationContext).load(task.video).into(iv_video)
                    videoBean= ImageBean().apply {
                        imageUrls = task.video?:""
                    }
                }
                if (task.image != null && task.image?.isNotBlank() == true) {
                    // Each saved URL goes through setImage with a null bitmap, so its width and
                    // height become the string "null".
                    val split = task.image!!.split(",")
                    split.forEach { data ->
                        setImage(data, null)
                    }
                }
            }
        }
    }

    /**
     * A sticky subscription, so an event posted before this screen registers is still delivered.
     */
    @Subscribe(sticky = true)
    fun finish(event: CommonEvent) {
        when (event.type) {
            CommonEvent.FINISH_ACTIVITY -> {
                finish()
            }
            CommonEvent.MOTION_TARGET_LIST -> {
                // Replaces the targets that saveData needs. The summary lists only targets whose
                // data is not blank.
                motionTargets = event.`object` as List<MotionTarget>
                if (motionTargets.isNotEmpty()) {
                    var str = ""
                    motionTargets.forEach {
                        if (!it.data.isNullOrBlank()) {
                            str += (it.name + it.data + it.unit + "，")
                        }
                    }
                    // If no target has data, the summary from the loaded task stays as it was.
                    if (str.isNotEmpty()) {
                        tv_index_content.text = str.substring(0, str.length - 1)
                    }
                }
            }
        }
    }

    /**
     * 图片选择
     */
    private fun pictureSelection(activity: Activity, imageSize: Int, requestCode: Int) {
        // The picker returns the chosen paths in the "selectItems" extra, which
        // getThreadAlbumResult reads. Single type means images and videos cannot be chosen
        // together.
        ImagePicker.getInstance()
            .setTitle(activity.getString(R.string.picture_selection)) //设置标题
            .showCamera(false) //设置是否显示拍照按钮
            .showImage(true) //设置是否展示图片
            .showVideo(true) //设置是否展示视频
            .setSingleType(true) //设置图片视频不能同时选择
            .setMaxCount(imageSize) //设置最大选择图片数目
            .setImageLoader(GlideLoader()) //设置自定义图片加载器
            .start(activity, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each case needs RESULT_OK; a cancelled or failed result falls through and is ignored.
        when {
            // 相机
            requestCode == CAMERA && resultCode == Activity.RESULT_OK -> {
                // Reads the photo from the shared inputPhotoFile and adds it to the grid on the UI
                // thread.
                PublicUtils.getCameraResult(this, inputPhotoFile, object : OnCameraListener {
                    override fun success(result: CameraResult) {
                        runOnUiThread {
                            setImage(result.path, result.bitmap)
                        }
                    }
                })
            }
            // 图片选择
            requestCode == 909 && resultCode == Activity.RESULT_OK -> {
                // Results under request code 909 come from PictureSelector and are handled by
                // analyticalSelectResults.
                val selectList: ArrayList<LocalMedia> = PictureSelector.obtainSelectorList(data)
                analyticalSelectResults(selectList)
            }
            requestCode == PHOTO_ALBUM && resultCode == Activity.RESULT_OK -> {
                if (data != null) {
                    // Decoding runs on a worker thread; the images are added to the grid back on
                    // the UI thread.
                    getThreadAlbumResult(data, object : OnListCameraListener {
                        override fun success(resultList: java.util.ArrayList<CameraResult>) {
                            runOnUiThread {
                                for (result in resultList) {
                                    setImage(result.path, result.bitmap)
                                }
                            }
                        }
                    })
                }
            }
            requestCode == SHOOT && resultCode == Activity.RESULT_OK -> {
                if (data != null) {
                    // Uses the videoUri stored by startShoot, but only when the result intent is
                    // not null.
                    setVideoData()
                }
            }
        }
    }

    private fun setVideoData() {
        // Gets the first frame of videoUri, switches the screen to the video view and records the
        // path and frame size in videoBean.
        PublicUtils.getLocalVideoBitmap(this, videoUri, object : OnCameraListener {
            override fun success(result: CameraResult) {
                rv_picture.visibility = View.GONE
                rv_video.visibility = View.VISIBLE
                Glide.with(applicationContext).load(result.bitmap).into(iv_video)
                this@ReplyTaskActivity.firstFrame = result.bitmap
                videoBean = ImageBean().apply {
                    imageUrls = result.path ?: ""
                }
                videoBean?.apply {
                    imageWidths = result.bitmap?.width.toString()
                    imageHeights = result.bitmap?.height.toString()
                }
            }
        })
    }

    /**
     * 异步解析相册选择结果
     */
    private fun getThreadAlbumResult(data: Intent, listener: OnListCameraListener) {
        // A path containing mp4 becomes the video through getUri and setVideoData and is left out
        // of the image list. Every other path is decoded to a bitmap. A failing item is logged and
        // skipped, and the listener is called even when the list ends up empty.
        val thread = Thread {
            val selectItems = data.getStringArrayListExtra("selectItems")
            val cameraResultList: ArrayList<CameraResult> = ArrayList()
            if (selectItems != null) {
                for (path in selectItems) {
                    try {
                        if (path.lowercase()
                                .contains("mp4")
                        ) {
                            if (File(path).isFile) {
                                videoUri = getUri(this, File(path))
                                setVideoData()
                            }
                            continue
                        }
                        val bitmap = BitmapFactory.decodeFile(path)
                        cameraResultList.add(CameraResult(path, bitmap))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            listener.success(cameraResultList)
        }
        thread.start()
    }


    /**
     * 设置图片
     */
    private fun setImage(path: String?, bitmap: Bitmap?) {
        // When the bitmap is null, the width and height become the string "null".
        val imageBean = ImageBean().apply {
            imageUrls = path ?: ""
            imageWidths = bitmap?.width.toString()
            imageHeights = bitmap?.height.toString()
        }
        // With nine entries, the last one (the add slot) is replaced, so the grid holds nine
        // images and no add slot. Example: eight images plus the slot make size 9, so the slot
        // becomes the ninth image. Otherwise the new image is inserted just before the slot.
        if (imageAdapter?.let { it.data.size == 9 } == true) {
            imageAdapter?.setData(imageAdapter?.data?.let { it.size - 1 }!!, imageBean)
        } else {
            imageAdapter?.addData(imageAdapter?.data?.let { it.size - 1 }!!, imageBean)
        }
    }

    /**
     * 启动录像功能
     * 将录制的视频通过onActivityResult方法回传
     */
    private fun startShoot(activity: Activity, requestCode: Int): Uri {
        // Recording is capped at 10 seconds and written to the given URI.
        val outUri: Uri = getUri(activity, PublicUtils.getFileName(true))
        val videoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        videoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10)
        videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, outUri)
        val resInfoList = activity.packageManager.queryIntentActivities(
            videoIntent,
            PackageManager.MATCH_DEFAULT_ONLY
        )
        // Grants read and write access on the URI to each app that can handle the capture intent,
        // so the camera app can write to the FileProvider URI.
        for (resolveInfo in resInfoList) {
            val packageName = resolveInfo.activityInfo.packageName
            activity.grantUriPermission(
                packageName,
                outUri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
        activity.startActivityForResult(videoIntent, requestCode)
        return outUri
    }

    private fun getUri(activity: Activity, file: File): Uri {
        // Below Android N a plain file URI is used. From N on, a FileProvider URI is used, with
        // the authority package name + ".provider".
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Uri.fromFile(file)
        } else {
            FileProvider.getUriForFile(
                activity,
                activity.packageName + ".provider",
                file
            )
        }
    }

    /**
     * 处理结果
     */
    private fun analyticalSelectResults(result: ArrayList<LocalMedia>) {
        for (media in result) {
            // Fills in a missing width or height from the file itself, choosing image or video
            // sizing by MIME type.
            if (media.width == 0 || media.height == 0) {
                if (PictureMimeType.isHasImage(media.mimeType)) {
                    val imageExtraInfo = MediaUtils.getImageSize(this, media.path)
                    media.width = imageExtraInfo.width
                    media.height = imageExtraInfo.height
                } else if (PictureMimeType.isHasVideo(media.mimeType)) {
                    val videoExtraInfo = MediaUtils.getVideoSize(this, media.path)
                    media.width = videoExtraInfo.width
                    media.height = videoExtraInfo.height
                }
            }
        }
        // Only the first selected item's compressed path is added to the grid; if it is empty, an
        // error toast is shown instead.
        if (!TextUtils.isEmpty(result[0].compressPath)) {
            runOnUiThread {
                setImage(result[0].compressPath, null)
            }
        } else {
            Kit.showErrorToast("数据有误，请重试！")

        }
    }
}
