/*
 * Modal dialog that lists MotionTarget entries, each with an input field, and collects the typed
 * values. setListPlan stores the list and refreshes the adapter if it already exists. initData,
 * run from onCreate, builds the RecyclerView and applies the list and the optional texts, so
 * setContentTv and setBtnTv must be called before showing. Confirm copies each row's text into its
 * MotionTarget's data and passes the same list to onConfirm, while cancel calls onClose.
 */
package com.obvera.parent.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonutils.utils.Kit
import com.obvera.parent.R
import com.obvera.parent.network.bean.MotionTarget
import com.obvera.parent.ui.PlanArriveDataAdapter

class PlanArriveDataDialog(context: Context?) : Dialog(context!!, R.style.myDialog) {
    private var listener: OnConfirmListener? = null
    private var contentTv: String? = null
    private var btnTv: String? = null
    /**
     * The adapter shows this same list instance, confirm mutates it and the listener receives it
     * back, so callers see the entered values in their own objects.
     */
    private var listPlan: List<MotionTarget>? = null
    private var adapter: PlanArriveDataAdapter? = null
    interface OnConfirmListener {
        fun onConfirm(listPlan:List<MotionTarget>)
        fun onClose()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_plan_arrive_data)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initData()
    }


    private fun initData() {


            findViewById<RecyclerView>(R.id.rv_plan_data).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = PlanArriveDataAdapter()
            findViewById<RecyclerView>(R.id.rv_plan_data).adapter = adapter
             adapter?.setList(listPlan)



        if (contentTv != null) {
            findViewById<TextView>(R.id.title_tv).text = contentTv
        }

        if (btnTv != null) {
            findViewById<TextView>(R.id.confirm_btn).text = btnTv
        }

        findViewById<TextView>(R.id.cancel_btn).setOnClickListener {
            listener?.onClose()
            dismiss()
        }
        findViewById<TextView>(R.id.confirm_btn).setOnClickListener {
            // The loop runs over the adapter's item count, which matches listPlan because the
            // adapter was filled from it.
            var lenght = adapter?.data?.size!!
            for (i in 0 until  lenght){
                // The row view is looked up by adapter position. A row that is not attached keeps
                // the value already stored in its MotionTarget.
                val row = (findViewById<RecyclerView>(R.id.rv_plan_data).layoutManager as LinearLayoutManager).findViewByPosition(i)
                val value = row?.findViewById<EditText>(R.id.data_et)?.text?.toString() ?: listPlan?.get(i)?.data
                    // A blank value, for example only spaces, stops the loop at the first such row
                    // with a toast and neither calls onConfirm nor dismisses. Rows before it keep
                    // the values already written.
                    if (!value.isNullOrBlank()){
                        listPlan?.get(i)?.data = value
                    }else{
                        Kit.showErrorToast(this@PlanArriveDataDialog.context.getString(R.string.please_perfect_info))
                        return@setOnClickListener
                    }


            }
            listPlan?.let { it1 -> listener?.onConfirm(it1) }
            dismiss()

        }
    }


    fun setOnConfirmListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

    fun setListPlan(listPlan:List<MotionTarget>) {
        this.listPlan = listPlan
        adapter?.setList(listPlan)
    }

    fun setContentTv(content: String) {
        this.contentTv = content
    }

    fun setBtnTv(btnTv: String) {
        this.btnTv = btnTv
    }
}
