/*
 * Shows one input row per target of a motion and sends the filled-in targets back over the event
 * bus. The motion id arrives in the launch intent. initData asks HomeViewModel for the target
 * list, and initSubscribe turns a successful result into rows through setView. Fields whose unit
 * has both minute and second are filled by the wheel picker through sticky CommonEvents. After a
 * second is picked, the confirm button is clicked from code. Confirm runs checkData, which copies
 * each field into its bean, then posts a summary string and the list, and closes.
 */
package com.obvera.teacher.home.task

import android.content.Context
import android.content.Intent
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.obvera.commonui.network.bean.MotionTargetBean
import com.obvera.commonui.view.CycleWheelActivity
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.CalendarUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.teacher.R
import com.obvera.teacher.data.TeacherViewModelFactory
import com.obvera.teacher.event.TeacherEvent
import com.obvera.teacher.home.viewmodel.HomeViewModel

import org.greenrobot.eventbus.Subscribe

class TargetActivity : BaseActivity() {
    /**
     * Built on first use with a factory given this activity; initData starts the request and
     * initSubscribe observes its result.
     */
    private val homeViewModel by lazy {
        ViewModelProvider(this, TeacherViewModelFactory(this)).get(HomeViewModel::class.java)
    }
    /**
     * Empty when the extra is missing, and it is still passed to the request as is.
     */
    private var montionId = ""
    /**
     * One field per target, added in the same order as list, so one index addresses the same
     * target in both.
     */
    private val dataEtArray = ArrayList<EditText>()
    private val list = ArrayList<MotionTargetBean>()
    /**
     * Target of the picker results; null until a minute-second field is clicked.
     */
    var minSecEditText: EditText? = null
    var lastHours = ""
    /**
     * Picked minute and second values are stored here; no shown code reads them back.
     */
    var lastMinutes = ""
    var lastSeconds = ""
    override fun setLayoutViewId(): Int {
        return R.layout.activity_target
    }

