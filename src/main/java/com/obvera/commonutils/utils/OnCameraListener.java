package com.obvera.commonutils.utils;

import com.obvera.commonutils.network.bean.CameraResult;

/**
 * Receives one picture (path and/or bitmap) from the camera, album or video-frame helpers.
 */
public interface OnCameraListener {
    void success(CameraResult result);
}
