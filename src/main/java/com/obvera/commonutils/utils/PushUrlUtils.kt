package com.obvera.commonutils.utils

import android.net.Uri
import com.obvera.commonutils.event.CommonEvent

/**
 * Turns an in-app link from a push notification or a message, "aivistion://PAGE?id=ID", into the
 * event that opens the page:
 * expertPage (16), expertDetail (26, id), task (27, id), job (28, id), order (29, id),
 * expertApply (30) and expertEdit (37). Any other link gives null.
 */
object PushUrlUtils {

    fun toActivity(url: String): CommonEvent? {
        val uri = Uri.parse(url)
        if (uri.scheme != "aivistion") {
            return null
        }
        val id = uri.getQueryParameter("id")
        return when (uri.host) {
            "expertPage" -> CommonEvent(CommonEvent.TO_EXPERT_PAGE, null)
            "expertDetail" -> id?.let { CommonEvent(CommonEvent.TO_EXPERT_DETAIL, it) }
            "task" -> id?.toIntOrNull()?.let { CommonEvent(CommonEvent.PUSH_TO_TASK, it) }
            "job" -> id?.toIntOrNull()?.let { CommonEvent(CommonEvent.PUSH_TO_JOB, it) }
            "order" -> id?.let { CommonEvent(CommonEvent.PUSH_TO_ORDER, it) }
            "expertApply" -> CommonEvent(CommonEvent.PUSH_TO_EXPERT, null)
            "expertEdit" -> CommonEvent(CommonEvent.TO_EXPERT_EDIT, null)
            else -> null
        }
    }
}
