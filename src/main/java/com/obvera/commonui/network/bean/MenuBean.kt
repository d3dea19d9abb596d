/*
 * Pairs an Int with a title; both stay reassignable after construction.
 */
package com.obvera.commonui.network.bean

class MenuBean(var imgId: Int, var title: String) {
}
