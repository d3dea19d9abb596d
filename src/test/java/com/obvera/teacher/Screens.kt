package com.obvera.teacher

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonui.TestHost
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Small steps the teacher and expert tests share. */
object Screens {

    /** Shows a role fragment in an activity, as MainActivity does. */
    fun host(fragment: Fragment): AppCompatActivity {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity
    }

    /** The screen the given activity started last, created and resumed. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        check(intent.component?.className == type.name) { "started ${intent.component?.className}" }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Lays the list out and returns the view of row [position]. */
    fun row(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 480, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps row [position] of a form list and returns the picker it opens. */
    fun <T : Activity> pick(form: Activity, list: RecyclerView, position: Int, type: Class<T>): T {
        row(list, position).performClick()
        return next(form, type)
    }

    /** Confirms the prompt dialog shown last. */
    fun confirmPrompt() {
        ShadowDialog.getLatestDialog().findViewById<View>(com.obvera.commonutils.R.id.confirm_btn).performClick()
    }

    fun idleUntil(what: String, condition: () -> Boolean) = TestHost.idleUntil(what, condition)
}
