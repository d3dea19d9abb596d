/*
 * Lets the user edit a task's text and attach up to nine images or one shot video, then posts a
 * TaskDetailsResult on the event bus and closes. The task arrives as a serializable intent extra
 * and fills the text field. A three-column grid's adapter holds the images, with an ImageBean
 * whose imageUrls is empty acting as the "add" tile. Tapping that tile asks for permissions and
 * opens a chooser. Results come back in onActivityResult and either go into the grid through
 * setImage or swap the grid for a video preview backed by videoBean. Confirm posts the text alone,
 * or uploads the attachments first and posts their comma-joined URLs.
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
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.CameraWindow2
import com.obvera.commonutils.dialog.PromptDialog
import com.obvera.commonutils.network.bean.CameraResult
import com.obvera.commonutils.network.bean.ImageBean
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.ImageUploadUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.OnCameraListener
import com.obvera.commonutils.utils.OnListCameraListener
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.RoundTransform
import com.obvera.commonutils.utils.VideoPreviewActivity
import com.obvera.teacher.R
import com.obvera.teacher.event.TeacherEvent
import com.obvera.teacher.network.bean.TaskDetailsResult
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.MediaUtils
import com.permissionx.guolindev.PermissionX
import com.wanglu.photoviewerlibrary.PhotoViewer
import kotlinx.android.synthetic.main.activity_new_task_details.*
import java.io.File

/**
 * 任务详情
 */
class NewTaskDetailsActivity : BaseActivity() {

    /**
     * Grid data; any bean with empty imageUrls is the add tile, which sits last while fewer than
     * nine images are attached.
     */
    lateinit var adapter: ImageAdapter

    companion object {
        private const val TAG = "NewTaskDetailsActivity"
        /**
         * Request codes matched in onActivityResult; the crop result is matched against a literal
         * 909 instead.
         */
        private const val CAMERA = 100
        private const val PHOTO_ALBUM = 101
        private const val SHOOT = 102

        /**
         * Companion fields are static, so they are shared across instances of this screen;
         * videoUri is set when shooting starts and read both by the SHOOT result and by the video
         * preview.
         */
        private var inputPhotoFile: File? = null
        private var videoUri: Uri? = null

        /**
         * The task travels under the "result" key and is read back in init.
         */
        fun start(context: Context, result: TaskDetailsResult?) {
            val intent = Intent(context, NewTaskDetailsActivity::class.java)
            intent.putExtra("result", result)
            context.startActivity(intent)
        }
    }

    private var result: TaskDetailsResult? = null
    override fun setLayoutViewId(): Int {
        return R.layout.activity_new_task_details
    }

