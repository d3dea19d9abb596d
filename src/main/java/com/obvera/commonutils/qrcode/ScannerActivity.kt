/*
 * Scans a QR or EAN-13 code with the camera, or accepts a typed code, and returns it to the caller
 * as the "resultString" extra with RESULT_OK. initView adds a ZBarScannerView to the container
 * only once the camera permission is granted. onResume and onPause start and stop that view's
 * camera through null-safe calls, which do nothing before the view exists. Each decoded frame
 * arrives in handleResult, which either finishes with a result or asks for another frame.
 */
package com.obvera.commonutils.qrcode

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Vibrator
import android.text.TextUtils
import android.view.Gravity
import com.obvera.commonutils.R
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.qrcode.zbar.Result
import com.obvera.commonutils.qrcode.zbar.ZBarScannerView
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.LogUtils
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SnackbarUtils
import com.permissionx.guolindev.PermissionX
import kotlinx.android.synthetic.main.activity_scanner.*

class ScannerActivity : BaseActivity(), ZBarScannerView.ResultHandler {

    companion object {
        const val TAG = "ScannerActivity"
        /**
         * The caller receives the code in onActivityResult under requestCode.
         */
        fun start(context: Activity, requestCode: Int) {
            val intent = Intent(context, ScannerActivity::class.java)
            context.startActivityForResult(intent, requestCode)
        }
    }

    // Stays null until the camera permission is granted and initView creates the view.
    private var zBarScannerView: ZBarScannerView? = null
    // Nullable because MediaPlayer.create returns null when the player cannot be created, and
    // onDestroy also sets it back to null.
    private var mediaPlayer: MediaPlayer? = null
    private lateinit var vibrator: Vibrator
    override fun setLayoutViewId(): Int {
        return R.layout.activity_scanner
    }

    override fun init() {
        mediaPlayer = MediaPlayer.create(this, R.raw.beep)
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    override fun initView() {
        PublicUtils.scrollViewSlidingConflict(this, input_scroll)
        PublicUtils.setAndroidNativeLightStatusBar(this, false)

        //设置状态栏
        PublicUtils.setStatusBarView(this, scanner_status_bar)

        //校验相机权限
        val hasPermission = PermissionX.isGranted(this, Manifest.permission.CAMERA)
        // If the permission is denied, the scanner view is never created and only manual entry
        // works.
        if (!hasPermission) {
            SnackbarUtils.Custom(titleTv, "相机权限使用说明:使用扫一扫功能扫描班级二维码加入班级时，需要启动相机功能", 5000)
                    .gravityFrameLayout(Gravity.TOP).show()

            //申请相机权限
            PermissionX.init(this)
                    .permissions(
                            Manifest.permission.CAMERA
                    )
                    .onForwardToSettings { scope, deniedList ->
                        //首次被拒绝时不弹出前往设置的对话框
                        if (isFirstPermissionX) {
                            // The first forward-to-settings callback only clears the flag; later
                            // ones show a dialog that leads to the app settings.
                            isFirstPermissionX = false
                        } else {
                            scope.showForwardToSettingsDialog(deniedList, "您需要去设置中手动开启权限", "确定", "取消")
                        }
                    }
                    .request { allGranted, _, _ ->
                        if (allGranted) {
                            //创建扫码视图
                            zBarScannerView = ZBarScannerView(this, ViewFinderView(this), this)
                            container.addView(zBarScannerView)
                        } else {
                            Kit.showErrorToast(R.string.hint_denied_permission)
                        }
                    }
        } else {
            //创建扫码视图
            zBarScannerView = ZBarScannerView(this, ViewFinderView(this), this)
            container.addView(zBarScannerView)
        }
    }

    private var isFirstPermissionX = true

    override fun initListener() {
        scanner_back_layout.setOnClickListener {
            //回退
            finish()
        }

        // Typed input is returned exactly as entered, without the trimming after "=" that scanned
        // codes get. Empty input shows a toast and keeps the activity open.
        input_done_btn.setOnClickListener {
            val codeStr = input_et.text.toString()
            if (TextUtils.isEmpty(codeStr)) {
                Kit.showErrorToast(R.string.input_code)
            } else {
                val intent = Intent()
                intent.putExtra("resultString", codeStr)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    private fun lightClick() {
        if (zBarScannerView!!.isFlashOn) {
            zBarScannerView?.setFlash(false)
        } else {
            zBarScannerView?.setFlash(true)
        }
    }

    override fun onResume() {
        super.onResume()
        //开启摄像机
        zBarScannerView?.startCamera()
    }

    // The flash is turned off on every pause, and onResume restarts only the camera.
    override fun onPause() {
        super.onPause()
        //关闭摄像机
        zBarScannerView?.stopCamera()
        //关闭闪光灯
        zBarScannerView?.setFlash(false)
    }

    override fun onDestroy() {
        super.onDestroy()

        //停止和释放MediaPlayer
        mediaPlayer?.let {
            it.stop()
            it.release()
            mediaPlayer = null
        }
    }

    override fun handleResult(rawResult: Result?) {
        LogUtils.i(TAG, "扫描结果回调 ===: Contents = " + rawResult?.contents + ", Format = " + rawResult?.barcodeFormat?.name)
        val contents = rawResult?.contents
        val barcodeFormat = rawResult?.barcodeFormat?.name
        // A null result, empty contents or a missing format name closes the activity without
        // setting a result, so the caller sees RESULT_CANCELED.
        if (TextUtils.isEmpty(contents) || TextUtils.isEmpty(barcodeFormat)) {
            Kit.showErrorToast(R.string.scanning_failed)
            finish()
        } else {
            // Only these two format names are accepted; any other format keeps scanning with the
            // next frame.
            if ("QRCODE" == barcodeFormat || "EAN13" == barcodeFormat) {
                scanSuccessMusic()

                var resultString = contents
                //截取内容=号后面的值
                resultString?.let {
                    // Contents that contain "=" but not "http" keep only the text after the last
                    // "=". For example, "classId=123" gives "123" and "a=b=c" gives "c".
                    if (it.contains("=") && !it.contains("http")) {
                        resultString = it.substring(it.lastIndexOf("=") + 1, it.length)
                    }
                }
                val intent = Intent()
                intent.putExtra("resultString", resultString)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                //继续识别下一帧
                zBarScannerView?.getOneMoreFrame()
            }
        }
    }

    private fun scanSuccessMusic() {
        mediaPlayer.let {
            it?.start()
        }

        // Vibrates for 200 ms alongside the beep.
        vibrator.vibrate(200)
    }
}
