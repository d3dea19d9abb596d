/*
 * Lets a user add face photos for the student whose id arrives in the "id" extra, and enroll them
 * with a remote face service. On start it fetches an access token and the student's bound faces,
 * which fill a three-column grid of at most nine tiles; photos from the camera or gallery are
 * added beside them as local tiles. Confirming uploads only the unbound local photos, joins the
 * returned URLs into headUrls and requests a fresh token. The token observer then starts a chain:
 * each face-add result triggers updateBindFace, each bind result advances addIndex and adds the
 * next URL, and after the last URL the screen shows the reply and finishes. Deleting a bound tile
 * removes the face remotely and its binding, then reloads the list.
 */
package com.obvera.parent.device

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonui.dialog.SelectPopupWindow
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.RequestDialog
import com.obvera.commonutils.network.bean.CameraResult
import com.obvera.commonutils.network.bean.ImageBean
import com.obvera.commonutils.utils.ImageUploadUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.OnCameraListener
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SnackbarUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.mine.viewmodel.MineViewModel
import com.obvera.parent.network.bean.DeviceBean
import com.obvera.parent.ui.OnListCameraListener
import com.obvera.parent.ui.ReleaseImgAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.MediaUtils
import com.permissionx.guolindev.PermissionX
import com.wanglu.photoviewerlibrary.PhotoViewer
import kotlinx.android.synthetic.main.activity_add_identity_device.*
import java.io.File

/**
 * 用户身份设备添加
 */
class AddIdentityDeviceActivity : BaseActivity() {
    /**
     * Backs the photo grid; its items mix server-bound faces (non-blank cardId) with local picks
     * (blank cardId), and several handlers dereference it with !! once initView has set it.
     */
    private var imageAdapter: ReleaseImgAdapter? = null
    /**
     * Comma-joined URLs from the last successful upload; a non-blank value is what makes the token
     * observer start face enrollment, so it stays blank until an upload succeeds.
     */
    private var headUrls = ""
    /**
     * Read from the "id" extra in initData and passed through toInt() to the list, bind and delete
     * calls, so it must be a decimal integer string.
     */
    private var studentId = ""
    /**
     * Position in headUrls of the photo being enrolled; set to -1 after an upload and raised to 0
     * by the token observer before the first face-add call.
     */
    private var addIndex = -1
    /**
     * Token from the latest successful token result; both face add and face delete send it.
     */
    var accessToken = ""