    override fun init() {
        montionId = intent?.getStringExtra("montionId") ?: ""
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this, R.color.common_bg))
        titleTv.text = getString(R.string.indicator_settings)

    }

    override fun initData() {
        homeViewModel.getMotionTargetList(montionId)
    }

    override fun initListener() {
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            // checkData also writes each field into list, so the summary below reads the values
            // just entered.
            if (list.isNullOrEmpty().not() && checkData()) {
                val stringBuilder = StringBuilder()
                list.forEach {
                    // Entries are joined by commas. One with a minute-second unit shows its seconds
                    // as minutes and seconds; any other shows name, data and unit.
                    if (stringBuilder.isNotEmpty()) {
                        stringBuilder.append(",")
                    }
                    if (it.unit.contains(getString(R.string.minute)) && it.unit.contains(getString(R.string.second))) {
                        // After checkData this data holds the converted whole number, read back
                        // here as seconds.
                        val secondToMinuteSecond =
                            CalendarUtils.secondToMinuteSecond(it.data.toLong())
                        stringBuilder.append("${it.name ?: ""}${secondToMinuteSecond}")
                    } else {
                        // E.g. name Run, data 10, unit m gives "Run10m"; a null part adds nothing.
                        stringBuilder.append("${it.name ?: ""}${it.data ?: ""}${it.unit ?: ""}")
                    }
                }
                // 17: target summary text, 18: target list
                BusUtils.post(TeacherEvent(TeacherEvent.TASK_TARGET, stringBuilder.toString()))
                // Holds the data values that checkData just wrote.
                BusUtils.post(TeacherEvent(TeacherEvent.TASK_TARGET_LIST, list))
                finish()
            }

        }
    }

    /**
     * Stops at the first empty field with a toast naming its target and returns false; fields
     * already passed have been written into list by then.
     */
    private fun checkData(): Boolean {
        dataEtArray.forEach {
            var valueString = it.text.toString().trim()
            if (TextUtils.isEmpty(valueString)) {
                Kit.showErrorToast(
                    String.format(
                        getString(R.string.please_enter_des), list[dataEtArray.indexOf(
                            it
                        )].name ?: ""
                    )
                )
                return false
            }
            if (valueString.contains(getString(R.string.minute))
                && valueString.contains(getString(R.string.second))
            ) {
                // The picker text is replaced by the seconds total of this field's own text.
                valueString = CalendarUtils.ms2ms(valueString).toInt().toString()
            }
            // Replaces the bean's data with the trimmed text, or with the converted number for
            // picker text.
            list[dataEtArray.indexOf(it)].data = valueString
        }
        return true
    }

    override fun initSubscribe() {
        homeViewModel.getMotionTargetListResult.observe(this, Observer {
            // A null result or a missing success builds no rows.
            it ?: return@Observer
            it.success?.let {
                setView(it)
            }
        })
    }

    private fun setView(list: ArrayList<MotionTargetBean>) {
        // Rows are appended, so a second result adds to the rows already there.
        this.list.addAll(list)
        list.forEach {
            val childView =
                layoutInflater.inflate(R.layout.student_score_layout, null)
            val titleTV = childView.findViewById<TextView>(R.id.score_title_tv)
            val unitTv = childView.findViewById<TextView>(R.id.unit_tv)
            childView.findViewById<LinearLayout>(R.id.score_et_layout).background =
                ContextCompat.getDrawable(this, R.drawable.edit_bg_white)
            val editText = childView.findViewById<EditText>(R.id.score_et)
            titleTV.text = "${it.name ?: ""}"
            unitTv.text = it.unit ?: ""
            if (it.unit.contains(getString(R.string.minute))
                && it.unit.contains(getString(R.string.second))
            ) {
                // The keyboard cannot edit this field; its text comes only from the picker events.
                editText.isFocusable = false
                editText.inputType = InputType.TYPE_CLASS_TEXT
                // The field clicked last is tracked here for the picker results.
                editText.setOnClickListener {
                    minSecEditText = editText
                    CycleWheelActivity.start(this, unitNumber = 2)
                }
                // Opens the picker as soon as the row is built; with several such rows,
                // minSecEditText ends on the last one.
                editText.performClick()
            }
            editText.hint = String.format(getString(R.string.please_enter_des), it.name ?: "")
            // Added in step with list so the indexes in checkData line up.
            dataEtArray.add(editText)
            findViewById<LinearLayout>(R.id.score_layout).addView(childView)
        }
    }

    /**
     * Sticky, so a CommonEvent posted before this activity registers is still delivered; the
     * parameter keeps it apart from Activity.finish().
     */
    @Subscribe(sticky = true)
    fun finish(event: CommonEvent) {
        when (event.type) {
            // minute picked on the wheel
            CommonEvent.MINUTE -> {
                lastMinutes = event.`object`.toString()
                // Clearing first makes a new pick replace the old minute-second text instead of
                // adding to it.
                minSecEditText?.setText("")
                minSecEditText?.append(
                    "${event.`object`}${
                        getString(com.obvera.commonui.R.string.minute)
                    }"
                )
            }
            // second picked on the wheel
            CommonEvent.SECOND -> {
                lastSeconds = event.`object`.toString()
                minSecEditText?.append(
                    "${event.`object`}${
                        getString(
                            com.obvera.commonui.R.string.second
                        )
                    }"
                )
                // A picked second submits at once; confirm still runs checkData over every field.
                findViewById<Button>(R.id.btn_confirm).performClick()
            }
            else -> {

            }
        }

    }

    companion object {
        private const val TAG = "TargetActivity"

        /**
         * The id is stored under the key that init reads back.
         */
        fun start(context: Context, montionId: String) {
            val intent = Intent(context, TargetActivity::class.java)
            intent.putExtra("montionId", montionId)
            context.startActivity(intent)
        }
    }
}
