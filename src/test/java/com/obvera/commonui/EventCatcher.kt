package com.obvera.commonui

import com.obvera.commonutils.event.CommonEvent
import org.greenrobot.eventbus.Subscribe

/** Collects the CommonEvents posted on the app's bus while it is registered. */
class EventCatcher {
    val events = mutableListOf<CommonEvent>()

    @Subscribe
    fun onEvent(event: CommonEvent) {
        events.add(event)
    }

    fun types(): List<Int> = events.map { it.type }
}
