/*
 * Lets the user change their password on a screen with three password fields and a confirm button.
 * Each field has an eye button that switches between masked and plain text. Confirm checks the
 * input locally and, only if every check passes, hands the old and new password to the view model.
 * The observer set up in initSubscribe reacts to the view model's result with a toast and, on
 * success, a dialog whose confirm button posts an event on the bus. Other screens open this one
 * through the companion start method.
 */
package com.obvera.commonui.personal

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.obvera.commonui.R
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.dialog.RegisterSuccessDialog
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.BusUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils

class ModifyPasswordActivity: BaseActivity() {

    /**
     * Each flag is true while its field shows plain text; it starts false, so the first tap on an
     * eye button reveals the text.
     */
    private var showAndHideOldPassword = false
    private var showAndHideNewPassword = false
    private var showAndHideAgainNewPassword = false

    override fun setLayoutViewId(): Int {
        return R.layout.activity_modify_password
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.change_password)

    }

    override fun initListener() {
        // The tap flips the flag, swaps the icon and sets the transformation method to match the
        // new state.
        findViewById<ImageView>(R.id.show_old_password_btn).setOnClickListener {
            if (!showAndHideOldPassword){
                findViewById<ImageView>(R.id.show_old_password_btn).setImageResource(R.drawable.show)
                showAndHideOldPassword = true
                findViewById<EditText>(R.id.old_password_et).transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<ImageView>(R.id.show_old_password_btn).setImageResource(R.drawable.hide)
                showAndHideOldPassword = false
                findViewById<EditText>(R.id.old_password_et).transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Moves the cursor back to the end of the text after the transformation method
            // changes, so typing goes on after the last character.
            findViewById<EditText>(R.id.old_password_et).setSelection(findViewById<EditText>(R.id.old_password_et).text.length)
        }
        // Same toggle as the old-password field, using its own flag and views.
        findViewById<ImageView>(R.id.show_new_password_btn).setOnClickListener {
            if (!showAndHideNewPassword){
                findViewById<ImageView>(R.id.show_new_password_btn).setImageResource(R.drawable.show)
                showAndHideNewPassword = true
                findViewById<EditText>(R.id.new_password_et).transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<ImageView>(R.id.show_new_password_btn).setImageResource(R.drawable.hide)
                showAndHideNewPassword = false
                findViewById<EditText>(R.id.new_password_et).transformationMethod = PasswordTransformationMethod.getInstance()
            }
            findViewById<EditText>(R.id.new_password_et).setSelection(findViewById<EditText>(R.id.new_password_et).text.length)
        }
        findViewById<ImageView>(R.id.show_again_new_password_btn).setOnClickListener {
            if (!showAndHideAgainNewPassword){
                findViewById<ImageView>(R.id.show_again_new_password_btn).setImageResource(R.drawable.show)
                showAndHideAgainNewPassword = true
                findViewById<EditText>(R.id.again_new_password_et).transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<ImageView>(R.id.show_again_new_password_btn).setImageResource(R.drawable.hide)
                showAndHideAgainNewPassword = false
                findViewById<EditText>(R.id.again_new_password_et).transformationMethod = PasswordTransformationMethod.getInstance()
            }
            findViewById<EditText>(R.id.again_new_password_et).setSelection(findViewById<EditText>(R.id.again_new_password_et).text.length)
        }
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            // Values are trimmed, so a field holding only spaces counts as empty and outer spaces
            // are never sent.
            val oldPassword = findViewById<EditText>(R.id.old_password_et).text.toString().trim()
            val newPassword= findViewById<EditText>(R.id.new_password_et).text.toString().trim()
            val againNewPassword= findViewById<EditText>(R.id.again_new_password_et).text.toString().trim()
            // Checks run in this order and only the first failure is shown; for example, an empty
            // old password plus two different new ones shows only the old-password toast.
            if (TextUtils.isEmpty(oldPassword)){
                Kit.showErrorToast(R.string.please_enter_the_old_password)
            } else if (TextUtils.isEmpty(newPassword)){
                Kit.showErrorToast(R.string.please_enter_a_new_password)
            } else if (TextUtils.isEmpty(againNewPassword)){
                Kit.showErrorToast(R.string.enter_the_new_password_again)
            } else if (!PublicUtils.isPassword(newPassword)){
                Kit.showErrorToast(R.string.password_length_error)
            } else if (newPassword != againNewPassword){
                Kit.showErrorToast(R.string.the_two_passwords_are_different)
            } else {
                personalViewModel.modifyPassword(oldPassword, newPassword)
            }
        }
    }

    override fun initSubscribe() {
        // The observer is tied to this activity's lifecycle, so it only delivers results while the
        // screen is active.
        personalViewModel.modifyPasswordResult.observe(this, {
            if (it == null) return@observe
            // Error and success are checked separately, so a result carrying both would show both
            // toasts.
            it.error?.let { error -> Kit.showErrorToast(error) }
            val success = it.success
            if (success != null){
                Kit.showSuccessToast(R.string.successfully_modified)
               showModifySuccessDialog()
            }

        })
    }

    override fun initData() {

    }


    /**
     * Closing the dialog does nothing more; confirming posts CommonEvent(0, null) for whatever
     * listens on the bus.
     */
    private fun showModifySuccessDialog() {
        val registerSuccessDialog = RegisterSuccessDialog(this)
        registerSuccessDialog.setOnConfirmListener(object :
            RegisterSuccessDialog.OnConfirmListener {
            override fun onClose() {
            }

            override fun onConfirm() {
                BusUtils.post(CommonEvent(0, null))
            }
        })
        registerSuccessDialog.setContentTv(
            getString(R.string.password_reset_successfully)
        )
        val btnTv: String = getString(R.string.log_in_now)
        registerSuccessDialog.setBtnTv(btnTv)
        registerSuccessDialog.show()
    }






    /**
     * Created lazily on first use from a listener or the observer; ViewModelProvider returns the
     * same instance for this activity.
     */
    private val personalViewModel: PersonalViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(this)
        ).get(PersonalViewModel::class.java)
    }

    companion object {
        private const val TAG = "ModifyPasswordActivity"

        /**
         * Starts the screen with a plain intent that carries no extras.
         */
        fun start(context: Context){
            val intent = Intent(context, ModifyPasswordActivity::class.java)
            context.startActivity(intent)
        }
    }


}
