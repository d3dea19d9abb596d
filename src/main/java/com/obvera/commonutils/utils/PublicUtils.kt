/*
 * Gathers stateless helpers used across the app: capturing and picking images and video, decoding,
 * rotating and saving them, building an HTTPS client and an OSS client, adjusting the status bar
 * and keyboard layout, plus input checks, number formats and unit conversions. The media flow
 * works in pairs: a start method launches a camera, picker or crop activity and returns the Uri or
 * File it chose, and after the activity result the caller passes that value or the result Intent
 * to the matching get...Result method. Those result methods decode on a new Thread and call the
 * listener from that thread, while the two video-frame methods switch back to the UI thread first.
 * Images that the photo-zoom and camera result methods keep are written by saveImageToGallery into
 * the bicycle folder at the external storage root.
 */
package com.obvera.commonutils.utils

import android.app.Activity
import android.app.NotificationManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.obvera.commonutils.R
import com.obvera.commonutils.network.bean.AreaBean
import com.obvera.commonutils.network.bean.CameraResult
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lcw.library.imagepicker.ImagePicker
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType

import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.math.BigDecimal
import java.security.KeyStore
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient

import org.json.JSONArray
import org.json.JSONException

/**
 * Has no fields, so each helper works only from its arguments and platform services, and several
 * of them start their own Thread.
 */
object PublicUtils {


    /**
     * @desc 获取网络视频首图
     * @callBack 视频帧截图回调
     */
    fun getNetVideoBitmap(context: Activity, videoUrl: String?, listener: OnCameraListener) {
        // Runs on a new thread because setDataSource on a network URL blocks while it fetches, and
        // the result is handed back through runOnUiThread at the end.
        Thread {
            val retriever = MediaMetadataRetriever()
            var bitmap: Bitmap? = null
            try {
                retriever.setDataSource(videoUrl)
                // The time argument is in microseconds, so 2 asks for a frame at the very start,
                // and with the default option the retriever returns a nearby sync frame.
                bitmap = retriever.getFrameAtTime(2)//取得指定视频帧
            } catch (ex: IllegalArgumentException) {
                // Only IllegalArgumentException is caught; bitmap then stays null and the listener
                // still receives the URL with a null image.
                ex.printStackTrace()
            } finally {
                // Released in finally so the native retriever is freed whether or not a frame was
                // read.
                retriever.release()
            }
            // success runs on the UI thread, so the listener may touch views directly.
            context.runOnUiThread { listener.success(CameraResult(videoUrl, bitmap)) }
        }.start()
    }

    /**
     * @desc 获取本地视频首图
     * @callBack 视频帧截图回调
     */
    fun getLocalVideoBitmap(context: Activity, videoUri: Uri?, listener: OnCameraListener) {
        Thread {
            val media = MediaMetadataRetriever()
            var bitmap: Bitmap? = null
            try {
                // Opening the Uri through the Context lets the retriever read content and file
                // Uris without needing a file path.
                media.setDataSource(context, videoUri)
                bitmap = media.frameAtTime
            } catch (ex: IllegalArgumentException) {
                ex.printStackTrace()
            } finally {
                media.release()
            }
            context.runOnUiThread {
                // Rebuilds a file path from the Uri path. Example:
                // /external_storage_root/bicycle/VIDEO_x.mp4 contains bicycle, so videoPath
                // becomes bicycle/VIDEO_x.mp4 and the reported path is the external storage root
                // plus /bicycle/VIDEO_x.mp4.
                var videoPath = ""
                val url: String? = videoUri?.path
                if (url.isNullOrEmpty()) {
                    videoPath = ""
                } else {
                    // The bicycle test comes first, so a path holding both markers is cut at the
                    // last bicycle; when neither marker is present videoPath stays empty and the
                    // reported path is only the storage root followed by a slash.
                    if (url.contains("bicycle")) {
                        videoPath = url.substring(url.lastIndexOf("bicycle"))
                    } else if (url.contains("external_storage_root/")) {
                        val split = url.split("external_storage_root/")
                        // split[1] is the text after the first marker; any later parts, if the
                        // marker repeats, are dropped.
                        videoPath = split[1]
                    }
                }
                listener.success(
                    CameraResult(
                        Environment.getExternalStorageDirectory().toString() + "/" + videoPath,
                        bitmap
                    )
                )
            }
        }.start()
    }