    companion object {
        /**
         * Passed to ImageUploadUtils as its tag.
         */
        private const val TAG = "AddIdentityDeviceActivity"

        //照相
        private const val CAMERA = 100

        //相册
        private const val PHOTO_ALBUM = 101

        //确认裁切
        private const val TAILOR = 102

        //图片裁剪
        private var tailorUri: Uri? = null

        //相机拍照的原图
        private var inputPhotoFile: File? = null
        /**
         * Launches the screen with the student id under the "id" key, which initData reads back
         * with no null fallback.
         */
        fun start(
            context: Context,
            id: String
        ) {
            val intent = Intent(
                context,
                AddIdentityDeviceActivity::class.java
            )
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    /**
     * Created lazily through ParentViewModelFactory; every request and observer on this screen
     * goes through this one instance.
     */
    private val mineViewModel: MineViewModel by lazy {
        ViewModelProvider(
            this,
            ParentViewModelFactory(
                this
            )
        ).get(
            MineViewModel::class.java
        )
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_add_identity_device
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.add_face_photo)
        // Three columns, so the nine-tile cap fills three rows; nested scrolling is turned off for
        // the grid.
        rv_photo.layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        rv_photo.isNestedScrollingEnabled = false
        imageAdapter =
            ReleaseImgAdapter()
        rv_photo.adapter = imageAdapter
    }

    override fun initData() {
        // The !! throws if the activity is opened without the "id" extra; start() always supplies
        // it.
        studentId = intent.getStringExtra("id")!!
        // The token observer dismisses this dialog on either an error or a success, so the token
        // request, not the card list, ends the loading state.
        RequestDialog.show(this)
        mineViewModel.getBaiduFaceToken()
        // Its observer fills the grid with the faces already bound on the server.
        mineViewModel.listBindCard(1, studentId.toInt())
    }

    /**
     * Lets the first forward-to-settings callback pass silently; only later denials show the
     * settings dialog.
     */
    private var isFirstPermissionX = true
    override fun initListener() {
        fl_photo.setOnClickListener {
            // The rationale and request run only when neither storage permission is granted; if
            // either one is, the picker opens at once.
            if (!PermissionX.isGranted(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                &&!PermissionX.isGranted(
                    this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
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
                        if (isFirstPermissionX){
                            isFirstPermissionX = false
                        }else{
                            scope.showForwardToSettingsDialog(
                                deniedList, "您需要去设置中手动开启权限", "确定",
                                "取消"
                            )
                        }
                    }
                    .request { allGranted, _, _ ->
                        if (allGranted) {
                            showSelectorPopup(false)
                        } else {
                            Kit.showErrorToast(com.obvera.commonui.R.string.hint_denied_permission)
                        }
                    }
            }else{
                showSelectorPopup(false)
            }
        }
        btn_confirm.setOnClickListener {
            val mPostList: ArrayList<ImageBean> = ArrayList()
            // Entries without a URL, and those already bound on the server, are left out. If none
            // remain, nothing is uploaded and a toast asks for a photo first.
            for (mCircleImageBean in imageAdapter!!.data) {
                if (!TextUtils.isEmpty(mCircleImageBean.imageUrls) && mCircleImageBean.cardId.isBlank()) {
                    mPostList.add(mCircleImageBean)
                }
            }
            if (mPostList.isNotEmpty()) {
                // The upload result drives the enrollment chain through a new token request.
                uploading(mPostList)
            } else {
                Kit.showErrorToast(R.string.please_set_an_avatar_first)
            }
        }
        imageAdapter?.addChildClickViewIds(R.id.iv_delete)
        // Tapping a tile opens the full-size viewer at that position.
        imageAdapter?.setOnItemClickListener { _, _, position ->
            picturePreview(position)
        }
        imageAdapter?.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.iv_delete) {
                val deleteBean = imageAdapter?.getItem(position)
                // Tiles without a URL get no confirmation and stay in place.
                if (!TextUtils.isEmpty(deleteBean?.imageUrls)) {
                    val builder = AlertDialog
                        .Builder(this)
                    builder.setTitle(getString(R.string.hint)) //设置标题
                    builder.setMessage(getString(R.string.confirm_delete)) //设置内容
                    builder.setPositiveButton(
                        getString(R.string.confirm)
                    ) { _, _ ->
                        if (deleteBean != null) {
                            // The tile leaves the grid at once, before any server reply.
                            imageAdapter?.remove(deleteBean)
                            // Only server-bound tiles carry both values, and their faceToken is
                            // the card number set in setImage(DeviceBean); local picks are just
                            // dropped. The first argument is (Math.random() * 9 + 1) * 100000, a
                            // Double in [100000, 1000000), e.g. 0.5 gives 550000.0, sent as its
                            // string form.
                            if (deleteBean.cardId.isNotBlank() && deleteBean.faceToken.isNotBlank()) {
                                //百度人脸识别--删除人脸
                                mineViewModel.baiduFacedelete(
                                    ((Math.random() * 9 + 1) * (100000)).toString(), studentId,
                                    "student", deleteBean.faceToken,
                                    accessToken
                                )
                                //删除绑定的人脸
                                mineViewModel.deleteBindFace(deleteBean.cardId.toInt())
                            }
                        }
                    }
                    builder.setNegativeButton(
                        getString(R.string.cancel)
                    ) { mDialog, _ ->
                        mDialog.dismiss()
                    }
                    val mDialog = builder.create()
                    mDialog.show()
                }
            }
        }
    }

    /**
     * 查看大图
     *
     * @param index 选中图片的位置
     */
    private fun picturePreview(index: Int) {
        // Collects each non-empty URL in grid order as the viewer's pages.
        val previewPicturesList: MutableList<String> =
            ArrayList()
        val mImagePreviewBeans = imageAdapter?.data
        for (mCircleImageBean in mImagePreviewBeans!!) {
            if (!TextUtils.isEmpty(mCircleImageBean.imageUrls)) {
                previewPicturesList.add(mCircleImageBean.imageUrls)
            }
        }
        // The grid is passed as the image container, and Glide loads each page's URL when the
        // viewer asks for it.
        PhotoViewer
            .setData(previewPicturesList)
            .setCurrentPage(index)
            .setIndicatorType("INDICATOR_TYPE_TEXT")
            .setImgContainer(rv_photo)
            .setShowImageViewInterface(object : PhotoViewer.ShowImageViewInterface {
                override fun show(iv: ImageView, url: String) {
                    Glide
                        .with(iv.context)
                        .load(url)
                        .into(iv)
                }
            })
            .start(this)
    }

