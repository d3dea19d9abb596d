package com.obvera.commonutils.utils;

import com.alibaba.sdk.android.oss.OSSClient;

/**
 * Receives the OSS client built by PublicUtils.getOss, on its worker thread.
 */
public interface OnInitOssListener {
    void success(OSSClient oss);
}