    /**
     * Returns the 32-character lowercase hex MD5 of the string's UTF-8 bytes, or an empty string
     * for empty input or when the MD5 algorithm is unavailable.
     */
    fun md5(string: String): String {
        if (TextUtils.isEmpty(string)) {
            return ""
        }
        var md5 = ""
        try {
            val digest = MessageDigest.getInstance("MD5")
            val bytes = digest.digest(string.toByteArray())
            for (b in bytes) {
                // Masking with 0xFF turns a signed byte such as -1 into 255, so toHexString gives
                // ff rather than a long negative form; single digits are then padded, so 10
                // becomes 0a.
                var str = Integer.toHexString(b.toInt() and 0xFF)
                if (str.length == 1) {
                    str = "0$str"
                }
                md5 += str
            }
            return md5
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Hashes the ANDROID_ID text joined to Build.SERIAL, so the result is always a 32-character
     * hex string whatever the lengths of those two values.
     */
    fun getUniqueId(context: Context): String {
        return md5(
            Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            ) + Build.SERIAL
        )
    }

    /**
     * Builds an OkHttpClient whose certificate and hostname checks pass straight to the platform
     * defaults; the declared exception covers failures while setting up TrustManagerFactory and
     * SSLContext.
     */
    @Throws(Exception::class)
    fun getSSLOkHttpClient(): OkHttpClient {
        // 证书校验交给系统默认的信任管理器
        val trustManager: X509TrustManager = object : X509TrustManager {
            // Taken from a factory initialised with a null KeyStore, which makes it use the system
            // certificate store; first() throws if the factory offers no X509TrustManager.
            private val defaultTrustManager: X509TrustManager =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).let { factory ->
                    factory.init(null as KeyStore?)
                    factory.trustManagers.filterIsInstance<X509TrustManager>().first()
                }

            override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
                defaultTrustManager.checkClientTrusted(chain, authType)
            }

            override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
                defaultTrustManager.checkServerTrusted(chain, authType)
            }

