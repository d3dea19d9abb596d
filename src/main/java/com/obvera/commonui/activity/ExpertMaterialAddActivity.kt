/*
 * Lets the user collect up to nine images in a three-column grid, upload them, and keep the
 * resulting paths in SpUtils under "sp_expert_file" as one comma-joined string. On start, initData
 * splits that string and adds each path through setImage. New images come back through
 * onActivityResult from the camera, album or picture selector and also pass through setImage.
 * Confirming uploads every non-empty entry with ImageUploadUtils; on success it posts
 * CommonEvent(32, ...), overwrites the saved string with the returned URLs and finishes. Deleting
 * an entry asks first, then removes it from both the adapter and the saved string.
 */
package com.obvera.commonui.activity

import android.Manifest
import android.annotation.SuppressLint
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
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.obvera.commonui.R
import com.obvera.commonui.dialog.SelectPopupWindow
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.bean.CameraResult
import com.obvera.commonutils.network.bean.ImageBean
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.ImageUploadUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.OnCameraListener
import com.obvera.commonutils.utils.OnListCameraListener
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.obvera.parent.ui.ReleaseImgAdapter
import com.bumptech.glide.Glide
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.MediaUtils
import com.permissionx.guolindev.PermissionX
import com.wanglu.photoviewerlibrary.PhotoViewer
import kotlinx.android.synthetic.main.activity_material_add.*

import java.io.File

class ExpertMaterialAddActivity : BaseActivity() {
    private var imageAdapter: ReleaseImgAdapter? = null

