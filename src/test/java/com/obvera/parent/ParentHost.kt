package com.obvera.parent

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.obvera.backend.BackendServer
import com.obvera.commonui.TestHost
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Parent's additions to TestHost: the parent's account, the next screen, a fragment's host, list rows, the entry screen's targets. */
object ParentHost {
    const val PARENT = "13800000002"

    /** The screen the given one started last, created and resumed. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T =
        Robolectric.buildActivity(type, shadowOf(from).nextStartedActivity).setup().get()

    /** Shows a fragment in an activity, as the role's home does. */
    fun <T : Fragment> show(fragment: T): T {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /** Lays a list out so its rows exist, and returns the row at position. */
    fun row(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 480, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The entry screen's target rows, once the given number of them shows. */
    fun targets(entry: Activity, count: Int): RecyclerView {
        val targets = entry.findViewById<RecyclerView>(R.id.rv_target)
        TestHost.idleUntil("the targets") { targets.adapter!!.itemCount == count }
        return targets
    }

    fun BackendServer.parent(): JsonObject = store().first("users") { it.get("phone").asString == PARENT }
}
