/*
 * Collects a new account's nickname, gender, birthday and optional avatar, then logs in with the
 * credentials passed through the launching intent and saves that profile. Submitting validates the
 * form, uploads a chosen avatar if there is one, then calls loginViewModel; its success observer
 * calls personalViewModel, whose success observer opens BindStudentActivity. The avatar comes from
 * PictureSelector and returns through onActivityResult, where setImage stores the local path in
 * imgPath. The skip link shows RegisterSuccessDialog, which posts an EVENT_FINISH bus event that
 * the @Subscribe handler answers by finishing the screen.
 */
package com.obvera.commonui.login

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.InputFilter
import android.text.TextUtils
import android.view.Gravity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonui.R
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.dialog.RegisterSuccessDialog
import com.obvera.commonui.login.viewmodel.LoginViewModel
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.SelectDateWindow
import com.obvera.commonutils.dialog.SelectTypeWindow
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
import java.io.File
import org.greenrobot.eventbus.Subscribe

class RegisterInfoActivity : BaseActivity() {

    /**
     * Both view models come from ViewModelProvider with the same ViewModelFactory and are created
     * lazily on first access, which happens when initSubscribe attaches observers.
     */
    private val personalViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this)).get<PersonalViewModel>(
            PersonalViewModel::class.java
        )
    }

    private val loginViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this)).get<LoginViewModel>(
            LoginViewModel::class.java
        )
    }

    /**
     * Credentials received from start(); they are never edited here and are sent back unchanged in
     * login().
     */
    private var account = ""
    private var password = ""
    private var phoneCode = ""
    private var accountType = 0

    /**
     * imgPath is the local file of the chosen avatar and decides whether submit uploads; imgUrl is
     * the remote address sent with the profile, reset to "" when no avatar is chosen.
     */
    private var imgPath = ""
    private var imgUrl = ""
    private var nickname = ""
    /**
     * sex holds the code "1" or "2" set by the gender picker and stays "" until a gender is
     * picked.
     */
    private var sex = ""
    private var birthday = ""
    /**
     * The last picker result, passed back to PictureSelector so the previous choice shows as
     * already selected.
     */
    private val mData = ArrayList<LocalMedia>()

    override fun setLayoutViewId(): Int {
        return R.layout.activity_register_info
    }

    /**
     * Missing string extras become "", and a missing accountType becomes 0.
     */
    override fun init() {
        account = intent.getStringExtra("account") ?: ""
        password = intent.getStringExtra("password") ?: ""
        phoneCode = intent.getStringExtra("phoneCode") ?: ""
        accountType = intent.getIntExtra("accountType", 0)
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        PublicUtils.setStatusBarView(this, findViewById(R.id.info_status_bar))
        PublicUtils.scrollViewSlidingConflict(this, findViewById(R.id.info_scroll))
        val nicknameEt = findViewById<EditText>(R.id.nickname_et)
        // Limits the nickname to 10 characters as the user types, so submit never sees a longer
        // value.
        nicknameEt.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.back_layout).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.clear_btn).setOnClickListener {
            findViewById<EditText>(R.id.nickname_et).setText("")
        }
        findViewById<ImageView>(R.id.avatar_img).setOnClickListener {
            // The explanation and request run only when neither storage permission is granted; if
            // either one is granted, the picker opens at once.
            if (!PermissionX.isGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && !PermissionX.isGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                SnackbarUtils.Custom(
                    titleTv,
                    "相册权限使用说明:在使用修改用户头像功能时，从相册中选取图片上传/直接拍照上传。",
                    5000
                ).gravityFrameLayout(Gravity.TOP).show()
                PermissionX.init(this)
                    .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onForwardToSettings { scope, deniedList ->
                        if (isFirstPermissionX) {
                            // The first forward-to-settings callback only clears the flag; later
                            // ones show the dialog that sends the user to system settings.
                            isFirstPermissionX = false
                        } else {
                            scope.showForwardToSettingsDialog(
                                deniedList, "您需要去设置中手动开启权限", "确定", "取消"
                            )
                        }
                    }
                    .request { allGranted: Boolean, _: List<String>, _: List<String> ->
                        if (allGranted) {
                            showSelectorPopup()
                        } else {
                            Kit.showErrorToast(R.string.hint_denied_permission)
                        }
                    }
            } else {
                showSelectorPopup()
            }
        }
        findViewById<LinearLayout>(R.id.gender_layout).setOnClickListener {
            val gender = listOf(
                getString(R.string.male),
                getString(R.string.female)
            )
            // Picker index 0 maps to sex "1" and any other index to "2"; the chosen label is
            // copied into gender_tv, which submit checks.
            SelectTypeWindow(
                this, findViewById<LinearLayout>(R.id.gender_layout),
                gender, getString(R.string.please_select_gender),
                { value: String, position: Int ->
                    // 1是男，2是女
                    sex = if (position == 0) {
                        "1"
                    } else {
                        "2"
                    }
                    findViewById<TextView>(R.id.gender_tv).text = value
                }, true, 0
            )
        }
        findViewById<LinearLayout>(R.id.birthday_layout).setOnClickListener {
            // The callback only writes the label, zero-padding month and day, so year 2010, month
            // 3, day 7 shows as "2010-03-07"; submit later reads birthday back from this label.
            val selectDateWindow = SelectDateWindow(
                this,
                true,
                true,
                true,
                { year: Int, month: Int, day: Int ->
                    findViewById<TextView>(R.id.birthday_tv).text = "$year-${
                        if (month < 10) {
                            "0$month"
                        } else {
                            month.toString()
                        }
                    }-${
                        if (day < 10) {
                            "0$day"
                        } else {
                            day.toString()
                        }
                    }"
                })
            selectDateWindow.showAtLocation(findViewById<LinearLayout>(R.id.birthday_layout), Gravity.BOTTOM, 0, 0)
        }
        findViewById<TextView>(R.id.not_set_temporarily_tv).setOnClickListener {
            showRegisterSuccessDialog()
        }
        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // Fields are read and trimmed at submit time, so a nickname made only of spaces counts
            // as empty.
            nickname = findViewById<EditText>(R.id.nickname_et).text.toString().trim()
            val genderText = findViewById<TextView>(R.id.gender_tv).text.toString().trim()
            birthday = findViewById<TextView>(R.id.birthday_tv).text.toString().trim()
            if (TextUtils.isEmpty(nickname)) {
                Kit.showErrorToast(R.string.please_enter_a_nickname)
                return@setOnClickListener
            }
            // Validation checks the gender label text rather than the sex field; both are set
            // together by the gender picker.
            if (TextUtils.isEmpty(genderText)) {
                Kit.showErrorToast(R.string.please_select_gender)
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(birthday)) {
                Kit.showErrorToast(R.string.please_select_birthday)
                return@setOnClickListener
            }
            // With an avatar, login waits for the upload callback; without one, imgUrl is cleared
            // and login starts immediately.
            if (!TextUtils.isEmpty(imgPath)) {
                uploading(imgPath)
            } else {
                imgUrl = ""
                login()
            }
        }
    }

    override fun initData() {}

    /**
     * The outcome arrives through loginResult, observed in initSubscribe.
     */
    private fun login() {
        loginViewModel.login(account, password, phoneCode)
    }

    /**
     * Called only from the login success observer, so the profile is saved after a successful
     * login.
     */
    private fun modifyInfo() {
        personalViewModel.modifyUserInfo(nickname, imgUrl, sex, birthday)
    }

    override fun initSubscribe() {
        // Null results are ignored; an error shows a toast, and a success continues the chain by
        // saving the profile.
        loginViewModel.loginResult.observe(this, Observer {
            it ?: return@Observer
            it.error?.run {
                Kit.showErrorToast(this)
            }
            it.success?.run {
                // The account is always stored; the phone code is stored only when accountType is
                // 1.
                SpUtils.putNotSp("account", account)
                if (accountType == 1) {
                    SpUtils.putNotSp("sp_phone_code", phoneCode)
                }
                modifyInfo()
            }
        })

        // On success the nickname and uploaded avatar URL (possibly "") are handed to
        // BindStudentActivity.
        personalViewModel.modifyUserInfoResult.observe(this, Observer {
            it ?: return@Observer
            it.error?.run {
                Kit.showErrorToast(this)
            }
            it.success?.run {
                // 绑定学生
                BindStudentActivity.start(this@RegisterInfoActivity, nickname, imgUrl)
            }
        })
    }

    /**
     * 注册成功弹框
     */
    private fun showRegisterSuccessDialog() {
        // Confirm and close both post the same EVENT_FINISH event, so either way ends this screen
        // through the bus handler.
        val registerSuccessDialog = RegisterSuccessDialog(this)
        registerSuccessDialog.setOnConfirmListener(object : RegisterSuccessDialog.OnConfirmListener {
            override fun onConfirm() {
                BusUtils.post(CommonEvent(EVENT_FINISH, null))
            }

            override fun onClose() {
                BusUtils.post(CommonEvent(EVENT_FINISH, null))
            }
        })
        registerSuccessDialog.show()
    }

    private fun uploading(imagePath: String) {
        // On success the returned URL, or "" if null, is stored before login starts, so modifyInfo
        // later sends that URL.
        val imageUploadUtils = ImageUploadUtils(this, TAG)
        imageUploadUtils.imageUpload(imagePath, object : ImageUploadUtils.UploadSingleCallBack {
            override fun uploadSuccess(imageUrl: String?) {
                imgUrl = imageUrl ?: ""
                login()
            }

            override fun uploadFail() {
                // The failure toast is posted to the UI thread; imgPath is kept, so pressing
                // submit again retries the upload.
                runOnUiThread {
                    Kit.showErrorToast("图片上传失败，请重试！")
                }
            }
        }).oss()
    }

    /**
     * Starts true and is cleared by the first forward-to-settings callback.
     */
    private var isFirstPermissionX = true

    // 显示选择器
    private fun showSelectorPopup() {
        // Opens an image-only gallery with a camera entry, crop and compress engines, and at most
        // one selection; the result returns to onActivityResult under
        // PictureConfig.CHOOSE_REQUEST.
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

    /**
     * Each result is matched by request code and accepted only with RESULT_OK; the photo-album and
     * crop branches also require non-null data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CAMERA && resultCode == RESULT_OK) {
            tailorUri = PublicUtils.startPhotoZoom(
                this, FileProvider.getUriForFile(
                    this, "$packageName.provider",
                    inputPhotoFile!!
                ), TAILOR
            )
        } else if (requestCode == PHOTO_ALBUM && resultCode == RESULT_OK && data != null) {
            tailorUri = PublicUtils.startPhotoZoom(this, data.data!!, TAILOR)
        } else if (requestCode == TAILOR && resultCode == RESULT_OK && data != null) {
            // The crop result is read from the tailorUri stored by an earlier branch, and the
            // image is applied on the UI thread.
            PublicUtils.getPhotoZoomResult(this, tailorUri,
                object : OnCameraListener {
                    override fun success(result: CameraResult) {
                        runOnUiThread {
                            setImage(result.path, result.bitmap)
                        }
                    }
                })
        } else if (resultCode == RESULT_OK
            && (requestCode == PictureConfig.CHOOSE_REQUEST
                    || requestCode == PictureConfig.REQUEST_CAMERA)
        ) {
            // 图片选择结果回调
            val selectList = PictureSelector.obtainSelectorList(data)
            // Picker results, from the gallery or its camera entry, are handled by
            // analyticalSelectResults.
            analyticalSelectResults(selectList)
        }
    }

    /**
     * Fills in a missing width or height by reading the image or video size from its path, then
     * keeps the list as the current selection.
     */
    private fun analyticalSelectResults(result: ArrayList<LocalMedia>) {
        for (media in result) {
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
        // mData is replaced rather than appended, so it holds only the latest selection.
        mData.clear()
        mData.addAll(result)
        // Only the first entry's compressed path is used; if it is blank, an error toast is shown
        // and the current avatar and imgPath stay as they were.
        if (!TextUtils.isEmpty(mData[0].compressPath)) {
            runOnUiThread {
                setImage(mData[0].compressPath, null)
            }
        } else {
            Kit.showErrorToast("数据有误，请重试！")
        }
    }

    /**
     * Loads the path into the avatar view as a circle, showing default_head while loading and if
     * loading fails.
     */
    private fun setImage(path: String?, bitmap: Bitmap?) {
        val requestOptions = RequestOptions().circleCrop()
            .placeholder(R.drawable.default_head)
            .error(R.drawable.default_head)
        Glide.with(this).load(path).apply(requestOptions).into(findViewById<ImageView>(R.id.avatar_img))
        // A null path becomes "", so a later submit skips the upload.
        imgPath = path ?: ""
    }

    /**
     * EventBus handler; events of any other type are ignored, and EVENT_FINISH calls
     * Activity.finish().
     */
    @Subscribe
    fun finish(event: CommonEvent) {
        if (event.type == EVENT_FINISH) {
            finish()
        }
    }

    companion object {

        private const val TAG = "RegisterInfoActivity"

        /**
         * As companion properties, these are shared by every instance of the activity rather than
         * held per instance.
         */
        private var tailorUri: Uri? = null
        private var inputPhotoFile: File? = null

        /**
         * 拍照
         */
        private const val CAMERA = 100

        /**
         * 相册
         */
        private const val PHOTO_ALBUM = 101

        /**
         * 裁剪
         */
        private const val TAILOR = 102

        /**
         * 注册完成
         */
        private const val EVENT_FINISH = 0x01

        /**
         * Puts the four values under the keys that init() reads, so the key strings here and there
         * must match.
         */
        fun start(context: Context, account: String, password: String, phoneCode: String, accountType: Int) {
            val intent = Intent(context, RegisterInfoActivity::class.java)
            intent.putExtra("account", account)
            intent.putExtra("password", password)
            intent.putExtra("phoneCode", phoneCode)
            intent.putExtra("accountType", accountType)
            context.startActivity(intent)
        }
    }
}
