/*
 * Pairs an optional file path with an optional Bitmap; both stay mutable after construction.
 */
package com.obvera.commonutils.network.bean

import android.graphics.Bitmap

class CameraResult {
    var path: String? = null
    var bitmap: Bitmap? = null

    constructor(path: String?, bitmap: Bitmap?) {
        this.path = path
        this.bitmap = bitmap
    }
}
