/*
 * Shows a consent dialog that cannot be cancelled. Its description text holds two tappable links
 * that open the user agreement or the privacy policy in WebActivity, and it reports the user's
 * choice through OnAgreeListener. onCreate inflates the layout and calls initData, which builds
 * the styled text and wires both buttons. Each button notifies the listener, if one is set, and
 * then dismisses.
 */
package com.obvera.commonui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.TextView
import com.obvera.commonui.R
import com.obvera.commonui.personal.WebActivity
import com.obvera.commonutils.utils.MyTagHandler

/**
 * A null context fails here at construction because of the !! assertion.
 */
class AgreementDialog(context: Context?) : Dialog(context!!, R.style.myDialog) {

    interface OnAgreeListener {
        fun onAgree()
        fun onDisagree()
    }

    private var listener: OnAgreeListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_agreement)
        // With both flags off, back presses and outside taps don't close the dialog, so only the
        // two buttons can end it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initData()
    }

    private fun initData() {
        // tag0 and tag1 aren't standard HTML, so Html.fromHtml hands them to the tag handler; the
        // callback's index picks the page, with 0 opening the user agreement and 1 the privacy
        // policy.
        var uAgree = "<tag0>" + context.getString(R.string.user_agreement) + "</tag0>"
        var pp = "<tag1>" + context.getString(R.string.privacy_policy) + "</tag1>"
        var text = context.getString(R.string.agreement_description)
        // The two wrapped titles fill the format placeholders of agreement_description in order.
        text = String.format(text, uAgree, pp)
        findViewById<TextView>(R.id.agreement_tv).text = Html.fromHtml(text, null, MyTagHandler(context,  { bt, color, index ->
            when (index) {
                0 -> {
                    WebActivity.start(context, "User_Agreement", context.getString(R.string.user_agreement))
                }
                1 -> {
                    WebActivity.start(context, "Privacy_Policy", context.getString(R.string.privacy_policy))
                }
            }
        },2,R.color.main_color))
        findViewById<TextView>(R.id.agreement_tv).isClickable = true;
        // Without LinkMovementMethod the clickable spans would render but ignore taps.
        findViewById<TextView>(R.id.agreement_tv).movementMethod = LinkMovementMethod.getInstance()

        findViewById<Button>(R.id.btn_disagree).setOnClickListener {
            listener?.onDisagree()
            dismiss()
        }
        findViewById<Button>(R.id.btn_agree).setOnClickListener {
            listener?.onAgree()
            dismiss()
        }

    }

    fun setOnAgreeListener(listener: OnAgreeListener?) {
        this.listener = listener
    }

}