    companion object {
        private val TAG = ExpertMaterialAddActivity::class.java.simpleName
        /**
         * Kept in the companion, so it is shared by every instance of the activity and outlives
         * each one; it is set from the shoot option in the popup.
         */
        private var videoUri: Uri? = null
        private const val CAMERA = 100
        private const val PHOTO_ALBUM = 101
        private const val SHOOT = 102
        private var inputPhotoFile: File? = null


        fun start(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    ExpertMaterialAddActivity::class.java
                )
            )
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_material_add
    }

    override fun initView() {
        //白底黑字
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        val statusBar1: View = findViewById(R.id.status_bar)
        PublicUtils.setStatusBarView(this, statusBar1)
        // Three columns in vertical rows, so nine images fill three rows.
        rv_file.layoutManager=GridLayoutManager(this,3,LinearLayoutManager.VERTICAL,false)
        rv_file.isNestedScrollingEnabled = false
         imageAdapter = ReleaseImgAdapter()
        rv_file.adapter = imageAdapter

    }

    override fun initData() {
        // A string without a comma splits into a single element as well, so both branches below
        // add one entry per path; for example "a.jpg,b.jpg" adds two entries with no bitmap.
        val sp_expert_file = SpUtils.getStringNotSp("sp_expert_file")
        if (!sp_expert_file.isNullOrBlank()) {
            if (sp_expert_file.contains(",")){
                val lists= sp_expert_file.split(",")
                lists.forEach { setImage(it,null) }
            }else{
                setImage(sp_expert_file,null)

            }

        }


    }

    override fun initListener() {
        back_layout.setOnClickListener {
            finish()
        }
        // Registering the delete icon as a child click view is what lets the child click listener
        // below receive its taps.
        imageAdapter?.addChildClickViewIds(R.id.iv_delete)
        imageAdapter?.setOnItemClickListener { adapter, view, position ->
            picturePreview(position)
        }
        imageAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_delete -> {
                    val item = imageAdapter?.getItem(position)
                    // Entries with an empty URL get no confirmation dialog and are never removed.
                    if (!TextUtils.isEmpty(item?.imageUrls)) {
                        val alertDialog2 = AlertDialog.Builder(this)
                        alertDialog2.setTitle(getString(R.string.hint))
                        alertDialog2.setMessage(getString(R.string.confirm_delete))
                        alertDialog2.setPositiveButton(getString(R.string.confirm)) { _, _ ->
                            if (item != null) {
                                imageAdapter?.remove(item)
                                // Deleting an item removes only that entry from the saved list.
                                val saved = SpUtils.getStringNotSp("sp_expert_file")
                                if (!saved.isNullOrBlank()) {
                                    val remaining = saved.split(",").toMutableList()
                                    // MutableList.remove drops only the first match, so if the
                                    // same URL was saved twice, one copy stays; if the URL is not
                                    // in the saved list, the string is written back unchanged, for
                                    // example "a,b,c" minus "b" becomes "a,c".
                                    remaining.remove(item.imageUrls)
                                    SpUtils.putNotSp("sp_expert_file", remaining.joinToString(","))
                                }

                            }
                        }
                        alertDialog2.setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                            dialog.dismiss()
                        }
                        alertDialog2.create().show()
                    }

                }
            }


        }
        fl_add?.setOnClickListener {
            // Both storage permissions must be granted before the picker popup opens; any denial
            // leads to the settings dialog, and the popup opens with its shoot option hidden.
            PermissionX.init(this)
                    .permissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    .request { allGranted, grantedList, deniedList ->
                        if (allGranted) {
                            showSelectorPopup(false)
                        } else {
                            openSettingDialog()
                        }
                    }

        }
        btn_confirm.setOnClickListener {
            // Only entries with a non-empty URL are uploaded; if none remain, a toast asks for
            // material and nothing is sent.
            val files: ArrayList<ImageBean> = arrayListOf()
            imageAdapter!!.data.forEach {
                if (!TextUtils.isEmpty(it.imageUrls)) {
                    files.add(it)
                }
            }
            if (files.isNotEmpty()) {
                uploading(files)
            } else {
                Toast.makeText(this, getString(R.string.please_write) + getString(R.string.material), Toast.LENGTH_SHORT).show()

            }

        }

    }

    private fun picturePreview(position: Int) {
        // Preview paths skip entries with an empty URL, and the tapped adapter position is used as
        // the first page shown.
        val imagePath: ArrayList<String> = arrayListOf()
        imageAdapter?.data!!.forEach {
            if (!TextUtils.isEmpty(it.imageUrls)) {
                imagePath.add(it.imageUrls)
            }
        }
        PhotoViewer.setData(imagePath)
            //set the page to display first
            .setCurrentPage(position)
            .setIndicatorType("INDICATOR_TYPE_TEXT")
            .setImgContainer(rv_file)
            //Set an interface to load the picture
            .setShowImageViewInterface(object : PhotoViewer.ShowImageViewInterface {
                override fun show(iv: ImageView, url: String) {
                    Glide.with(iv.context).load(url)
                        .into(iv)
                }
            })
            .start(this)

    }
    private fun showSelectorPopup(isShowShoot: Boolean) {
        val window = SelectPopupWindow(this, isShowShoot) { v ->
            when (v) {
                0 -> {
                    if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                        PublicUtils.startCameraPicCut2(this)
                    } else {
                        Kit.showErrorToast("no SD card")
                    }
                }
                1 -> PublicUtils.pictureSelection(
                        this,
                        9 - this.imageAdapter?.data!!.size,
                        PHOTO_ALBUM
                )
                2 -> if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    videoUri = PublicUtils.startShoot(this,SHOOT)
                } else {
                    Kit.showErrorToast("no SD card")
                }
            }

        }
        window.showAtLocation(rv_file, Gravity.BOTTOM, 0, 0)

    }
    private fun uploading(imagePath: ArrayList<ImageBean>) {
        ImageUploadUtils(this, TAG).imageListUpload(
                imagePath ,
                object : ImageUploadUtils.UploadMultipleCallBack {
                    override fun uploadSuccess(firstImageList: List<ImageBean>) {
                        // An empty result list does nothing, so the activity stays open with no
                        // toast.
                        if (!firstImageList.isNullOrEmpty()){
                            val stringBuilder = StringBuilder()
                            firstImageList.forEach {
                                // Each URL gets a leading comma, so two URLs build ",u1,u2";
                                // deleting the first character below leaves "u1,u2".
                                stringBuilder.append(","+it.imageUrls)

                            }
                            stringBuilder.delete(0,1)
                            // The event carries the StringBuilder itself, while the saved value is
                            // its string.
                            BusUtils.post(CommonEvent(32, stringBuilder))
                            // This replaces the previously saved paths with the uploaded URLs.
                            SpUtils.putNotSp("sp_expert_file",stringBuilder.toString())
                            Toast.makeText(this@ExpertMaterialAddActivity, getString(R.string.uploaded), Toast.LENGTH_SHORT)
                                    .show()
                            finish()
                        }

                    }

                    override fun uploadFail() {
                        // On failure the activity stays open with its images, so the user can
                        // press confirm again.
                        Kit.showErrorToast("上传失败，请重试！")
                    }
                }).oss()
    }

    private fun setImage(path: String?, bit: Bitmap?) {
        val imageInfo = ImageBean()
        // A null path is stored as an empty string, which the delete, preview and upload code all
        // skip.
        imageInfo.imageUrls = path ?: ""
        // With no bitmap, the width and height become the text "null", because toString is called
        // on a null Int.
        imageInfo.imageWidths = bit?.width.toString()
        imageInfo.imageHeights = bit?.height.toString()
        // When the grid already holds nine entries, the new image overwrites the ninth (index 8)
        // instead of being added, so the list never grows past nine.
        if (this.imageAdapter != null && this.imageAdapter!!.data != null && this.imageAdapter!!.data.size == 9) {
            this.imageAdapter?.setData(this.imageAdapter!!.data.size - 1, imageInfo);
        } else {
            this.imageAdapter?.addData(this.imageAdapter!!.data.size, imageInfo);

        }


    }
    @SuppressLint("Recycle")
    private fun getThreadAlbumResult(data: Intent, listener: OnListCameraListener) {
        Thread {
            val selectItems = data.getStringArrayListExtra("selectItems")
            val cameraResults = ArrayList<CameraResult>()
            selectItems?.forEach {
                try {
                    cameraResults.add(CameraResult(it, BitmapFactory.decodeFile(it)))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            // This runs even when no paths were passed, handing over an empty list.
            listener.success(cameraResults)
        }.start()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Camera results are read from inputPhotoFile through PublicUtils and added on the UI
        // thread.
        if (requestCode == CAMERA && resultCode == Activity.RESULT_OK) {
//Takingpicturs
            PublicUtils.getCameraResult(this, inputPhotoFile,
                    object : OnCameraListener {
                        override fun success(result: CameraResult) {
                           //handle Main thread operation
                            runOnUiThread {
                                setImage(result.path, result.bitmap)
                            }
                        }
                    })
        } else if (requestCode == 909 && resultCode == Activity.RESULT_OK) {
//  Multiple choicepicturs
            val selectList: ArrayList<LocalMedia> = PictureSelector.obtainSelectorList(data)
            // Results from PictureSelector are parsed into LocalMedia items before being added.
            analyticalSelectResults(selectList)
        } else if (requestCode == PHOTO_ALBUM && resultCode == Activity.RESULT_OK && data != null) {
            // Album results carry the chosen file paths in the "selectItems" extra and are decoded
            // off the main thread.
            getThreadAlbumResult(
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
        }
    }
    private fun analyticalSelectResults(result: ArrayList<LocalMedia>) {

        // Fills in a missing width or height from the image or video file, depending on the MIME
        // type.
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
        //prevent photo selection from returning null
        if (!TextUtils.isEmpty(result.get(0).compressPath)){
            // onActivityResult already runs on the UI thread, so runOnUiThread runs this block
            // right away.
            runOnUiThread {

                setImage(result.get(0).compressPath, null)
            }
        }else{
            Kit.showErrorToast("数据有误，请重试！")
        }


    }


}
