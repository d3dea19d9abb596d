package com.obvera.parent.utils

import android.app.Activity
import unnamed.KeyBoardListener

/**
 * With a translucent status bar, adjustResize no longer shrinks the window when the soft keyboard
 * opens. KeyBoardListener sizes the activity's content to the part the keyboard leaves visible.
 */
object AndroidBug5497Workaround {
    fun assistActivity(activity: Activity) {
        KeyBoardListener.getInstance(activity).init()
    }
}
