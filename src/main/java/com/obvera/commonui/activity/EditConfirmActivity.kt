/*
 * Shows one form field for editing a single profile value, with the field chosen by the "typeName"
 * extra, and returns the trimmed text through BusUtils as a CommonEvent. The extras are read into
 * fields, and each screen setup step then branches on typeName. It sets the title and hint, makes
 * the field read-only for values picked from a list, makes it taller for text, or limits it to a
 * decimal amount. For the two list-backed types, tapping asks PersonalViewModel for options, and
 * the observed result opens a DropDownWindow that writes the choice back into the field.
 * Confirming can chain to the next field in listApplyCondition when status is 0.
 */
package com.obvera.commonui.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonui.R
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.network.bean.TestTypeBean
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.DropDownWindow
import com.obvera.commonutils.dialog.RequestDialog
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.bean.DropDownBean
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import kotlinx.android.synthetic.main.activity_school_name.*
import org.greenrobot.eventbus.Subscribe

class EditConfirmActivity : BaseActivity() {
    private var typeName: String = ""
    var typeIndex: Int = -1
    var status: Int = -1
    var selectedData: String = ""
    private var listApplyCondition: Array<String>? = null

    override fun setLayoutViewId(): Int {
        return R.layout.activity_school_name
    }

    override fun init() {
        // typeIndex falls back to 0 and status falls back to 0 when the extra is missing, so a
        // plain start call takes part in the chaining done by btn_next.
        typeName = intent.getStringExtra("typeName")
        typeIndex = intent.getIntExtra("typeIndex", 0)
        status = intent.getIntExtra("status", 0)
        selectedData = intent.getStringExtra("selectedData")
    }