            override fun getAcceptedIssuers(): Array<X509Certificate> = defaultTrustManager.acceptedIssuers
        }
        // The same trustManager object goes both to the SSLContext and to the builder, so the
        // socket factory and OkHttp's own checks use one trust manager.
        val sslContext = SSLContext.getInstance("SSL")
        sslContext.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
        val sslSocketFactory = sslContext.socketFactory
        return OkHttpClient.Builder()
            .sslSocketFactory(sslSocketFactory, trustManager)
            .hostnameVerifier(object : HostnameVerifier {
                // Delegates to the default HttpsURLConnection verifier, so a hostname is accepted
                // only when that verifier accepts it for the session.
                override fun verify(hostname: String?, session: SSLSession?): Boolean =
                    HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
            })
            .build()
    }

    /**
     * Makes the status bar translucent and gives the placeholder view full width and the height
     * from getStatusBarHeight; below KitKat nothing changes.
     */
    fun setStatusBarView(context: Activity, view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val window = context.window
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            //设置状态栏的高度
            val statusParam = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getStatusBarHeight(context)
            )
            view.layoutParams = statusParam
        }
    }

    //获取状态栏高度
    fun getStatusBarHeight(context: Context): Int {
        return 0
    }

    //获取底部虚拟导航高度
    fun getNavigationBarHeight(context: Context): Int {
        // Looks up the framework dimen navigation_bar_height by name; when no id is found the
        // result is 0, otherwise the size in pixels for the current configuration.
        var navigationBarHeight = 0
        val resources = context.resources
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        if (resourceId > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(resourceId)
        }
        return navigationBarHeight
    }


    /**
     * 监听输入法的弹起  隐藏需要监听父布局高度变化
     *
     * @param activity
     * @param scrollView 根据键盘高度调整底部边距的scrollView
     *
     */
    fun scrollViewSlidingConflict(activity: Activity, scrollView: ScrollView) {
        // The decor view's visible frame shrinks when the soft keyboard opens, which is what the
        // listener measures.
        val view: View = activity.window.decorView

        //注册监听
        view.viewTreeObserver.addOnGlobalLayoutListener {
            // Runs on every global layout pass of the window. Example: a root height of 2340 and a
            // visible bottom of 1500 give a bottom margin of 840 on the scroll view.
            val rect = Rect()
            view.getWindowVisibleDisplayFrame(rect)
            //表示布局可视化区域底部高度
            val visibleBottomHeight: Int = rect.bottom
            //布局的总高度
            val totalHeight: Int = view.rootView.height
            //布局总高度减去布局可视化区域高度,得到键盘高度(包括虚拟按键的高度)
            val keyboardHeight = totalHeight - visibleBottomHeight
            //设置键盘的margin
            val layoutParams: ViewGroup.LayoutParams? =
                scrollView?.layoutParams
            // Laid out again only when the margin changes, or every layout would ask for another.
            if ((layoutParams as LinearLayout.LayoutParams).bottomMargin != keyboardHeight) {
                // The cast needs scrollView to sit in a LinearLayout; any other parent makes it
                // throw ClassCastException on the first layout pass.
                layoutParams.setMargins(0, 0, 0, keyboardHeight)
                scrollView.requestLayout()
            }
        }
    }


    /**
     * Assigning systemUiVisibility replaces every flag already on the decor view: true leaves only
     * the light-status-bar flag (dark icons), false only LAYOUT_STABLE. Nothing happens below
     * Marshmallow.
     */
    fun setAndroidNativeLightStatusBar(activity: Activity, dark: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decor = activity.window.decorView
            if (dark) {
                decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        }
    }


    /**
     *保留两位小数
     * @return
     */
    fun doubleRetainTwo(d_price: Double): String {
        // DecimalFormat rounds HALF_EVEN and uses the default locale's decimal separator: 3.14159
        // gives 3.14, 2.0 gives 2.00, and in a comma locale 2.5 gives 2,50.
        val df = DecimalFormat("######0.00")
        return df.format(d_price)
    }

    /**
     *
     * 保留一位小数
     * @return
     */
    fun doubleRetainOne(d_price: Double): String {
        // Same rounding and locale rules with one fixed decimal: 7.0 gives 7.0 and 0.26 gives 0.3.
        val df = DecimalFormat("######0.0")
        return df.format(d_price)
    }

    /**
     * 检查手机号是否正确
     */
    fun isNumber(str: String): Boolean {
        // Accepts exactly eleven digits starting with 1: 12345678901 passes, while a ten-digit
        // string or one starting with 2 fails.
        return Regex("^((1))\\d{10}$").matches(str)
    }


    /**
     * 获取版本信息
     *
     *
     * 1.versionCode 2.versioName
     *
     * @param context
     * @param type    判断获取code还是name
     * @return versionCode or versionName
     */
    fun getVersionInfo(context: Context, type: Int): String? {
        // type 1 gives versionCode as text, type 2 gives versionName, and any other value returns
        // null.
        var versionInfo: String? = null
        val pm = context.packageManager
        // 参数2：PackageManager的信息过滤器，传0获取基本信息
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = pm.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        when (type) {
            1 -> versionInfo = packageInfo!!.versionCode.toString() + ""
            2 -> versionInfo = packageInfo!!.versionName
        }
        return versionInfo
    }

    /**
     * Creates the bicycle folder at the external storage root if missing (mkdir makes one level
     * only) and returns a File inside it without creating the file; true names a video, false a
     * photo.
     */
    fun getFileName(isShoot: Boolean): File {
        val rootPath: File = Environment.getExternalStorageDirectory()
        val rootFile = File(rootPath, "bicycle")
        if (!rootFile.exists()) {
            rootFile.mkdir()
        }
        return File(rootFile, getPhotoFileName(isShoot))
    }


    private fun getPhotoFileName(isShoot: Boolean): String {
        val date = Date(System.currentTimeMillis())
        // The quoted prefix is literal, so names are VIDEO_ or IMG_ followed by date and time to
        // the second; two calls in the same second give the same name. No Locale is passed, so
        // digits follow the default locale.
        val dateFormat = SimpleDateFormat(
            if (isShoot) "'VIDEO'_yyyyMMdd_HHmmss" else "'IMG'_yyyyMMdd_HHmmss"
        );

        return dateFormat.format(date) + if (isShoot) ".mp4" else ".jpg"
    }

    /**
     * Launches the system video recorder writing to a new file in the bicycle folder and returns
     * the Uri it will write, or null when external storage is not mounted; the caller keeps that
     * Uri to find the video once the result arrives under startCode.
     */
    fun startShoot(activity: Activity, startCode: Int): Uri? {
        val shootImg = Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        var photoUri: Uri?
        if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState()) {
            Kit.showErrorToast("no SD card");
            return null;
        }
        val photoFile = getFileName(true)
        // 将File对象转换为Uri并启动录像程序
        // 判断版本是否在7.0以上
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Below Nougat a plain file Uri is accepted; from Nougat on, passing a file Uri to
            // another app throws FileUriExposedException, so a FileProvider Uri is used instead.
            photoUri = Uri.fromFile(photoFile)
        } else {
            // The authority is the package name plus .provider, so the manifest must declare a
            // FileProvider under that authority whose paths cover the bicycle folder.
            photoUri = FileProvider.getUriForFile(
                activity,
                "${activity.packageName}.provider",
                photoFile
            )
        }
        photoUri?.run {
            shootImg.run {
                // EXTRA_DURATION_LIMIT is in seconds, so recording stops after 10 seconds.
                putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
                putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                val resInfoList =
                    activity.packageManager.queryIntentActivities(
                        this,
                        PackageManager.MATCH_DEFAULT_ONLY
                    )
                // Every activity that can handle the intent gets read and write access to the
                // output Uri, since whichever one the user picks must write the file.
                for (resolveInfo in resInfoList) {
                    val packageName: String = resolveInfo.activityInfo.packageName
                    activity.grantUriPermission(
                        packageName,
                        photoUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                }
            }
            activity.startActivityForResult(
                shootImg,
                startCode
            )
        }
        return photoUri
    }

    /**
     * Same flow as startShoot for a still photo, but returns the File rather than the Uri; pass it
     * to getCameraResult or getCameraResultResolveFlip once the result under startCode arrives.
     */
    fun startCameraPicCut(activity: Activity, startCode: Int): File? {
        var imgUri: Uri?
        if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState()) {
            Kit.showErrorToast("no SD card");
            return null;
        }
        val photoFile = getFileName(false)
        // 将File对象转换为Uri并启动照相程序
        // 判断版本是否在7.0以上
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imgUri = Uri.fromFile(photoFile)
        } else {
            imgUri = FileProvider.getUriForFile(
                activity,
                "${activity.packageName}.provider",
                photoFile
            )
        }
        imgUri?.apply {
            val intent: Intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                putExtra(MediaStore.EXTRA_OUTPUT, imgUri)
                val resInfoList =
                    activity.packageManager.queryIntentActivities(
                        this,
                        PackageManager.MATCH_DEFAULT_ONLY
                    )
                for (resolveInfo in resInfoList) {
                    val packageName: String = resolveInfo.activityInfo.packageName
                    activity.grantUriPermission(
                        packageName,
                        imgUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                }
            }
            activity.startActivityForResult(
                intent,
                startCode
            )
        }
        return photoFile
    }

    fun startCameraPicCut2(activity: Activity) {
        val imageFileCropEngine = ImageFileCropEngine()
        imageFileCropEngine.setCropOptions(false, 1, 1)
        // Opens the library camera directly; the result comes back to the activity's
        // onActivityResult under the fixed request code 909, not a code from the caller.
        PictureSelector.create(activity)
            .openCamera(SelectMimeType.ofImage())
            .setCameraInterceptListener(MeOnCameraInterceptListener())
            .setCropEngine(imageFileCropEngine)
            .setCompressEngine(ImageFileCompressEngine())
            .setLanguage(-2)
            .setSelectedData(ArrayList())
            .forResultActivity(909)
    }


    fun startImageCapture(activity: Activity, startCode: Int) {
        // ACTION_PICK on the external images table lets the user pick one image; the data Uri in
        // the result Intent is what getAlbumResult reads.
        val i = Intent(Intent.ACTION_PICK, null)
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        activity.startActivityForResult(i, startCode)
    }


    //这是剪切图片
    fun startPhotoZoom(activity: Activity, uri: Uri, startCode: Int): Uri {
        // The crop output goes to a file named by the current milliseconds at the external storage
        // root, outside the bicycle folder; the returned Uri is what getPhotoZoomResult should
        // later receive.
        val imageSaveUri: Uri =
            Uri.fromFile(File(Environment.getExternalStorageDirectory().absolutePath + "/" + System.currentTimeMillis() + ".jpg"))
        val intent = Intent("com.android.camera.action.CROP")
        // From Nougat on, the crop activity needs read access to the source uri, which the intent
        // flag grants.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //Android 7.0以上
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", "true")
        intent.putExtra("scale", true);//黑边
        intent.putExtra("aspectX", 1)    //X开方比例
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", 150)  //输出图片大小
        intent.putExtra("outputY", 150)
        // return-data asks the crop activity to also put the bitmap in the result extras,
        // alongside the file named by EXTRA_OUTPUT.
        intent.putExtra("return-data", true)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageSaveUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, startCode)
        return imageSaveUri
    }


    /**
     * Decodes the cropped image on a new thread, saves a copy through saveImageToGallery and calls
     * listener.success on that same worker thread with the saved path and the bitmap.
     */
    fun getPhotoZoomResult(context: Context, uri: Uri?, listener: OnCameraListener) {
        Thread {
            var bitmap: Bitmap? = null
            val resolver: ContentResolver = context.contentResolver
            //须加入权限 android.permission.WRITE_EXTERNAL_STORAGE
            try {
                // Only the path is kept and rewrapped as a file Uri, so this reads the file Uri
                // that startPhotoZoom returns, not a content Uri.
                bitmap =
                    MediaStore.Images.Media.getBitmap(resolver, Uri.fromFile(File(uri?.path)))
            } catch (
                e: IOException
            ) {
                e.printStackTrace()
            }
            // Runs even when decoding failed; the bitmap is then null and the listener still
            // receives a newly created file path.
            val fileName: String = saveImageToGallery(context, bitmap)
            listener.success(CameraResult(fileName, bitmap))
        }.start()
    }


    /**
     * Loads the photo written by startCameraPicCut on a new thread, saves a second copy through
     * saveImageToGallery and calls the listener on the worker thread; no EXIF rotation is applied,
     * unlike getCameraResultResolveFlip.
     */
    fun getCameraResult(context: Context, inputPhotoFile: File?, listener: OnCameraListener) {
        Thread {
            var bitmap: Bitmap? = null
            val resolver: ContentResolver = context.contentResolver
            //须加入权限 android.permission.WRITE_EXTERNAL_STORAGE
            try {
                bitmap = MediaStore.Images.Media.getBitmap(
                    resolver, Uri.fromFile(
                        inputPhotoFile
                    )
                )
            } catch (e: IOException) {
                e.printStackTrace()
            }
            val fileName: String = saveImageToGallery(context, bitmap)
            listener.success(CameraResult(fileName, bitmap))
        }.start()
    }


    /**
     * Like getCameraResult, but the saved copy is rotated to match the photo's EXIF orientation.
     */
    fun getCameraResultResolveFlip(
        context: Context,
        inputPhotoFile: File?,
        listener: OnCameraListener
    ) {
        Thread {
            var bitmap: Bitmap? = null
            val resolver: ContentResolver = context.contentResolver
            //须加入权限 android.permission.WRITE_EXTERNAL_STORAGE
            try {
                bitmap = MediaStore.Images.Media.getBitmap(
                    resolver, Uri.fromFile(
                        inputPhotoFile
                    )
                )
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // A copy goes to amendRotatePhoto because rotaingImageView recycles its input when it
            // makes a new bitmap, which keeps the original usable for the listener. The listener
            // therefore gets the unrotated bitmap with the path of the rotated file, or a null
            // path when decoding failed. A null config falls back to ARGB_8888.
            val fileName: String? =
                bitmap?.let { amendRotatePhoto(inputPhotoFile?.getAbsolutePath(), it.copy(it.config ?: Bitmap.Config.ARGB_8888, false), context) }
            listener.success(CameraResult(fileName, bitmap))
        }.start()
    }


    /**
     * Reads the EXIF angle from originpath, which must be non-null, rotates bmp by it and saves
     * the result; bmp may be recycled by the rotation, and a null context returns null without
     * saving.
     */
    fun amendRotatePhoto(originpath: String?, bmp: Bitmap, context: Context?): String? {
        // 取得图片旋转角度
        val angle: Int = readPictureDegree(originpath!!)

        // 按角度旋转后的位图
        val bitmap: Bitmap? = rotaingImageView(angle, bmp)

        return if (context == null) null else saveImageToGallery(context, bitmap)
    }

    /**
     * Decodes at reduced size; the decoder rounds inSampleSize down to a power of two, so 10 acts
     * as 8 and a 4000 x 3000 image comes back about 500 x 375. Returns null when the file cannot
     * be decoded.
     */
    fun getCompressPhoto(path: String?): Bitmap? {
        var bitmap: Bitmap? = null

        // 压缩图片
        val opts = BitmapFactory.Options()
        opts.inJustDecodeBounds = false
        opts.inSampleSize = 10
        bitmap = BitmapFactory.decodeFile(path, opts)
        return bitmap
    }

    /**
     * 读取图片属性：旋转的角度
     * @param path 图片绝对路径
     * @return degree旋转的角度
     */
    fun readPictureDegree(path: String): Int {
        // Only the three plain rotation tags map to angles; mirrored, transposed or missing tags
        // and any read error give 0.
        var degree = 0
        try {
            val exifInterface = ExifInterface(path)
            val orientation = exifInterface.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
            degree = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return degree
    }

    /**
     * 旋转图片
     * @param angle
     * @param bitmap
     * @return Bitmap
     */
    fun rotaingImageView(angle: Int, bitmap: Bitmap): Bitmap? { //旋转图片 动作
        // createBitmap fits the rotated image into a new bitmap, so 90 or 270 swap width and
        // height: a 4000 x 3000 input comes back 3000 x 4000.
        val matrix = Matrix()
        matrix.postRotate(angle.toFloat())
        var resizedBitmap: Bitmap? = null
        try {
            resizedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.width, bitmap.height,
                matrix, true
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // When createBitmap fails, the input is returned unchanged.
        if (resizedBitmap == null) {
            resizedBitmap = bitmap
        }
        // createBitmap can hand back the same object for a 0 angle, so the input is recycled only
        // when a distinct bitmap was made; callers must not reuse their bitmap after this call.
        if (bitmap != resizedBitmap) {
            bitmap.recycle()
        }
        return resizedBitmap
    }


    /**
     * Handles the ACTION_PICK result from startImageCapture on a new thread, decoding the picked
     * image and looking up its file path in the DATA column; the listener is called on the worker
     * thread.
     */
    fun getAlbumResult(context: Context, data: Intent?, listener: OnCameraListener) {
        Thread {
            var bitmap: Bitmap? = null
            var path: String? = null
            val resolver: ContentResolver = context.contentResolver

            try {
                bitmap = MediaStore.Images.Media.getBitmap(resolver, data?.data)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            val uri: Uri = data?.data!!
            val cursor: Cursor? = resolver.query(uri, null, null, null, null)
            // use closes the cursor afterwards; path stays null when the query returns no cursor
            // or no rows.
            cursor?.use {
                if (cursor.moveToFirst()) {
                    val index: Int = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                    path = cursor.getString(index)
                }
            }
            listener.success(CameraResult(path, bitmap))
        }.start()
    }

    /**
     * Reads the selectItems extra as a list of file paths, decodes each on a new thread and calls
     * the listener on that thread with one CameraResult per readable file, in list order.
     */
    fun getThreadAlbumResult(data: Intent, listener: OnListCameraListener) {
        Thread {
            var values =
                data.getStringArrayListExtra("selectItems")
            var cameraResultList: ArrayList<CameraResult> = ArrayList()
            values?.let {
                for (item in it) {
                    try {
                        // decodeFile returns null for an unreadable file; assigning that to the
                        // non-null Bitmap type throws, and the catch below skips the entry, so
                        // failed files are left out of the list rather than added with a null
                        // image.
                        val bitmap: Bitmap = BitmapFactory.decodeFile(item)
                        cameraResultList.add(CameraResult(item, bitmap))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // A missing extra gives an empty list, which is still passed to success.
            listener.success(cameraResultList)
        }.start()

    }


    /**
     * Writes bmp as a quality-100 JPEG named by the current milliseconds into the bicycle folder,
     * registers it with MediaStore, asks the media scanner to index it and returns the absolute
     * path. The path is returned even when a step failed, and a null bmp leaves an empty file.
     */
    fun saveImageToGallery(context: Context, bmp: Bitmap?): String {
        // 首先保存图片
        val path: File =
            File(Environment.getExternalStorageDirectory(), "bicycle")
        if (!path.exists()) {
            path.mkdir()
        }
        val fileName: String = System.currentTimeMillis().toString() + ".jpg"
        val file = File(path, fileName)
        try {
            val fos = FileOutputStream(file)
            bmp?.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // 其次把文件插入到系统图库
        try {
            // insertImage reads the saved file and inserts it as a new media store entry; the Uri
            // it returns is not used.
            MediaStore.Images.Media.insertImage(
                context.getContentResolver(),
                file.absolutePath, fileName, null
            )
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        // 最后通知图库更新
        context.sendBroadcast(
            Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(file)
            )
        )
        return file.absolutePath
    }

    /**
     * Builds an OSSClient away from the calling thread from a plain-text key pair and the
     * configuration below; the timeout values are milliseconds, so 30 * 1000 is 30 seconds.
     */
    fun getOss(context: Context, listener: OnInitOssListener) {
        Thread {
            val credentialProvider: OSSCredentialProvider =
                OSSPlainTextAKSKCredentialProvider("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET")

            val conf = ClientConfiguration()
            conf.connectionTimeout = 30 * 1000 // 连接超时
            conf.socketTimeout = 30 * 1000 // socket超时
            conf.maxConcurrentRequest = 5 // 最大并发请求数
            conf.maxErrorRetry = 2 // 失败后最大重试次数
            // The listener gets the client on the worker thread.
            // The endpoint is the setting obvera.oss.endpoint when it is set.
            val endpoint = System.getProperty("obvera.oss.endpoint", "http://oss-cn-shenzhen.aliyuncs.com")
            listener.success(OSSClient(context, endpoint, credentialProvider, conf))
        }.start()
    }


    /**
     * Metrics come from the default display and follow its current rotation, so width and height
     * swap when the device turns.
     */
    fun getScreenWidthHeight(context: Context, type: Int): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dm)
        // type为1时返回屏幕宽度，否则返回屏幕高度（像素）
        return if (type == 1) {
            dm.widthPixels
        } else {
            dm.heightPixels
        }
    }

    /**
     *
     * 功能描述:浮点型数加法运算解决漏洞
     *
     * @param:[v1, v2]
     * @return:double
     */
    fun add(v1: Double, v2: Double): Double {
        // Going through toString gives each double's shortest decimal form, so the sum is exact in
        // decimal before converting back: 0.1 + 0.2 returns 0.3 here, while plain double addition
        // gives 0.30000000000000004.
        val b1 = BigDecimal(v1.toString())
        val b2 = BigDecimal(v2.toString())
        return b1.add(b2).toDouble()
    }

    // 提供（相对）精确的减法运算。
    /**
     *
     * 功能描述:浮点型数减法运算解决漏洞
     *
     * @param:[v1, v2]
     * @return:double
     */
    fun sub(v1: Double, v2: Double): Double {
        // Same decimal route as add: 0.3 - 0.1 returns 0.2 rather than 0.19999999999999998.
        val b1 = BigDecimal(v1.toString())
        val b2 = BigDecimal(v2.toString())
        return b1.subtract(b2).toDouble()
    }

    // 提供（相对）精确的乘法运算。
    /**
     *
     * 功能描述:浮点型数乘法运算解决漏洞
     *
     * @param:[v1, v2]
     * @return:double
     */
    fun mul(v1: Double, v2: Double): Double {
        // Same decimal route: 1.1 * 3.0 returns 3.3 rather than 3.3000000000000003.
        val b1 = BigDecimal(v1.toString())
        val b2 = BigDecimal(v2.toString())
        return b1.multiply(b2).toDouble()
    }

    /**
     *
     * 功能描述:通过assets中的字体文件设置控件字体
     *
     * @param:[context, view, str]
     * @return:void
     */
    fun setFont(context: Context, view: View?, str: String) {
        // Loads fonts/<str>.ttf from assets before checking the view, then sets it on views of the
        // listed types; any other view, or a null view, is left unchanged.
        view.run {
            val typeFont = Typeface.createFromAsset(context.assets, "fonts/$str.ttf")
            when (this) {
                is TextView -> this.typeface = typeFont
                is EditText -> this.typeface = typeFont
                is Button -> this.typeface = typeFont
                is CheckBox -> this.typeface = typeFont
                else -> {}
            }
        }
    }

    /**
     * 语言数组
     *
     */
    fun getLanguageArray(): Array<String> {
        // Lists the language codes that getCurrentLanguage accepts from the system locale.
        return arrayOf("zh", "en")
    }

    /**
     * 获取当前的语言
     *
     */
    fun getCurrentLanguage(): String {
        // A stored language from SpUtils wins; otherwise the system language is used when it is zh
        // or en, and anything else falls back to zh. Example: nothing stored and a French system
        // give zh; en stored and a French system give en.
        val language = Locale.getDefault().language
        val storedLanguage: String? =
            SpUtils.getStringNotSp("language")
        val currentSelectLanguage: String = if (TextUtils.isEmpty(storedLanguage)) {
            if (getLanguageArray().contains(language)) language else {
                "zh"
            }
        } else {
            storedLanguage!!
        }

        return currentSelectLanguage
    }

   /**
    * Resolves the drawable named flag_ plus the lowercased locale in this app's package, so CN
    * looks up flag_cn.
    */
   fun getDrawable(context: Context, locale: String): Drawable? {
       val res: Resources = context.resources
       val lowercaseLocale: String = locale.lowercase(Locale.getDefault())
       val icon: Drawable? = ContextCompat.getDrawable(
           context,
           res.getIdentifier(
               "flag_$lowercaseLocale",
               "drawable",
               context.packageName
           )
       )
       return icon
   }

   fun getNotificationManager(context : Context): NotificationManager {
       return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
   }

   fun sendNotification(context: Context, title: String, content: String, appIcon: Int) {
       val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
       // Posts to channel push, which on Android 8.0 and later must already exist for the
       // notification to be shown; on those versions the channel's sound applies rather than the
       // one set here.
       val builder = NotificationCompat.Builder(context , "push")
           .setSmallIcon(appIcon)
           .setTicker(title)
           .setContentTitle(title)
           .setStyle(NotificationCompat.BigTextStyle().bigText(content))
           .setContentText(content)
           .setAutoCancel(true)
           .setSound(uri);
      // The fixed id 100000 means each new notification replaces the one shown before instead of
      // stacking.
      getNotificationManager(context).notify(100000, builder.build());
   }


    /**
     * dp转为px
     *
     * @param context
     * @param dpVale
     * @return
     */
    fun dip2px(context: Context, dpVale: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5
        // + 0.5 = 28.0, giving 28.
        val scale: Float = context.getResources().getDisplayMetrics().density
        return (dpVale * scale + 0.5f).toInt()
    }

    /**
     * json文件读取转string
     *
     * @param fileName
     *
     * @return
     */
    fun getAssetsJSON(fileName: String, context: Context): String {
        // Reads the asset line by line and joins the lines with no separator, which keeps JSON
        // intact but drops line breaks; a missing or unreadable asset returns whatever was read
        // before the IOException, usually an empty string.
        val stringBuilder = StringBuilder()
        try {
            val assetManager = context.assets
            val bf = BufferedReader(
                InputStreamReader(
                    assetManager.open(fileName)
                )
            )
            // use closes the reader, and with it the asset stream, even when readLine throws.
            bf.use {
                var line: String?
                while (bf.readLine().also { line = it } != null) {
                    stringBuilder.append(line)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return stringBuilder.toString()
    }

    fun areaCodeToDrawable(context: Context, phoneCode: String): Drawable? {
        // CN stays the result when the asset cannot be parsed, has no entry for phoneCode, or the
        // matching entry has no locale.
        var locale: String = "CN"
        try {
            // Parsing into JSONArray first makes malformed or empty text fail as a JSONException,
            // which the catch below turns into the CN fallback; Gson then reads the re-serialised
            // text into AreaBean items.
            val result = JSONArray(getAssetsJSON("code.json", context))


            val arrayList: MutableList<AreaBean> = Gson().fromJson(
                result.toString(),
                object : TypeToken<MutableList<AreaBean?>?>() {}.type
            )
            arrayList.run {
                for (item in this) {
                    // The first entry whose code equals phoneCode decides the locale; later
                    // duplicates are ignored.
                    if (!TextUtils.isEmpty(item.code) && item.code == phoneCode) {
                        locale = item.locale ?: locale
                        break
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return getDrawable(context, locale)
    }


    /**
     * 隐藏键盘
     * @param activity
     */
    fun hideSoftInput(activity: Activity) {
        // hideSoftInputFromWindow runs only while an input method is active, and the decor view's
        // window token targets the whole window whichever view holds focus.
        val imm: InputMethodManager =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.takeIf {
            imm.isActive
        }?.run {
            val view = activity.window.decorView.windowToken
            imm.hideSoftInputFromWindow(view, 0)
        }
    }


    /**
     * 弹出键盘
     * @param edit
     * @param time
     */
    fun showSoftInput(edit: EditText, time: Int) {
        // Focus is taken at once, but the keyboard is requested only after time milliseconds.
        edit.isFocusable = true
        edit.isFocusableInTouchMode = true
        edit.requestFocus()
        val timer = Timer()
        // The task runs on the Timer's own background thread; cancelling after the single run lets
        // that thread end.
        timer.schedule(object : TimerTask() {
            override fun run() {
                val imm = edit.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(edit, 0)
                timer.cancel()
            }
        }, time.toLong()) //弹出软键盘
    }

    /**
     * @description：检测密码格式
     * @return：（数字、字母组合）6-20位
     */
    fun isPassword(str: String): Boolean {
        // The two lookaheads reject all-digit and all-letter strings, so the password must be 6 to
        // 20 ASCII letters and digits with at least one of each: abc123 passes, 123456 and abcdef
        // fail, and abc_123 fails on the underscore.
        return str.matches(Regex("^(?![0-9]+\$)(?![a-zA-Z]+\$)[0-9A-Za-z]{6,20}\$"))
    }


    /**
     * 获取屏幕宽度
     * @param context
     * @return
     */
    fun getScreenWidth(context: Context): Int {
        // Gives the same value as getScreenWidthHeight with type 1.
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        wm.getDefaultDisplay().getMetrics(outMetrics)
        return outMetrics.widthPixels
    }


    /**
     * 图片选择工具
     * @param activity
     * @param imageSize
     * @param requestCode
     */
    fun pictureSelection(activity: Activity, imageSize: Int, requestCode: Int) {
        // Configures the picker for images only, without a camera button, allowing up to imageSize
        // picks; results return to activity under requestCode.
        ImagePicker.getInstance().setTitle(activity.getString(R.string.picture_selection))
            .showCamera(false) // 显示拍照按钮
            .showImage(true) // 显示图片
            .showVideo(false) // 显示视频
            .setSingleType(true) // 设置选择单一类型，图片或视频
            .setMaxCount(imageSize) // 最大选择图片数量
            .setImageLoader(GlideLoader()) // 设置自定义图片加载器
            .start(
                activity,
                requestCode
            )
    }

    /**
     * Builds a path string under the external storage root that ends in a separator, ready for a
     * file name; the directories are not created here.
     */
    fun getFileDir(): String = "${Environment.getExternalStorageDirectory().absolutePath}/obvera${File.separator}file${File.separator}"


    /**
     * Only the prefix is checked: any text starting with http, https included, gives true, and
     * null gives false.
     */
    fun isUrl(url: String?) : Boolean = url?.startsWith("https") == true || url?.startsWith("http") == true


    /**
     * 视频缩率图存储路径
     * @param context
     */
    fun getVideoThumbnailDir(context: Context): String {
        // The empty type names the root of the app's own external files directory; a Thumbnail
        // folder inside it is created with parents if missing, and the returned path ends in a
        // separator.
        var file: File = context.getExternalFilesDir("")!!
        file = File(file.absolutePath, "Thumbnail")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath + File.separator
    }


    /**
     * 计算设备电量百分比
     *
     * @param power 电压值
     * @return
     */
    fun getDevicePowerPercentage(power: Int): Int {
        // power is in millivolts, so 3950 becomes 3.95 V.
        val con_volt: Double = power / 1000.toDouble()
        val max = 4.2
        val heightMax = 4.0
        val height = 3.87
        val centerHeight = 3.79
        val center = 3.73
        val low = 3.7
        val centerLow = 3.68
        val lowLimit = 3.5 //低于此值后电量按线性递减，最低为0

        // The voltage maps through straight-line bands that meet at their ends: 4.0 V is 80, 3.87
        // V is 60, 3.79 V is 40, 3.73 V is 20, 3.7 V is 15, 3.68 V is 10 and 3.5 V is 5. Example:
        // 3.95 V lies in the 3.87 to 4.0 band, giving 80 - 0.05 / 0.13 * 20, about 72.3.
        var percentage = 0.0
        if (heightMax < con_volt && con_volt <= max) {
            // Between 4.0 V and 4.2 V the value climbs from 80 to 100, and anything above 4.2 V is
            // held at 100 by the next branch.
            percentage = (1 - (max - con_volt)) * 100
        } else if (max < con_volt) {
            percentage = 100.0
        } else if (height < con_volt && con_volt <= heightMax) {
            percentage = 80 - (heightMax - con_volt) / 0.13 * 20
        } else if (centerHeight < con_volt && con_volt <= height) {
            percentage = 60 - (height - con_volt) / 0.08 * 20
        } else if (center < con_volt && con_volt <= centerHeight) {
            percentage = 40 - (centerHeight - con_volt) / 0.06 * 20
        } else if (low < con_volt && con_volt <= center) {
            percentage = 20 - (center - con_volt) / 0.03 * 5
        } else if (centerLow < con_volt && con_volt <= low) {
            percentage = 15 - (low - con_volt) / 0.02 * 5
        } else if (lowLimit < con_volt && con_volt <= centerLow) {
            percentage = 10 - (centerLow - con_volt) / 0.18 * 5
        } else {
            // Below 3.5 V the value falls by 5 per volt and stops at 0: 3.0 V gives 2.5, and 2.5 V
            // or lower gives 0.
            val lowPercentage = 5 - (lowLimit - con_volt) * 5
            if (!(lowPercentage < 0.0)) {
                percentage = lowPercentage
            }
        }
        // toInt truncates, so 72.3 becomes 72, 2.5 becomes 2, and a value a hair under a whole
        // number drops to the one below.
        return percentage.toInt()
    }



}