    override fun init() {
        // Yields null when the extra is absent, in which case initData leaves the text field
        // empty.
        result = intent.getSerializableExtra("result") as TaskDetailsResult?
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        PublicUtils.scrollViewSlidingConflict(this, new_task_details_scroll)
        baseTitleView.visibility = View.VISIBLE
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this, R.color.common_bg))
        titleTv.text = getString(R.string.task_details)
        // Nested scrolling is turned off so the grid scrolls together with the outer scroll view
        // instead of on its own.
        task_detail_list.layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        task_detail_list.isNestedScrollingEnabled = false
        adapter = ImageAdapter()
        task_detail_list.adapter = adapter
        // Seeds the add tile, so the grid starts with exactly one item.
        adapter.addData(ImageBean())
    }

    override fun initData() {
        task_detail_et.setText(result?.content ?: "")
    }

    override fun initListener() {
        // An empty imageUrls identifies the add tile; tapping any other item opens the preview
        // instead.
        adapter.setOnItemClickListener { _, _, position ->
            if (TextUtils.isEmpty(adapter.getItem(position).imageUrls)) {
                PermissionX.init(this@NewTaskDetailsActivity)
                    .permissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    .explainReasonBeforeRequest()
                    .onExplainRequestReason { scope, deniedList, _ ->
                        scope.showRequestReasonDialog(
                            deniedList,
                            "为了能够正常的选择相册中的图片，请允许示例应用获取您的相册权限",
                            "允许",
                            "禁止"
                        )
                    }
                    .onForwardToSettings { scope, deniedList ->
                        scope.showForwardToSettingsDialog(
                            deniedList,
                            "您需要去设置中手动开启权限",
                            "确定",
                            "取消"
                        )
                    }
                    .request { allGranted, _, _ ->
                        if (allGranted) {
                            // The shoot option is offered only while the grid holds just the add
                            // tile, so a video can be chosen only before any image is attached.
                            showSelectorPopup(adapter.data.size == 1)
                        } else {
                            Kit.showErrorToast(com.obvera.commonui.R.string.hint_denied_permission)
                        }
                    }
            } else {
                //图片预览
                picturePreview(position)
            }
        }
        // Registers the delete button for child clicks; the check below ignores it on the add
        // tile.
        adapter.addChildClickViewIds(R.id.delete_img_btn)
        adapter.setOnItemChildClickListener { _, view, position ->
            val item = adapter.getItem(position)
            if (view.id == R.id.delete_img_btn && !TextUtils.isEmpty(item.imageUrls)) {
                deleteClick(item)
            }
        }
        // A null item tells deleteClick to remove the video rather than an image.
        delete_video_btn.setOnClickListener { deleteClick(null) }
        release_news_video_layout.setOnClickListener {
            VideoPreviewActivity.start(this, "", videoUri, firstFrame)
        }
        btn_confirm.setOnClickListener {
            // Stored in a field because uploadSuccess reads it later, after the asynchronous
            // upload finishes.
            content = task_detail_et.text.toString().trim()
            if (TextUtils.isEmpty(content)) {
                Kit.showErrorToast(getString(R.string.please_describe_the_task_details))
            } else {
                // No images and no visible video means nothing to upload, so both media strings
                // are posted empty.
                if (adapter.data.size == 1 && release_news_video_layout.visibility == View.GONE) {
                    BusUtils.post(TeacherEvent(TeacherEvent.TASK_DETAILS, TaskDetailsResult(content, "", "")))
                    finish()
                } else {
                    val imgList = ArrayList<ImageBean>()
                    // With only the add tile left, the attachment must be the video, so only
                    // videoBean is uploaded; otherwise the loop collects every real image, e.g.
                    // two images plus the add tile yields a two-item list.
                    if (adapter.data.size == 1) {
                        imgList.add(videoBean)
                    } else {
                        for (bean in adapter.data) {
                            if (!TextUtils.isEmpty(bean.imageUrls)) {
                                imgList.add(bean)
                            }
                        }
                    }
                    uploading(imgList)
                }
            }
        }
    }

    /**
     * Asks for confirmation; on confirm it removes the image, or for a null item hides the video
     * preview and shows the grid again.
     */
    private fun deleteClick(item: ImageBean?) {
        val deleteDialog = PromptDialog(this)
        deleteDialog.setTitle(getString(R.string.hint))
        deleteDialog.setContent(getString(R.string.delete_this_item))
        deleteDialog.isShowCancel(true)
        deleteDialog.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
            override fun onConfirm() {
                if (item != null) {
                    adapter.remove(item)
                    // Restores the add tile if the grid was full; e.g. nine images with no tile,
                    // delete one, leaves eight, so a tile is appended.
                    if (!isHaveAdd()) {
                        //如果没有就添加
                        adapter.addData(ImageBean())
                    }
                } else {
                    // videoBean keeps its old value, but confirm reads it only while the video
                    // layout is visible.
                    task_detail_list.visibility = View.VISIBLE
                    release_news_video_layout.visibility = View.GONE
                }
            }

            override fun onCancel() {
            }
        })
        deleteDialog.show()
    }

    private var content = ""

    private fun uploading(imagePath: ArrayList<ImageBean>) {
        // The upload starts only when oss() is called on the configured helper.
        ImageUploadUtils(this, TAG)
            .imageListUpload(imagePath, object : ImageUploadUtils.UploadMultipleCallBack {
                override fun uploadSuccess(imageList: List<ImageBean>?) {
                    // The URL string is placed in the image field if it contains ".jpg" and in the
                    // video field if it contains ".mp4"; e.g. "a.jpg,b.jpg" fills the image field
                    // and leaves the video field empty.
                    val s = getImgUrlStr(imageList!!)
                    BusUtils.post(
                        TeacherEvent(
                            TeacherEvent.TASK_DETAILS,
                            TaskDetailsResult(
                                content,
                                if (s.contains(".jpg")) s else "",
                                if (s.contains(".mp4")) s else ""
                            )
                        )
                    )
                    finish()
                }

                // On failure the screen stays open so the user can confirm again.
                override fun uploadFail() {
                    Kit.showErrorToast("上传失败，请重试！")
                }
            }).oss()
    }

    /**
     * Joins imageUrls with commas and no trailing separator; e.g. [x, y] gives "x,y", and an empty
     * list gives "".
     */
    private fun getImgUrlStr(imageList: List<ImageBean>): String {
        val sb = StringBuilder()
        for (i in imageList) if (sb.isEmpty()) sb.append(i.imageUrls) else sb.append("," + i.imageUrls)
        return sb.toString()
    }

    /**
     * True when the add tile (an empty imageUrls) is still in the grid.
     */
    fun isHaveAdd(): Boolean {
        for (bean in adapter.data) {
            if (TextUtils.isEmpty(bean.imageUrls)) {
                return true
            }
        }
        return false
    }

    /**
     * 相册，拍照，选择视频弹窗
     */
    private fun showSelectorPopup(isShowShoot: Boolean) {
        // Callback index 0 takes a photo for cropping, 1 opens the album, and 2 starts video
        // shooting.
        CameraWindow2(
            this,
            isShowShoot
        ) { position ->
            when (position) {
                0 -> PublicUtils.startCameraPicCut2(this)
                // Caps the album pick at the free slots: e.g. three images plus the add tile is
                // size 4, so 9 − 3 = 6 more may be chosen.
                1 -> PublicUtils.pictureSelection(
                    this, (9 - (adapter.data.size - 1)),
                    PHOTO_ALBUM
                )

                // Kept so the SHOOT result and the preview can find the recorded file.
                2 -> videoUri = PublicUtils.startShoot(this, SHOOT)
            }
        }.showAtLocation(task_detail_list, Gravity.BOTTOM, 0, 0)
    }

    override fun initSubscribe() {
    }

    lateinit var videoBean: ImageBean

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CAMERA && resultCode == RESULT_OK) {//拍照
            PublicUtils.getCameraResult(this, inputPhotoFile, object : OnCameraListener {
                override fun success(result: CameraResult) {
                    // Posted to the UI thread so the adapter is only changed on the main thread.
                    runOnUiThread { setImage(result.path, result.bitmap) }
                }
            })
        } else if (requestCode == 909 && resultCode == RESULT_OK) {//剪裁
            // 图片、视频、音频选择结果回调
            val selectList: ArrayList<LocalMedia> = PictureSelector.obtainSelectorList(data)
            //类型分析
            analyticalSelectResults(selectList)
        } else if (requestCode == PHOTO_ALBUM && resultCode == RESULT_OK && null != data) {//相册返回的数据
            // Each returned picture goes through setImage in turn, so the nine-item limit is
            // checked once per picture.
            PublicUtils.getThreadAlbumResult(
                data,
                object : OnListCameraListener {
                    override fun success(result: ArrayList<CameraResult>) {
                        runOnUiThread {
                            for (cameraResult in result) {
                                setImage(cameraResult.path, cameraResult.bitmap)
                            }
                        }
                    }
                })
        } else if (requestCode == SHOOT && resultCode == RESULT_OK) {//拍摄视频
            // On success the grid is hidden and the video thumbnail is shown with 5dp rounded
            // corners.
            PublicUtils.getLocalVideoBitmap(
                this,
                videoUri,
                object : OnCameraListener {
                    override fun success(result: CameraResult) {
                        task_detail_list.visibility = View.GONE
                        release_news_video_layout.visibility = View.VISIBLE
                        Glide.with(
                            applicationContext
                        )
                            .load(result.bitmap)
                            .apply(
                                RequestOptions.bitmapTransform(
                                    RoundTransform(
                                        PublicUtils.dip2px(this@NewTaskDetailsActivity, 5f)
                                    )
                                )
                            )
                            .into(release_news_video_img)
                        // Kept as the first frame passed to VideoPreviewActivity.
                        firstFrame = result.bitmap
                        videoBean = ImageBean()
                        // If the bitmap is null, Kotlin's nullable toString makes the width and
                        // height the string "null".
                        videoBean.imageUrls = result.path ?: ""
                        videoBean.imageWidths = result.bitmap?.width.toString()
                        videoBean.imageHeights = result.bitmap?.height.toString()
                    }
                })
        }
    }

    private var firstFrame: Bitmap? = null

    /**
     * PictureSelector的选择结果处理
     */
    private fun analyticalSelectResults(result: ArrayList<LocalMedia>) {
        for (media in result) {
            if (media.width == 0 || media.height == 0) {
                if (PictureMimeType.isHasImage(media.mimeType)) {
                    val imageSize = MediaUtils.getImageSize(
                        this@NewTaskDetailsActivity,
                        media.path
                    )
                    media.width = imageSize.width
                    media.height = imageSize.height
                } else if (PictureMimeType.isHasVideo(media.mimeType)) {
                    val videoSize = MediaUtils.getVideoSize(
                        this@NewTaskDetailsActivity,
                        media.path
                    )
                    media.width = videoSize.width
                    media.height = videoSize.height
                }
            }
        }
        // An empty compressPath on the first item adds nothing and shows an error toast instead.
        if (!TextUtils.isEmpty(result[0].compressPath)) {
            runOnUiThread { setImage(result[0].compressPath, null) }
        } else Kit.showErrorToast("数据有误，请重试！")
    }

    /**
     * Wraps a path and optional bitmap size in an ImageBean and places it before the add tile.
     */
    private fun setImage(path: String?, bitmap: Bitmap?) {
        val bean = ImageBean()
        bean.imageUrls = path ?: ""
        bean.imageWidths = bitmap?.width.toString()
        bean.imageHeights = bitmap?.height.toString()
        // At size 9 (eight images plus the tile) the ninth image replaces the tile; otherwise it
        // is inserted just before it, e.g. at index 2 when the size is 3.
        if (adapter.data.size == 9) {
            adapter.setData(adapter.data.size - 1, bean)//替换添加图片
        } else {
            adapter.addData(adapter.data.size - 1, bean)
        }
    }

    /**
     * 图片预览
     */
    private fun picturePreview(position: Int) {
        // Collects only real image URLs; since the add tile is last, a tapped position equals that
        // image's index in this list.
        val list = ArrayList<String>()
        for (bean in adapter.data) {
            if (!TextUtils.isEmpty(bean.imageUrls)) {
                list.add(bean.imageUrls)
            }
        }
        // The grid is passed as the image container, and Glide loads each page's URL when it is
        // shown.
        PhotoViewer
            .setData(list)
            .setCurrentPage(position)
            .setIndicatorType("INDICATOR_TYPE_TEXT")
            .setImgContainer(task_detail_list)
            .setShowImageViewInterface(object : PhotoViewer.ShowImageViewInterface {
                override fun show(iv: ImageView, url: String) {
                    Glide.with(iv.context).load(url).into(iv)
                }
            })
            .start(this)
    }
}
