package com.obvera.commonutils.utils;

import com.obvera.commonutils.network.bean.CameraResult;

import java.util.ArrayList;

/**
 * Receives the pictures chosen in the picker.
 */
public interface OnListCameraListener {
    void success(ArrayList<CameraResult> result);
}
