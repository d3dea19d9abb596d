/*
 * Lets the user view their current avatar, pick and crop a new image, upload it, and save the
 * resulting URL. Two fields hold the state: headPath is the newly picked local file, and headUrl
 * is the remote address. The camera button checks storage permission and opens the picture
 * selector. Its result reaches onActivityResult, which passes the chosen path to setImage. Confirm
 * uploads headPath, and the upload callback then either calls a PersonalViewModel method or posts
 * an event, depending on type. Observers set in initSubscribe show a toast, post bus events and
 * close the screen once the server reports success.
 */
package com.obvera.commonui.personal

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonui.R
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.bean.CameraResult
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.GlideEngine
import com.obvera.commonutils.utils.ImageFileCompressEngine
import com.obvera.commonutils.utils.ImageFileCropEngine
import com.obvera.commonutils.utils.ImageUploadUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.MeOnCameraInterceptListener
import com.obvera.commonutils.utils.OnCameraListener
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SnackbarUtils
import com.obvera.commonutils.utils.SpUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnQueryFilterListener
import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.utils.MediaUtils
import com.permissionx.guolindev.PermissionX
import com.wanglu.photoviewerlibrary.PhotoViewer
import org.json.JSONObject
import java.io.File

/**
 * 头像修改
 */
class ModifyAvatarActivity : BaseActivity(){
    /**
     * Companion members are static, so tailorUri is shared by every instance of this screen and
     * keeps the crop target between the launch of the crop step and its result.
     */
    companion object{
        private var inputPhotoFile: File? = null

        /**
         * 裁切后的图片Uri
         */
        private var tailorUri: Uri? = null

        /**
         * type==1->修改用户信息
         * type==3->同步阅卷页面
         * 其他->修改学生头像
         */
        fun start(context: Context, headUrl: String, type: Int, studentId: String) {
            // The extra keys here must match the ones read in init. Type 1 edits the user's own
            // info, type 3 only reports the uploaded URL back by event, and any other value edits
            // the student given by studentId.
            val intent = Intent(context, ModifyAvatarActivity::class.java)
            intent.putExtra("headUrl", headUrl)
            intent.putExtra("type", type)
            intent.putExtra("studentId", studentId)
            context.startActivity(intent)
        }

        private val TAG = ModifyAvatarActivity::class.java.simpleName

        //相机
        private const val CAMERA: Int = 100

        //相册选择参数
        private const val PHOTO_ALBUM: Int = 101

        //裁切
        private const val TAILOR: Int = 102
    }
    /**
     * When true, the student observer sends an empty string instead of headUrl. A successful
     * upload resets it to false.
     */
    private var isDelete = false
    /**
     * Chooses the save path in uploadSuccess. The default 0 falls into the student branch.
     */
    private var type = 0
    /**
     * Created lazily on first use, with this activity as the ViewModelProvider owner.
     */
    private val personalViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this))
            .get(PersonalViewModel::class.java)
    }
    /**
     * Stays empty until an image is picked. Confirm refuses to upload while it is empty.
     */
    private var headPath = ""
    /**
     * Starts as the URL passed in and is replaced by the uploaded image's URL.
     */
    private var headUrl = ""
    private var studentId = ""
    /**
     * Holds only the latest selection and is handed back to the picker as preselected data.
     */
    private val mData = ArrayList<LocalMedia>()
    /**
     * The first forward-to-settings callback is skipped, and only later denials show the settings
     * dialog.
     */
    private var isFirstPermissionX = true

    override fun setLayoutViewId(): Int = R.layout.activity_modify_avatar


    override fun init() {
        // Missing extras become an empty string or 0.
        headUrl = intent.getStringExtra("headUrl") ?: ""
        type = intent.getIntExtra("type", 0)
        studentId = intent.getStringExtra("studentId") ?: ""
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.set_avatar)
    }

    override fun initData() {
        // An empty URL shows the default head drawable.
        showImg(headUrl)
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.avatar_img).setOnClickListener {

            // A freshly picked local file wins over the stored URL. For example, after a pick,
            // headPath is previewed even though headUrl still holds the old address.
            val path = if (headPath.isNotBlank()) headPath else {
                if (headUrl.isNotBlank()) headUrl else {
                    ""
                }
            }
            if (TextUtils.isEmpty(path)) {
                Kit.showErrorToast("请先上传图片")
                return@setOnClickListener
            }
            picturePreview(path)
        }
        findViewById<ImageView>(R.id.camera_img).setOnClickListener {
            // Either storage permission is enough to open the picker straight away.
            if (PermissionX.isGranted(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) || PermissionX.isGranted(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            ) {
                showSelectorPopup()
            } else {
                // The explanation shows at the top for 5000 ms while the permission request runs.
                SnackbarUtils.Custom(
                    titleTv,
                    "相册权限使用说明:在使用修改用户头像功能时，从相册中选取图片上传/直接拍照上传。",
                    5000
                ).gravityFrameLayout(Gravity.TOP).show()
                PermissionX.init(this)
                    .permissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    .onForwardToSettings { scope, deniedList ->
                        if (isFirstPermissionX) {
                            isFirstPermissionX = false
                        } else {
                            scope.showForwardToSettingsDialog(
                                deniedList,
                                "您需要去设置中手动开启权限",
                                "确定",
                                "取消"
                            )
                        }

                    }.request { allGranted, grantedList, deniedList ->
                        if (allGranted) {
                            showSelectorPopup()
                        } else {
                            Kit.showErrorToast(R.string.hint_denied_permission)
                        }
                    }
            }
        }
        // Without a new pick, headPath is empty, so confirming just the original avatar shows an
        // error.
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            if (!TextUtils.isEmpty(headPath)) {
                uploading(headPath)
            } else Kit.showErrorToast(R.string.please_set_an_avatar_first)
        }
    }

    private fun picturePreview(url: String) {
        // Opens a single-image viewer anchored to the avatar view and loads the image with Glide.
        val instance = PhotoViewer.setIndicatorType("INDICATOR_TYPE_TEXT")
        instance.setClickSingleImg(url, findViewById<ImageView>(R.id.avatar_img)).setShowImageViewInterface(object :
            PhotoViewer.ShowImageViewInterface {
            override fun show(iv: ImageView, url: String) {
                Glide.with(iv.context).load(url).into(iv)
            }
        }).start(this)
    }

    /**
     * 弹出选择图片框
     */
    private fun showSelectorPopup() {
        // Images only, at most one, with a camera tile and crop and compress engines. The result
        // comes back to onActivityResult under PictureConfig.CHOOSE_REQUEST.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(GlideEngine.createGlideEngine())
            .setCropEngine(ImageFileCropEngine())
            .setCompressEngine(ImageFileCompressEngine())
            .setSelectorUIStyle(PictureSelectorStyle())
            .isPageSyncAlbumCount(true)
            .setCameraInterceptListener(MeOnCameraInterceptListener())
            .isDisplayCamera(true)
            .setQueryFilterListener(object : OnQueryFilterListener {
                override fun onFilter(media: LocalMedia): Boolean {
                    return false
                    }
                })
            .setLanguage(-2)
            .setMaxSelectNum(1)
            .setSelectedData(mData)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Branches are tested from top to bottom, and only the first match runs.
        when {
            requestCode == CAMERA && resultCode == RESULT_OK -> {
                // Needs inputPhotoFile to be non-null, or the !! throws.
                // FileProvider.getUriForFile also throws unless a provider with this authority is
                // configured.
                val uriForFile =
                    FileProvider.getUriForFile(this, this.packageName + ".provider", inputPhotoFile!!);
                // The crop target is kept in tailorUri so the TAILOR branch can read the cropped
                // output.
                tailorUri = PublicUtils.startPhotoZoom(this, uriForFile, TAILOR)
            }
            requestCode == PHOTO_ALBUM && resultCode == RESULT_OK && data != null -> {
                tailorUri = PublicUtils.startPhotoZoom(this, data.data!!, TAILOR)
            }
            requestCode == TAILOR && resultCode == RESULT_OK && data != null -> {
                // runOnUiThread puts the view update on the main thread whichever thread calls
                // success.
                PublicUtils.getPhotoZoomResult(this, tailorUri, object : OnCameraListener {
                    override fun success(result: CameraResult) {
                        runOnUiThread {
                            setImage(result.path, result.bitmap)
                        }
                    }
                })
            }
            // Handles results from both the picker and its own camera request.
            resultCode == RESULT_OK && (requestCode == PictureConfig.CHOOSE_REQUEST || requestCode == PictureConfig.REQUEST_CAMERA) -> {
                // 图片选择结果回调
                val selectList = PictureSelector.obtainSelectorList(data)
                analyticalSelectResults(selectList)
            }
        }
    }

    /**
     * Expects at least one item. It fills in missing sizes, replaces mData, and then uses only the
     * first item's compressPath.
     */
    private fun analyticalSelectResults(result: ArrayList<LocalMedia>) {
        for (media in result) {
            // A width or height of 0 is filled in by reading the file. Media that is neither image
            // nor video is left as it is.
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
        // Clearing before adding keeps mData at just the newest selection, matching the maximum of
        // one.
        mData.clear()
        mData.addAll(result)
        // A blank compressPath leaves headPath unchanged and only shows an error.
        if (!TextUtils.isEmpty(mData[0].compressPath))
            runOnUiThread {
                setImage(mData[0].compressPath, null)
            }
        else
            Kit.showErrorToast("数据有误，请重试！")
    }

    /**
     * The bitmap is not used. A null path becomes empty, so showImg falls back to the default
     * drawable.
     */
    private fun setImage(path: String?, bitmap: Bitmap?) {
        headPath = path ?: ""
        showImg(headPath)
    }

    private fun showImg(headUrl: String) {
        val resourcesId = R.drawable.default_head
        // The default drawable is used both while loading and on failure, and the result is
        // cropped to a circle.
        val options = RequestOptions()
            .circleCrop()
            .placeholder(resourcesId)
            .error(resourcesId)
        Glide.with(this)
            .load(if (TextUtils.isEmpty(headUrl)) resourcesId else headUrl)
            .apply(options)
            .into(findViewById(R.id.avatar_img))
    }

    private fun uploading(imagePath: String) {
        // The callback is attached first, and oss() then starts the upload.
        val imageUploadUtils = ImageUploadUtils(this, "BaseActivity")
        val oss =
            imageUploadUtils.imageUpload(imagePath, object : ImageUploadUtils.UploadSingleCallBack {
                override fun uploadSuccess(imageUrl: String?) {
                    // headUrl is updated before the branch, so the student observer posts the new
                    // URL.
                    headUrl = imageUrl ?: ""
                    isDelete = false
                    when(type){
                        1->{
                            // Identity "1" sends a JSON object with only headUrl. Otherwise
                            // modifyUserInfo is called with every argument empty except the avatar
                            // URL.
                            if (SpUtils.getStringNotSp("current_identity") == "1") {
                                val jsonObject = JSONObject()
                                jsonObject.put("headUrl", imageUrl)
                                personalViewModel.updateTeacherInfo(jsonObject)
                            } else {
                                personalViewModel.modifyUserInfo("", imageUrl ?: "", "", "")
                            }
                        }
                        3->{
                            // Type 3 saves nothing through the view model. It posts event 39 with
                            // the URL and closes at once.
                            BusUtils.post(CommonEvent(39, imageUrl))
                            finish()
                        }
                        else->{
                            // A null URL is sent as an empty string.
                            personalViewModel.modifyStudentHeadUrl(studentId, imageUrl ?: "")
                        }
                    }
                }

                override fun uploadFail() {
                    // headPath is kept, so pressing confirm again retries the same file.
                    runOnUiThread {
                        Kit.showErrorToast("上传失败，请重试！")
                    }
                }
            })//上传头像
        oss.oss()
    }

    override fun initSubscribe() {
        // Null results are ignored. The screen closes only when success is non-null; otherwise it
        // stays open without a message.
        personalViewModel.modifyUserInfoResult.observe(this) {
            if (it == null) return@observe
            if (it.success != null){
                Kit.showSuccessToast(R.string.successfully_modified)
                BusUtils.post(CommonEvent(2, null))
                finish()
            }
        }
        personalViewModel.modifyStudentHeadUrlResult.observe(this) {
            if (it == null) return@observe
            if (it.success != null){
                Kit.showSuccessToast(R.string.successful_operation)
                BusUtils.post(CommonEvent(8, null))
                // Posts event 8, then event 2 carrying the new URL, or an empty string when
                // isDelete is set.
                BusUtils.post(CommonEvent(2, if (isDelete) "" else headUrl))
                finish()
            }
        }
        // Handles the teacher path from uploadSuccess with the same toast, event 2 and close as
        // the user-info observer.
        personalViewModel.updateTeacherInfoResult.observe(this){
            if (it == null) return@observe
            if (it.success != null){
                Kit.showSuccessToast(R.string.successfully_modified)
                BusUtils.post(CommonEvent(2, null))
                finish()
            }
        }
    }
}
