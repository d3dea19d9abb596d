/*
 * Shows a time picker of up to three looping wheels for hours, minutes and seconds, opened through
 * start with optional preset labels and a count of visible wheels. init reads the intent extras,
 * initView fills the label lists and styles each wheel, and initData moves wheels to any preset
 * labels. Each wheel's selection listener stores its label in value1, value2 or value3. The
 * confirm button posts those values on the bus as events 22, 23 and 24, then closes the screen.
 */
package com.obvera.commonui.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.Button

import androidx.core.content.ContextCompat

import com.obvera.commonui.R
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.BusUtils

class CycleWheelActivity : BaseActivity() {

    companion object {
        private const val TAG = "CycleWheelActivity"
        /**
         * An empty string leaves that wheel at its default position. unitNumber 3 shows all
         * wheels, 2 hides the hour wheel, and 1 shows only the seconds wheel.
         */
        fun start(
            context: Context,
            leftSelected: String = "",
            middleSelected: String = "",
            rightSelected: String = "",
            unitNumber: Int = 3,
        ) {
            val intent = Intent(context, CycleWheelActivity::class.java)
            intent.putExtra("leftSelected", leftSelected)
            intent.putExtra("middleSelected", middleSelected)
            intent.putExtra("rightSelected", rightSelected)
            intent.putExtra("unitNumber", unitNumber)
            context.startActivity(intent)
        }
    }

    var cycleWheelView1: CycleWheelView? = null
    var cycleWheelView2: CycleWheelView? = null
    var cycleWheelView3: CycleWheelView? = null
    val labels1 = mutableListOf<String>()
    val labels2 = mutableListOf<String>()
    /**
     * Each of these holds the last label its wheel's listener reported. It stays empty until the
     * wheel reports a selection, and the empty string is what gets posted then.
     */
    var value1 = ""
    var value2 = ""
    var value3 = ""
    var leftSelected = ""
    var middleSelected = ""
    var rightSelected = ""
    var unitNumber = -1

    override fun setLayoutViewId(): Int {
        return R.layout.activity_cycle_wheel
    }

    override fun init() {
        // start always puts all three strings, so these only throw when some other intent launches
        // the activity without them.
        leftSelected = intent.getStringExtra("leftSelected")!!
        middleSelected = intent.getStringExtra("middleSelected")!!
        rightSelected = intent.getStringExtra("rightSelected")!!
        unitNumber = intent.getIntExtra("unitNumber", 3)
    }

    override fun initView() {
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.time)

        // 组装数据
        for (i in 0..23) labels1.add("" + i)

        cycleWheelView1 = findViewById<View>(R.id.cycleWheelView1) as CycleWheelView
        cycleWheelView2 = findViewById<View>(R.id.cycleWheelView2) as CycleWheelView
        cycleWheelView3 = findViewById<View>(R.id.cycleWheelView3) as CycleWheelView

        // One 0–59 list is shared by the minute and seconds wheels, while the hour wheel gets
        // 0–23.
        for (i in 0..59) {
            labels2.add("" + i)
        }

        cycleWheelView1!!.setLabels(labels1)
        cycleWheelView2!!.setLabels(labels2)
        cycleWheelView3!!.setLabels(labels2)

        try {
            cycleWheelView1!!.setWheelSize(7)
            cycleWheelView2!!.setWheelSize(7)
            cycleWheelView3!!.setWheelSize(7)
        } catch (e: CycleWheelView.CycleWheelViewException) {
            e.printStackTrace()
        }
        // Any other unitNumber leaves each wheel's visibility as the layout defines it.
        when (unitNumber) {
            3 -> {
                cycleWheelView1!!.visibility = View.VISIBLE
                cycleWheelView2!!.visibility = View.VISIBLE
                cycleWheelView3!!.visibility = View.VISIBLE
            }
            2 -> {
                cycleWheelView1!!.visibility = View.GONE
                cycleWheelView2!!.visibility = View.VISIBLE
                cycleWheelView3!!.visibility = View.VISIBLE
            }
            1 -> {
                cycleWheelView1!!.visibility = View.GONE
                cycleWheelView2!!.visibility = View.GONE
                cycleWheelView3!!.visibility = View.VISIBLE
            }
        }
        // setPaint runs after setLabels, and its setSelection gives every wheel a default position
        // that initData later overrides only for wheels with a preset.
        setPaint(cycleWheelView1!!, getString(R.string.hour))
        setPaint(cycleWheelView2!!, getString(R.string.minute))
        setPaint(cycleWheelView3!!, getString(R.string.second))
    }

    override fun initData() {
        try {
            // indexOf needs an exact match, so "5" is found but "05" or "24" on the hour wheel
            // yields -1. The wheel decides what to do with that, and any exception is caught
            // below.
            if (leftSelected.isNotBlank()) {
                cycleWheelView1!!.setSelection(labels1.indexOf(leftSelected))
            }
            if (middleSelected.isNotBlank()) {
                cycleWheelView2!!.setSelection(labels2.indexOf(middleSelected))
            }
            if (rightSelected.isNotBlank()) {
                cycleWheelView3!!.setSelection(labels2.indexOf(rightSelected))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initListener() {
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            // Posts one event per visible wheel: unitNumber 3 posts 22, 23 and 24, 2 posts 23 and
            // 24, and 1 posts only 24.
            if (unitNumber == 3) {
                BusUtils.post(CommonEvent(22, value1))
            }
            if (unitNumber >= 2) {
                BusUtils.post(CommonEvent(23, value2))
            }
            BusUtils.post(CommonEvent(24, value3))
            finish()
        }
    }

    private fun setPaint(cycleWheelView: CycleWheelView, unit: String) {
        cycleWheelView.setCycleEnable(true)
        cycleWheelView.setSelection(30)
        cycleWheelView.setAlphaGradual(0.6f)
        cycleWheelView.setDivider(Color.parseColor("#abcdef"), 2)
        cycleWheelView.setSolid(Color.WHITE, Color.RED)
        cycleWheelView.setUnit(unit)
        cycleWheelView.setLabelColor(ContextCompat.getColor(this, R.color.gray_6))
        cycleWheelView.setLabelSelectColor(ContextCompat.getColor(this, R.color.green_0_2))
        cycleWheelView.setOnWheelItemSelectedListener(object : CycleWheelView.WheelItemSelectedListener {
            override fun onItemSelected(position: Int, label: String?) {
                label?.let {
                    // Compares the wheel captured by this listener against the three fields, so
                    // each label is routed to the value of the wheel it came from.
                    when (cycleWheelView) {
                        cycleWheelView1 -> {
                            value1 = it
                        }
                        cycleWheelView2 -> {
                            value2 = it
                        }
                        cycleWheelView3 -> {
                            value3 = it
                        }
                    }
                }
            }
        })
    }
}
