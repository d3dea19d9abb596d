/*
 * Lets the user search the stored message history of one chat conversation by keyword and lists
 * the matches in a RecyclerView. The launching intent carries the conversation id under "im". init
 * reads it, initData opens the matching conversation from the chat SDK, and the search box's IME
 * search action queries the local message database and hands the results and keyword to the
 * adapter. Clearing the box, whether by the clear button or by deleting all text, empties the
 * shared mData list and refreshes the adapter.
 */
package com.obvera.commonui.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonui.R
import com.obvera.commonui.adapter.SearchRecordsAdapter
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.PublicUtils
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMMessage
import kotlinx.android.synthetic.main.activity_search_records.*

class SearchRecordsActivity : BaseActivity() {

    companion object {
        private const val TAG = "SearchRecordsActivity"

        /**
         * The extra may be null; init turns a missing value into an empty string.
         */
        fun start(context: Context, im: String?) {
            val intent = Intent(context, SearchRecordsActivity::class.java)
            intent.putExtra("im", im)
            context.startActivity(intent)
        }
    }

    // Assigned in initView, so it must exist before any listener registered in initListener fires.
    lateinit var adapter: SearchRecordsAdapter

    // Stays null until initData runs; a search before then leaves mData null through the safe
    // call.
    var conversation: EMConversation? = null

    var im: String = ""

    // Holds the current result list. Each search replaces it, and clearData empties it in place.
    private var mData: MutableList<EMMessage>? = ArrayList()

    override fun setLayoutViewId(): Int {
        return R.layout.activity_search_records
    }

    override fun init() {
        im = intent.getStringExtra("im") ?: ""
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.chat_record)
        adapter = SearchRecordsAdapter(this, this)
        rv_list.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rv_list.adapter = adapter
    }

    // When the soft input mode is not the hidden state and a view has focus, the keyboard is
    // hidden from that view's window first. Every branch still calls super, so back navigation
    // always proceeds.
    override fun onBackPressed() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (window.attributes.softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (currentFocus != null) {
                imm.hideSoftInputFromWindow(
                    currentFocus!!.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
                super.onBackPressed()
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun initData() {
        // The final true asks the SDK to create a local conversation when none exists yet.
        conversation = EMClient.getInstance().chatManager()
            .getConversation(im, EMConversation.EMConversationType.Chat, true)
    }

    override fun initListener() {
        search_clear.setOnClickListener {
            query.text.clear()
            clearData()
        }

        // Returning false reports the action as unhandled, so the editor's default handling still
        // runs.
        query.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Trimming means whitespace-only input such as "   " becomes empty, and no search
                // runs.
                val s = query.text.toString().trim()
                if (!TextUtils.isEmpty(s)) {
                    // The keyword is set before the new list is given to the adapter, so rows
                    // bound after the refresh can use it.
                    adapter?.setKeyword(s)
                    // Returns at most 100 messages, starting at the current time and moving toward
                    // older ones, with no sender filter.
                    mData = conversation?.searchMsgFromDB(
                        s, System.currentTimeMillis(), 100, null,
                        EMConversation.EMSearchDirection.UP
                    )
                    adapter?.setList(mData)
                    adapter?.notifyDataSetChanged()

                }
            }
            false
        }

        tv_cancel.setOnClickListener {
            onBackPressed()
        }




        query.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {


            }

            // INVISIBLE keeps the clear button's layout space. Text that becomes empty, including
            // through the clear button's query.text.clear(), also wipes the results.
            override fun afterTextChanged(s: Editable) {
                if (s.length > 0) {
                    search_clear.visibility = View.VISIBLE
                } else {
                    search_clear.visibility = View.INVISIBLE
                    clearData()
                }
            }
        })
    }

    // Empties the result list in place and redraws the whole list. When mData is null, null is
    // passed to the adapter.
    fun clearData(){
        mData?.clear()
        adapter?.setList(mData)
        adapter?.notifyDataSetChanged()
    }

}
