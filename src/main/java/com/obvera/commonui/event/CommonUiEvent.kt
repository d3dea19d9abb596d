/*
 * An event-bus message carrying an int type code and an optional payload.
 */
package com.obvera.commonui.event

class CommonUiEvent(val type: Int, val `object`: Any?) {
    companion object {
        const val REFRESH_NEWS_LIST = 0
    }
}
