/*
 * Holds a tab's title and a select flag that defaults to 1.
 */
package com.obvera.expert.network.bean

class TabBean {
    var title = ""
    var select = 1
}
