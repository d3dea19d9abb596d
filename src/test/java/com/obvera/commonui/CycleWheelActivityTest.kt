/*
 * Opens the wheel picker with preset values and drags a wheel by a number of rows using synthetic
 * touch events. It then checks which CommonEvents the confirm button posts on the bus before the
 * screen finishes. The EventCatcher is registered in setUp and removed in tearDown, so only events
 * from the running test are counted. Kit and SpUtils are set up against the test application
 * before any screen opens.
 */
package com.obvera.commonui

import android.app.Activity
import android.os.Looper.getMainLooper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import com.obvera.commonui.view.CycleWheelActivity
import com.obvera.commonui.view.CycleWheelView
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.SpUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CycleWheelActivityTest {
    private val catcher = EventCatcher()

    @Before
    fun setUp() {
        Kit.init(RuntimeEnvironment.getApplication())
        SpUtils.init(RuntimeEnvironment.getApplication())
        BusUtils.register(catcher)
    }

    @After
    fun tearDown() = BusUtils.unregister(catcher)

    /**
     * Starts the picker from a throwaway host activity, then builds it from the intent that start
     * recorded. Idling the main looper runs anything the wheels posted during setup before the
     * test touches them.
     */
    private fun open(leftSelected: String = "", middleSelected: String = "", rightSelected: String = "", unitNumber: Int = 3): CycleWheelActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        CycleWheelActivity.start(host, leftSelected, middleSelected, rightSelected, unitNumber)
        val activity = Robolectric.buildActivity(CycleWheelActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        shadowOf(getMainLooper()).idle()
        return activity
    }

    /** Drags the wheel by the given number of rows (positive turns to later labels). */
    private fun turn(wheel: CycleWheelView, rows: Int) {
        // Seven rows fill the wheel's height, so one row is height / 7; on a 700 px wheel, turning
        // 2 rows moves the finger 200 px up.
        val row = wheel.height / 7f
        val x = wheel.width / 2f
        val y = wheel.height / 2f
        val time = SystemClock.uptimeMillis()
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        // The move and the up event end at the same point, so the wheel sees a drag of rows * row
        // pixels rather than a tap.
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x, y - rows * row, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, y - rows * row, 0))
        shadowOf(getMainLooper()).idle()
    }

    @Test
    fun minutesAndSecondsArePickedFromTheWheels() {
        val activity = open(middleSelected = "5", rightSelected = "30", unitNumber = 2)
        // With unitNumber 2 only the minute and second wheels are used, so the first wheel is
        // hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cycleWheelView1).visibility)
        // Dragging 2 rows moves the third wheel from its preset 30 to 32.
        turn(activity.findViewById(R.id.cycleWheelView3), 2)

        activity.findViewById<Button>(R.id.btn_confirm).performClick()
        // One event per shown wheel, minutes before seconds; the untouched minute wheel still
        // reports its preset 5.
        assertEquals(listOf(CommonEvent.MINUTE to "5", CommonEvent.SECOND to "32"), catcher.events.map { it.type to it.`object` })
        assertTrue(activity.isFinishing)
    }
}
