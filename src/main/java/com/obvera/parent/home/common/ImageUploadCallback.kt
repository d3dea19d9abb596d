/*
 * Takes the result of a multi-file upload and passes image and video URLs to the activity's
 * saveData, or shows an error toast on failure.
 */
package com.obvera.parent.home.common

import com.obvera.commonutils.network.bean.ImageBean
import com.obvera.commonutils.utils.ImageUploadUtils
import com.obvera.commonutils.utils.Kit

class ImageUploadCallback(private val networkImgs: String, private val activity: CommonEnterActivity) : ImageUploadUtils.UploadMultipleCallBack {
    override fun uploadSuccess(imageList: List<ImageBean>?) {
        // A null or empty list saves nothing.
        if (!imageList.isNullOrEmpty()) {
            val images = StringBuilder() // 照片url
            val videos = StringBuilder() // 视频url
            if (networkImgs.isNotBlank()) {
                images.append(",${networkImgs}")
            }
            for (imageBean in imageList) {
                // Any URL containing "mp4", in any case, counts as video.
                if (imageBean.imageUrls.toLowerCase().contains("mp4")) {
                    videos.append(imageBean.imageUrls)
                } else {
                    images.append(",${imageBean.imageUrls}")
                }
            }
            // If any video is present, the images are dropped and an empty image string is saved.
            if (videos.isNotBlank()) {
                activity.saveData("", videos.toString())
            } else {
                // Each image is prefixed with a comma, so substring(1) removes the first one:
                // ",a,b" becomes "a,b".
                activity.saveData(images.toString().substring(1, images.toString().length), videos.toString())
            }
        }
    }

    override fun uploadFail() {
        Kit.showErrorToast("上传失败，请重试！")
    }
}
