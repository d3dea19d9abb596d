package com.obvera.commonutils.utils;

import android.app.Activity;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.obvera.commonutils.network.bean.ImageBean;

import java.util.List;
import java.util.UUID;

/**
 * Uploads pictures and videos to Alibaba OSS (the client of PublicUtils.getOss) into the bucket
 * BUCKET, each under a new key that keeps the file's extension, and hands back their public URLs.
 * Set the files with imageUpload (one path) or imageListUpload (the beans' imageUrls are local
 * paths), then call oss(). A list upload replaces each bean's imageUrls by the uploaded file's URL.
 * The callbacks run on the main thread; any failed upload ends the upload with uploadFail().
 */
public class ImageUploadUtils {
    public static final String BUCKET = "obvera";

    private final Activity activity;
    private final String tag;
    private String path;
    private UploadSingleCallBack singleCallBack;
    private List<ImageBean> imageList;
    private UploadMultipleCallBack multipleCallBack;

    public ImageUploadUtils(Activity activity, String tag) {
        this.activity = activity;
        this.tag = tag;
    }

    public ImageUploadUtils imageUpload(String path, UploadSingleCallBack callBack) {
        this.path = path;
        this.singleCallBack = callBack;
        return this;
    }

    public ImageUploadUtils imageListUpload(List<ImageBean> imageList, UploadMultipleCallBack callBack) {
        this.imageList = imageList;
        this.multipleCallBack = callBack;
        return this;
    }

    /** Starts the upload. */
    public void oss() {
        PublicUtils.INSTANCE.getOss(activity, oss -> {
            try {
                if (singleCallBack != null) {
                    String url = upload(oss, path);
                    activity.runOnUiThread(() -> singleCallBack.uploadSuccess(url));
                }
                if (multipleCallBack != null) {
                    for (ImageBean bean : imageList) {
                        bean.setImageUrls(upload(oss, bean.getImageUrls()));
                    }
                    activity.runOnUiThread(() -> multipleCallBack.uploadSuccess(imageList));
                }
            } catch (ClientException | ServiceException e) {
                LogUtils.e(tag, "OSS upload failed: " + e);
                activity.runOnUiThread(() -> {
                    if (singleCallBack != null) singleCallBack.uploadFail();
                    if (multipleCallBack != null) multipleCallBack.uploadFail();
                });
            }
        });
    }

    private String upload(OSSClient oss, String filePath) throws ClientException, ServiceException {
        int dot = filePath.lastIndexOf('.');
        String extension = dot > filePath.lastIndexOf('/') ? filePath.substring(dot) : "";
        String key = "app/" + UUID.randomUUID().toString().replace("-", "") + extension;
        oss.putObject(new PutObjectRequest(BUCKET, key, filePath));
        LogUtils.i(tag, "uploaded " + filePath + " as " + key);
        return oss.presignPublicObjectURL(BUCKET, key);
    }

    public interface UploadSingleCallBack {
        void uploadSuccess(String imageUrl);

        void uploadFail();
    }

    public interface UploadMultipleCallBack {
        void uploadSuccess(List<ImageBean> imageList);

        void uploadFail();
    }
}