    /**
     * delete is handed to SelectPopupWindow unchanged; both calls here pass false.
     */
    private fun showSelectorPopup(delete: Boolean) {
        val selectorPopup =
            SelectPopupWindow(
                this,
                delete
            ) { index ->
                when (index) {
                    // Camera capture needs external storage in the "mounted" state; otherwise only
                    // a toast appears.
                    0 ->                                 //拍照
                        if ((Environment.getExternalStorageState() == "mounted")) {
                            PublicUtils.startCameraPicCut2(this)
                        } else {
                            Kit.showErrorToast("no SD card")
                        }
                    // The gallery limit is what is left of nine: with 4 tiles, 5 more can be
                    // picked, and the result returns under PHOTO_ALBUM.
                    1 ->                                 //相册
                        PublicUtils.pictureSelection(
                            this,
                            9 - imageAdapter!!.data.size,
                            PHOTO_ALBUM
                        )
                }
            }
        selectorPopup.showAtLocation(rv_photo, Gravity.BOTTOM, 0, 0)
    }

    //region 上传阿里云
    private fun uploading(imagePath: ArrayList<ImageBean>) {
        val conctCodeOssUpload = ImageUploadUtils(
            this,
            TAG
        )
        conctCodeOssUpload.imageListUpload(imagePath, object : ImageUploadUtils.UploadMultipleCallBack {
            override fun uploadSuccess(imageList: List<ImageBean>?) {
                // A null or empty list changes nothing, so headUrls keeps its previous value and
                // enrollment does not start.
                if (!imageList.isNullOrEmpty()) {
                    val stringBuffer = StringBuilder()
                    for (item in imageList) {
                        // Each URL gets a leading comma and the first comma is then cut, so ["a",
                        // "b"] builds ",a,b" and ends as "a,b".
                        stringBuffer.append(",").append(item.imageUrls)
                    }
                    stringBuffer.delete(0, 1)
                    headUrls = stringBuffer.toString()
                    if (headUrls.isNotBlank()) {
                        // Starting at -1 lets the token observer's increment land on the first
                        // URL; the fresh token request is what sets off enrollment.
                        addIndex = -1
                        //百度人脸识别--获取token
                        mineViewModel.getBaiduFaceToken()
                    }
                }
            }

            override fun uploadFail() {
                // Posted to the UI thread so the toast is shown from the upload callback.
                runOnUiThread {
                    Kit.showErrorToast("上传失败，请重试！")
                }
            }
        }).oss()
    }    //endregion

