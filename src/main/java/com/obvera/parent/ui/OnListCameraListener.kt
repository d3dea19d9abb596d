/*
 * Callback that receives a list of CameraResult objects on success.
 */
package com.obvera.parent.ui

import com.obvera.commonutils.network.bean.CameraResult

interface OnListCameraListener {
    fun success(result: ArrayList<CameraResult>)
}