    private val personalViewModel: PersonalViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this))[PersonalViewModel::class.java]
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        val statusBarView = findViewById<View>(R.id.school_name_status_bar)
        PublicUtils.setStatusBarView(this, statusBarView)
        // The order of this array drives the chaining in btn_next: index i confirms and then opens
        // index i + 1. It must be built before btn_next is clicked, because btn_next reads it with
        // !!.
        listApplyCondition = arrayOf(
            getString(R.string.job),
            getString(R.string.position),
            getString(R.string.person_introduce),
            getString(R.string.ask_money),
            getString(R.string.material)
        )
    }

    override fun initData() {
        if (!TextUtils.isEmpty(selectedData)) {
            school_name_et.setText(selectedData)
        }
        if (typeName == getString(R.string.job)) {
            setTitle(getString(R.string.job), "${getString(R.string.please_write)}${getString(R.string.job)}")
            // With a null keyListener the text cannot be typed, so this value can only come from
            // the drop-down opened by the touch and click listeners.
            school_name_et.keyListener = null
        } else if (typeName == getString(R.string.position)) {
            setTitle(getString(R.string.position), "${getString(R.string.please_write)}${getString(R.string.position)}")
            school_name_et.keyListener = null
        } else if (typeName == getString(R.string.person_introduce)) {
            setTitle(getString(R.string.person_introduce), "${getString(R.string.please_write)}${getString(R.string.person_introduce)}")
            drop_down_btn.visibility = View.GONE
            val layoutParams = school_name_layout.layoutParams
            layoutParams.height = PublicUtils.dip2px(this, 185f)
            school_name_layout.layoutParams = layoutParams
            school_name_et.gravity = Gravity.TOP
            school_name_et.setPadding(30, 30, 0, 0)
        } else if (typeName == getString(R.string.ask_money)) {
            setTitle(getString(R.string.ask_money), "${getString(R.string.please_write)}${getString(R.string.ask_money)}")
            drop_down_btn.visibility = View.GONE
            school_name_et.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            // Each edit made here fires afterTextChanged again, so the rules apply one step per
            // pass until none match. For example, "007" becomes "07" and then "7".
            school_name_et.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(edit: Editable) {
                    if (!edit.toString().isNullOrBlank()) {
                        val src = edit.toString()
                        val index = src.indexOf(".")
                        // A whole number with no leading zero, such as "12", needs no change.
                        if (index < 0 && !src.startsWith("0")) {
                            return
                        }
                        // A leading dot is turned into a leading zero, so "." becomes "0.".
                        if (src.startsWith(".") && index == 0) {
                            edit.insert(0, "0")
                            return
                        }
                        // Drops one leading zero before the integer part, so "05.1" becomes "5.1"
                        // and "05" becomes "5".
                        if (src.startsWith("0") && src.length > 1 && (index == -1 || index > 1)) {
                            edit.delete(0, 1)
                            return
                        }
                        // This counts the digits after the dot. For "12.345" it gives 6 - 2 - 1 =
                        // 3, so the character at index 5 is removed and the text becomes "12.34".
                        // For a plain "0" it gives 1, and nothing changes.
                        val length = src.length - index - 1
                        if (length > 2) {
                            edit.delete(index + 3, index + 4) //限制只能写2位小数
                        }
                    }
                }

            })
        } else if (typeName == getString(R.string.material)) {
            setTitle(getString(R.string.material), "${getString(R.string.please_write)}${getString(R.string.material)}")
        } else if (typeName == getString(R.string.name)) {
            setTitle(getString(R.string.name), "${getString(R.string.please_write)}${getString(R.string.name)}")
            drop_down_btn.visibility = View.GONE
        }
    }

    /**
     * Sets the toolbar title and the placeholder hint of the single input field.
     */
    private fun setTitle(typeStr: String, hintStr: String) {
        tv_title.text = typeStr
        school_name_et.hint = hintStr
    }

    companion object {
        private val TAG = EditConfirmActivity::class.java.simpleName
        /**
         * status defaults to 0 and selectedData defaults to empty, so callers that omit them get
         * the chaining behaviour and a blank field.
         */
        fun start(context: Context, typeName: String, typeIndex: Int, status: Int = 0, selectedData: String = "") {
            val intent = Intent(context, EditConfirmActivity::class.java)
            intent.run {
                putExtra("typeName", typeName)
                putExtra("typeIndex", typeIndex)
                putExtra("status", status)
                putExtra("selectedData", selectedData)
            }
            context.startActivity(intent)
        }
    }

    private var selectIndex: Int = -1
    override fun initListener() {
        // A plain tap usually delivers a down and an up event, so most taps reach a count of 2 and
        // open the list. Returning false lets the EditText still handle the touch itself.
        school_name_et.setOnTouchListener(object : View.OnTouchListener {
            var touch_flag = 0
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // every second touch event opens the drop-down
                touch_flag++
                if (touch_flag == 2) {
                    touch_flag = 0
                    school_name_layout.performClick()
                }
                return false
            }
        })
        back_layout.setOnClickListener {
            finish()
        }
        // Only the job and position types load options. The loading dialog stays up until
        // initSubscribe sees a result.
        school_name_layout.setOnClickListener {
            if (typeName == getString(R.string.job)) {
                RequestDialog.show(this)
                personalViewModel.getTestTypeList("expertJob")
            } else if (typeName == getString(R.string.position)) {
                RequestDialog.show(this)
                personalViewModel.getTestTypeList("expertDepartment")
            }
        }
        btn_next.setOnClickListener {
            // Input made only of spaces counts as empty and gets the error toast.
            val str = school_name_et.text.toString().trim()
            if (!TextUtils.isEmpty(str)) {
                if (typeName == getString(R.string.job)) {
                    // The event type tells subscribers which field the text belongs to. The
                    // material type matches none of these branches, so it posts nothing but still
                    // finishes.
                    BusUtils.post(CommonEvent(33, str))
                } else if (typeName == getString(R.string.position)) {
                    BusUtils.post(CommonEvent(34, str))
                } else if (typeName == getString(R.string.person_introduce)) {
                    BusUtils.post(CommonEvent(35, str))
                } else if (typeName == getString(R.string.ask_money)) {
                    BusUtils.post(CommonEvent(36, str))
                } else if (typeName == getString(R.string.name)) {
                    BusUtils.post(CommonEvent(38, str))
                }
                finish()
                if (status == 0) {
                    // This runs after finish() on purpose, so the current screen closes while the
                    // next one opens. With the five entries, typeIndex 0 to 2 opens the next
                    // entry, for example 1 opens index 2. typeIndex 3 opens
                    // ExpertMaterialAddActivity instead, and 4 has no follow-up screen.
                    if (typeIndex > -1 && typeIndex < listApplyCondition!!.size - 1) {
                        if (typeIndex == listApplyCondition!!.size - 2) {
                            ExpertMaterialAddActivity.start(this)
                        } else {
                            EditConfirmActivity.start(this, listApplyCondition!![typeIndex + 1], typeIndex + 1)
                        }
                    }
                }
            } else {
                Kit.showErrorToast(getString(R.string.please_write) + typeName)
            }
        }
    }

    /**
     * Options with a null value are shown as blank rows. The current field text is passed to the
     * window along with them.
     */
    private fun showDropDown(list: ArrayList<TestTypeBean>) {
        var itemList = ArrayList<DropDownBean>()
        list.forEach {
            itemList.add(DropDownBean(it.value ?: ""))
        }
        DropDownWindow(this, this.school_name_layout, itemList, school_name_et.text.toString()) {
            // The chosen index refers back into the original bean list, so the field is filled
            // with that bean's value.
            selectIndex = it
            school_name_et.setText(list[selectIndex].value)
        }
    }

    override fun initSubscribe() {
        personalViewModel.getTestTypeListResult.observe(this@EditConfirmActivity) {
            val result = it ?: return@observe
            // On an error or an empty list, the loading dialog is closed and no drop-down appears.
            if (result.error != null || result.success.isNullOrEmpty()) {
                RequestDialog.dismiss()
            }
            result.success.let { response ->
                if (!response.isNullOrEmpty()) {
                    RequestDialog.dismiss()
                    if (!TextUtils.isEmpty(selectedData)) {
                        for (bean in response) {
                            // Beans whose value equals the text the screen opened with have their
                            // isCheck flag flipped before the list is shown.
                            if (bean.value == selectedData) {
                                bean.isCheck = !bean.isCheck
                            }
                        }
                    }
                    showDropDown(response)
                }
            }
        }
    }

    @Subscribe
    fun finish(event: CommonEvent) {
        // Only a CommonEvent whose type is 1 closes this screen. Any other type is ignored here.
        if (event.type == 1) {
            finish()
        }
    }
}
