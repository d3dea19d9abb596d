/*
 * Holds mutable image state: flags, resource ids, and string ids, URLs and sizes that start empty.
 * The delete option shows by default.
 */
package com.obvera.commonutils.network.bean

class ImageBean {
    var isCheck = false
    var isWhiteBg = false
    var isOnlyRead = false//只读
    var resId = 0
    var resPressId = 0
    var faceToken = ""
    var cardId = ""
    var imageId = ""
    var imageUrls = ""
    var imageWidths = ""
    var imageHeights = ""
    var isShowDelete = true //显示删除
}