    /**
     * 异步获取相册图片，将uri转成bitmap
     *
     * @param data 启动相册回调
     */
    private fun getThreadAlbumResult(
        data: Intent,
        listener: OnListCameraListener
    ) {
        // Decodes each selected path on a new thread and calls the listener from that thread, so
        // the caller must switch to the UI thread itself, as onActivityResult does.
        val runnable =
            Runnable { // 子线程操作数据
                // Paths come from the "selectItems" string list; a missing list yields an empty
                // result.
                val selectList =
                    data.getStringArrayListExtra("selectItems")
                val list: MutableList<CameraResult> =
                    ArrayList()
                if (selectList != null) {
                    for (path in selectList) {
                        // A path that throws while decoding is logged and skipped; one that
                        // decodes to null is still added with a null bitmap.
                        try {
                            val myBitmap = BitmapFactory.decodeFile(path)
                            list.add(CameraResult(path, myBitmap))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                listener.success(list as ArrayList<CameraResult>)
            }
        Thread(runnable).start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Three results are handled: CAMERA for capture, request code 909 for PictureSelector
        // results, and PHOTO_ALBUM for the gallery; any result that is not RESULT_OK is ignored.
        if (requestCode == CAMERA && resultCode == Activity.RESULT_OK) {
            // Passes inputPhotoFile to the helper and adds the returned path and bitmap on the UI
            // thread.
            PublicUtils.getCameraResultResolveFlip(this, inputPhotoFile,
                object : OnCameraListener {
                    override fun success(result: CameraResult) {
                        runOnUiThread {
                            setImage(result.path, result.bitmap)
                        }
                    }
                })
        } else if (requestCode == 909 && resultCode == Activity.RESULT_OK) {
            // onResult Callback
            val selectList =
                PictureSelector.obtainSelectorList(data)
            analyticalSelectResults(selectList)
        } else if (requestCode == PHOTO_ALBUM && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                getThreadAlbumResult(
                    data,
                    object : OnListCameraListener {
                        override fun success(result: ArrayList<CameraResult>) {
                            runOnUiThread {
                                for (cameraResult in result) {
                                    setImage(
                                        cameraResult.path,
                                        cameraResult.bitmap
                                    )
                                }
                            }
                        }
                    })
            }
        }
    }

    /**
     * 处理选择的结果
     *
     * @param result
     */
    private fun analyticalSelectResults(result: ArrayList<LocalMedia>) {
        // Fills a zero width or height from the file for images and videos; other media types keep
        // zero.
        for (media in result) {
            if (media.width == 0 || media.height == 0) {
                if (PictureMimeType.isHasImage(media.mimeType)) {
                    val imageExtraInfo =
                        MediaUtils.getImageSize(
                            this,
                            media.path
                        )
                    media.width = imageExtraInfo.width
                    media.height = imageExtraInfo.height
                } else if (PictureMimeType.isHasVideo(media.mimeType)) {
                    val videoExtraInfo =
                        MediaUtils.getVideoSize(
                            this,
                            media.path
                        )
                    media.width = videoExtraInfo.width
                    media.height = videoExtraInfo.height
                }
            }
        }
        // Only the first selected item is added, and only by its compressed path; without one a
        // toast asks for a retry.
        if (!TextUtils.isEmpty(result[0].compressPath)) {
            runOnUiThread {
                setImage(
                    result[0].compressPath,
                    null
                )
            }
        } else {
            Kit.showErrorToast("数据有误，请重试！")
        }
    }

    /**
     * 设置图片
     *
     * @param imgUrl 返回图片路径
     * @param bmp
     */
    private fun setImage(imgUrl: String?, bmp: Bitmap?) {
        // Builds a local tile; with a null bitmap the width and height become the text "null",
        // since Kotlin's toString on a null receiver returns that.
        val imageBean = ImageBean()
        imageBean.imageUrls = imgUrl ?: ""
        imageBean.imageWidths = bmp?.width.toString()
        imageBean.imageHeights = bmp?.height.toString()
        // At nine tiles the last one is overwritten instead of appended, so the grid never grows
        // past nine: a tenth photo replaces index 8.
        if ((imageAdapter?.data?.size == 9 )) {
            val pos = imageAdapter?.data?.size
            if (pos != null) {
                imageAdapter?.setData(pos - 1, imageBean)
            }
        } else {
            imageAdapter?.addData(imageAdapter!!.data.size, imageBean)
        }
    }

    override fun initSubscribe() {
        // Serves two requests: at start it only stores the token because headUrls is blank; after
        // an upload it also starts enrollment with addIndex 0.
        mineViewModel.getBaiduFaceTokenResult.observe(this) { result ->
            if (result == null) {
                return@observe
            }
            val error = result.error
            if (error != null) {
                RequestDialog.dismiss()
            }
            val data = result.success
            if (data != null) {
                try {
                    RequestDialog.dismiss()
                    if (data.access_token != "") {
                        accessToken = data.access_token
                        //百度人脸识别--人脸录入
                        if (headUrls.isNotBlank()) {
                            addIndex++
                            uploadFacePhoto()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }//百度人脸识别--获取token
        // Each face-add success binds the returned face token to the URL at addIndex; a reply
        // without a face_token makes no bind call, so no further photo is added.
        mineViewModel.baiduFaceAddResult.observe(this) { result ->
            if (result == null) {
                return@observe
            }
            val error = result.error
            if (error != null) {
                Kit.showErrorToast(error)
            }
            val data = result.success
            if (data != null) {
                try {
                    if (data.result != null && data.result.face_token.isNotBlank()) {
                        //修改人脸照片是否是主头像
                        mineViewModel.updateBindFace(
                            data.result.face_token,
                            headUrls.split(",").toTypedArray()[addIndex],
                            studentId.toInt(), 1
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }//百度人脸识别--人脸录入
        // Each bind success moves to the next URL; once addIndex reaches the URL count,
        // uploadFacePhoto shows this reply's text and closes the screen.
        mineViewModel.updateBindFaceResult.observe(this) { result ->
            if (result == null) {
                return@observe
            }
            val error = result.error
            if (error != null) {
                Kit.showErrorToast(error)
            }
            val data = result.success
            if (data != null) {
                try {
                    addIndex++
                    uploadFacePhoto(data)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Rebuilds the server tiles from the bound-card list and sets the round header photo.
        mineViewModel.listBindCardResult.observe(this) { result ->
            if (result == null) {
                return@observe
            }
            val error = result.error
            val data = result.success
            if (data != null) {
                // Drops earlier server tiles but keeps local picks, so a reload after a delete
                // does not duplicate bound faces.
                imageAdapter?.setList(imageAdapter?.data?.filter { it.cardId.isBlank() })
                if (data.size > 0) {
                    for (index in data.indices) {
                        // The first card's image, when present, becomes the round header; an empty
                        // list resets the header to the default drawable.
                        if (index == 0 && data[index].image!=null){
                            val requestOptions =
                                RequestOptions().circleCrop().placeholder(R.drawable.boy)
                                    .error(R.drawable.boy)
                            Glide.with(this).load(data[index].image).apply(requestOptions).into(
                                iv_photo
                            )
                        }
                        setImage(data[index])
                    }
                } else {
                    val requestOptions =
                        RequestOptions().circleCrop().placeholder(R.drawable.boy)
                            .error(R.drawable.boy)
                    Glide.with(this).load(R.drawable.boy).apply(requestOptions).into(iv_photo)
                }
            }
        }//获取子女身份证信息
        mineViewModel.baiduFacedeleteResult.observe(this) { result ->
            if (result == null) {
                return@observe
            }
            val error = result.error
            val data = result.success
            if (data != null) {
                try {
                    // Shows the error_msg text of the delete reply as a success toast.
                    Kit.showSuccessToast(data.error_msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }//百度人脸识别--删除人脸
        // After the binding is deleted the card list is fetched again, which rebuilds the server
        // tiles.
        mineViewModel.deleteBindFaceResult.observe(this) { result ->
            if (result == null) {
                return@observe
            }
            val error = result.error
            val data = result.success
            if (data != null) {
                try {
                    Kit.showSuccessToast(data)
                    //获取子女身份证信息
                    mineViewModel.listBindCard(1, studentId.toInt())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Maps a bound card to a tile: cardNo becomes faceToken and id becomes cardId, which marks it
     * as bound and keeps it out of uploads; the same nine-tile cap applies.
     */
    private fun setImage(item: DeviceBean) {
        val imageBean = ImageBean()
        imageBean.faceToken = item.cardNo
        imageBean.cardId = item.id.toString()
        imageBean.imageUrls = item.image?: ""
        if ((imageAdapter?.data?.size == 9 )) {
            val pos = imageAdapter?.data?.size
            if (pos != null) {
                imageAdapter?.setData(pos - 1, imageBean)
            }
        } else {
            imageAdapter?.addData(imageAdapter!!.data.size, imageBean)
        }
    }

    /**
     * 上传人脸照片到百度服务器
     */
    private fun uploadFacePhoto(data: String = "") {
        // split always returns at least one element, so the count is at least 1 even when headUrls
        // is blank; "a,b" gives 2.
        val headUrlSize = if (headUrls.split(",").toTypedArray().isNotEmpty()) headUrls.split(",").toTypedArray().size else 0
        if (headUrlSize > 0) {
            val headUrlStr = headUrls.split(",").toTypedArray()
            // For "a,b", indexes 0 and 1 send face-add calls and index 2 shows data and finishes.
            if (addIndex < headUrlSize) {
                //百度人脸识别--人脸录入
                mineViewModel.baiduFaceAdd(
                    headUrlStr[addIndex],
                    accessToken, "student", studentId
                )
            } else {
                Kit.showSuccessToast(data)
                finish()
            }
        }
    }
}
