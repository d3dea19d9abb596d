/*
 * Adds, edits or deletes one family phone number for a student. start with a null bean opens add
 * mode; a non-null bean opens edit mode, which pre-fills the fields and shows the delete button.
 * The relation is picked in ParenthoodActivity and comes back through onActivityResult. The phone
 * is typed into a ModifyDialog, and confirm or delete calls MineViewModel. All three result
 * LiveData share one observer that shows a toast, posts a refresh event and closes the screen on
 * success.
 */
package com.obvera.parent.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.ModifyDialog
import com.obvera.commonutils.dialog.PromptDialog
import com.obvera.commonutils.network.MyResult
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.event.ParentEvent
import com.obvera.parent.mine.viewmodel.MineViewModel
import com.obvera.parent.network.bean.FamilyNumberBean

class AddFamilyNumberActivity : BaseActivity() {

    companion object {
        private const val TAG = "AddFamilyNumberActivity"
        /**
         * The bean is read back in init with getSerializableExtra, and null there means add mode.
         */
        fun start(context: Context, familyNumberBean: FamilyNumberBean?, studentId: String) {
            val intent = Intent(context, AddFamilyNumberActivity::class.java)
            intent.putExtra("familyNumberBean", familyNumberBean)
            intent.putExtra("studentId", studentId)
            context.startActivity(intent)
        }
    }

    private var familyNumberBean: FamilyNumberBean? = null
    private var studentId = ""

    /**
     * Created on first use through ParentViewModelFactory, so the listeners and initSubscribe all
     * work with the same instance.
     */
    private val mineViewModel: MineViewModel by lazy {
        ViewModelProvider(
            this,
            ParentViewModelFactory(this)
        ).get(MineViewModel::class.java)
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_add_family_number
    }

    override fun init() {
        studentId = intent.getStringExtra("studentId")
        // The cast is to a nullable type, so a missing extra yields null and the screen stays in
        // add mode.
        familyNumberBean = intent.getSerializableExtra("familyNumberBean") as FamilyNumberBean?
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        // The mode decides both the title and whether btn_delete is visible, so delete is
        // reachable only when editing.
        if (familyNumberBean == null) {
            titleTv.text = getString(R.string.add_number)
            findViewById<Button>(R.id.btn_delete).visibility = View.GONE
        } else {
            titleTv.text = getString(R.string.edit_number)
            findViewById<Button>(R.id.btn_delete).visibility = View.VISIBLE
        }
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this, R.color.common_bg))
    }

    override fun initData() {
        // Only edit mode pre-fills; a null relation or phone shows as empty text.
        familyNumberBean?.let {
            findViewById<TextView>(R.id.parenthood_name_tv).text = it.relation ?: ""
            findViewById<TextView>(R.id.phone_number_tv).text = it.phone ?: ""
        }
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.parenthood_name_layout).setOnClickListener {
            // Request code 100 must match the check in onActivityResult, and the trimmed current
            // relation text is passed along.
            ParenthoodActivity.start(
                this,
                100,
                findViewById<TextView>(R.id.parenthood_name_tv).text.toString().trim()
            )
        }
        findViewById<LinearLayout>(R.id.phone_number_layout).setOnClickListener {
            val modifyDialog = ModifyDialog(this)
            modifyDialog.setInputType(InputType.TYPE_CLASS_TEXT)
            modifyDialog.setTitleTv(getString(R.string.phone_number))
            modifyDialog.setContentTv(findViewById<TextView>(R.id.phone_number_tv).text.toString())
            modifyDialog.setHint(getString(R.string.please_input_phone_number))
            // Confirming only writes the dialog text into phone_number_tv; nothing is sent until
            // btn_confirm is pressed, and closing leaves the field unchanged.
            modifyDialog.setOnConfirmListener(object : ModifyDialog.OnConfirmListener {
                override fun onConfirm(content: String) {
                    findViewById<TextView>(R.id.phone_number_tv).text = content
                }

                override fun onClose() {

                }

            })
            modifyDialog.show()
        }
        findViewById<Button>(R.id.btn_delete).setOnClickListener {
            val promptDialog = PromptDialog(this)
            promptDialog.setTitle(getString(R.string.delete))
            promptDialog.setContent(getString(R.string.confirm_delete))
            promptDialog.isShowCancel(true)
            promptDialog.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
                override fun onConfirm() {
                    // btn_delete is visible only in edit mode; if the bean or its id is null, an
                    // empty id is sent.
                    mineViewModel.deleteFamilyNumber(if (familyNumberBean == null) "" else familyNumberBean!!.id ?: "")
                }

                override fun onCancel() {

                }

            })
            promptDialog.show()
        }
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            // The text views hold the form state. The relation is checked first, so when both
            // fields are empty only the relation toast appears.
            val parenthoodName = findViewById<TextView>(R.id.parenthood_name_tv).text.toString()
            val phoneNumber = findViewById<TextView>(R.id.phone_number_tv).text.toString()
            if (TextUtils.isEmpty(parenthoodName)) {
                Kit.showErrorToast(R.string.please_select_parenthood)
            } else if (TextUtils.isEmpty(phoneNumber)) {
                Kit.showErrorToast(R.string.please_input_phone_number)
            } else {
                // A null bean means add; otherwise the update uses the bean's id, or "" if that id
                // is null.
                if (familyNumberBean == null) {
                    mineViewModel.addFamilyNumber(studentId, phoneNumber, parenthoodName)
                } else {
                    mineViewModel.updateFamilyNumber(
                        studentId,
                        familyNumberBean?.id ?: "",
                        phoneNumber,
                        parenthoodName
                    )
                }
            }
        }
    }

    override fun initSubscribe() {
        // The shared observer means a success from add, update or delete all end the screen the
        // same way.
        mineViewModel.addFamilyNumberResult.observe(this, resultObserver)
        mineViewModel.updateFamilyNumberResult.observe(this, resultObserver)
        mineViewModel.deleteFamilyNumberResult.observe(this, resultObserver)
    }

    /**
     * Null results are ignored. An error shows an error toast. A success shows a toast, posts
     * REFRESH_FAMILY_NUMBER_LIST on the bus and finishes; if both fields are set, both toasts
     * appear.
     */
    private val resultObserver = Observer<MyResult<String>> {
        if (it == null) {
            return@Observer
        }
        val error = it.error
        if (error != null) Kit.showErrorToast(error)
        val success = it.success
        if (success != null) {
            Kit.showSuccessToast(success)
            BusUtils.post(ParentEvent(ParentEvent.REFRESH_FAMILY_NUMBER_LIST, null))
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 100 returning RESULT_OK with data updates the relation; a missing "name"
        // extra blanks the field.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            val parenthoodName = data.getStringExtra("name")
            findViewById<TextView>(R.id.parenthood_name_tv).text = parenthoodName ?: ""
        }
    }
}
