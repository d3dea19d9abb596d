/*
 * Collects repeated rounds of score entries for one student and hands them back as a flat list.
 * The caller must supply the input rows (each holding a score_et field), the matching motion
 * targets and any existing rounds through the setters before the first show(), because onCreate
 * reads them only once. Pressing tv_cancel turns the current inputs into one round, which is
 * appended to adapterList and shown in the RecyclerView, where each round can be deleted. Pressing
 * tv_confirm flattens every round's details into postBoList and passes it to the listener.
 */
package com.obvera.commonui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.graphics.Color

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvera.commonui.R
import com.obvera.commonui.network.bean.MotionTargetBean
import com.obvera.commonui.network.bean.StudentRecordBean.BoListBean
import com.obvera.commonui.network.bean.StudentRt
import com.obvera.commonutils.utils.Kit
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson

/**
 * A null context fails at once on the non-null assertion passed to Dialog.
 */
class InputGradeDialog(context: Context?) : Dialog(context!!, R.style.myDialog) {
    private var listener: OnConfirmListener? = null
    var studentName: String = ""
    /**
     * Input rows are matched to motionTargetList by position, so motionTargetList needs at least
     * as many entries as there are rows.
     */
    private var views: ArrayList<View> = arrayListOf()
    private var motionTargetList: ArrayList<MotionTargetBean> = arrayListOf()
    /**
     * Rebuilt from scratch on every confirm, so pressing confirm twice does not duplicate entries.
     */
    private var postBoList: ArrayList<BoListBean.DataListBean> = arrayListOf()
    private var currAddData: BoListBean.DataListBean = BoListBean.DataListBean()
    /**
     * Holds one entry per recorded round and is the list the adapter displays; delete and add both
     * change it in place.
     */
    private var adapterList: ArrayList<StudentRt.DataListBean> = arrayListOf()
    private lateinit var mAdapter: BaseQuickAdapter<StudentRt.DataListBean, BaseViewHolder>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_input_grade)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Runs once, on the first show(), so later calls to setName, setViews or
        // setMotionTargetList do not refresh an open dialog.
        initData()
    }

    private fun initData() {
        //关闭
        findViewById<ImageView>(R.id.ic_close).setOnClickListener {
            dismiss()
            // dismiss() runs before onClose, so the listener sees a dialog that is already
            // closing.
            listener?.onClose()
        }
        findViewById<TextView>(R.id.tv_name).text = studentName
        // Despite its id, this button records a round: every row must be filled, or nothing is
        // added.
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            val rtBean = StudentRt.DataListBean()
            rtBean.detail = arrayListOf()
            rtBean.data = ""
            for ((index, view) in views.withIndex()) {
                val etScore = view.findViewById<EditText>(R.id.score_et)
                if (TextUtils.isEmpty(etScore.text.toString())) {
                    Kit.showErrorToast("请输入数值！")
                    // Returning here drops the partly built round and leaves the typed values in
                    // place, so the user can fill the empty field and retry.
                    return@setOnClickListener
                } else {
                    val listDetailBean = StudentRt.DataListBean.DetailBean()
                    listDetailBean.data = etScore.text.toString()
                    // Every detail in a round gets the same index, one more than the current round
                    // count (the first round is 1, the second is 2).
                    listDetailBean.index = adapterList.size + 1
                    listDetailBean.targetId = motionTargetList[index].id.toInt()
                    listDetailBean.targetName = motionTargetList[index].name
                    listDetailBean.dictValue = motionTargetList[index].dictValue
                    rtBean.detail.add(listDetailBean)
                    // Builds a pipe-joined summary, so the targets "Run" with 12 and "Jump" with 3
                    // give "Run12|Jump3".
                    if (TextUtils.isEmpty(rtBean.data)) rtBean.data =
                        listDetailBean.targetName + listDetailBean.data
                    else rtBean.data += "|" + listDetailBean.targetName + listDetailBean.data
                }
            }
            adapterList.add(rtBean)
            mAdapter.setList(adapterList)
            // Inputs are cleared only after a successful add, ready for the next round.
            for (view in views) {
                view.findViewById<EditText>(R.id.score_et).setText("")
            }
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            Log.e("veb", "???:" + Gson().toJson(adapterList))
            if (adapterList.size < 1) Kit.showErrorToast("请输入数据！") else {
                postBoList.clear()
                for (adBean in adapterList) {
                    if (adBean.detail != null && adBean.detail.size > 0) for (pBean in adBean.detail) {
                        // A new object is made for each detail; reusing one instance would leave
                        // every list entry pointing at the last detail's values.
                        currAddData = BoListBean.DataListBean()
                        currAddData.dictValue = pBean.dictValue
                        currAddData.index = pBean.index
                        currAddData.data = pBean.data
                        currAddData.targetId = pBean.targetId
                        currAddData.targetName = pBean.targetName
                        postBoList.add(currAddData)
                    }
                }
                // The dialog stays open after confirm; the listener decides whether to dismiss it.
                listener?.onConfirm(postBoList)
            }
        }
        findViewById<LinearLayout>(R.id.ll_con).removeAllViews()
        // Each supplied view must not already have a parent, or addView throws.
        for (view in views) {
            findViewById<LinearLayout>(R.id.ll_con).addView(view)
        }
        mAdapter = object : BaseQuickAdapter<StudentRt.DataListBean, BaseViewHolder>(R.layout.item_input_grade) {
            override fun convert(holder: BaseViewHolder, item: StudentRt.DataListBean) {
                val rootView = holder.getView<LinearLayout>(R.id.ll_r)
                // 偶数行与奇数行使用不同的背景色
                if (holder.adapterPosition % 2 == 0) {
                    rootView.setBackgroundColor(Color.parseColor("#E5F9F2"))
                    // Positions start at 0, so the first row shows round 1.
                    holder.setText(R.id.tv1, "第" + (holder.adapterPosition + 1) + "次")
                    holder.setTextColor(R.id.tv1, Color.parseColor("#000000"))
                    holder.setText(R.id.tv2, "运动值")
                    if (item.data != null) {
                        // Strips all whitespace and puts each target on its own line, so
                        // "Run12|Jump3" is shown as "Run12" over "Jump3".
                        val value = "\\s".toRegex().replace(item.data!!, "").replace("|", "\n")
                        holder.setText(R.id.tv2, value)
                    } else holder.setText(R.id.tv2, "-")
                    holder.setTextColor(R.id.tv2, Color.parseColor("#000000"))
                    holder.setText(R.id.tv4, item.scope.toString() + "分")
                    holder.setTextColor(R.id.tv4, Color.parseColor("#000000"))
                    holder.setText(R.id.tv5, "删除")
                    holder.setTextColor(R.id.tv5, Color.parseColor("#00C784"))
                } else {
                    rootView.setBackgroundColor(Color.parseColor("#F2FCF9"))
                    holder.setText(R.id.tv1, "第" + (holder.adapterPosition + 1) + "次")
                    holder.setTextColor(R.id.tv1, Color.parseColor("#000000"))
                    holder.setText(R.id.tv2, "运动值")
                    if (item.data != null) {
                        val value = "\\s".toRegex().replace(item.data!!, "").replace("|", "\n")
                        holder.setText(R.id.tv2, value)
                    } else holder.setText(R.id.tv2, "-")
                    holder.setText(R.id.tv4, item.scope.toString() + "分")
                    holder.setTextColor(R.id.tv4, Color.parseColor("#000000"))
                    holder.setText(R.id.tv5, "删除")
                    holder.setTextColor(R.id.tv5, Color.parseColor("#00C784"))
                }
            }
        }
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)
        mAdapter.addChildClickViewIds(R.id.tv5)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.tv5) {
                // The adapter position is used directly as the index into adapterList, which
                // matches it because both lists are kept equal through setList.
                adapterList.removeAt(position)
                mAdapter.setList(adapterList)
            }
        }
        findViewById<RecyclerView>(R.id.rv).adapter = mAdapter
        mAdapter.setList(adapterList)
    }


    fun setOnDialogClickListener(listener: OnConfirmListener) {
        this.listener = listener
    }

    interface OnConfirmListener {
        fun onConfirm(postBoList: ArrayList<BoListBean.DataListBean>)
        fun onClose()
    }

    fun setName(name: String) {
        this.studentName = name
    }

    fun setViews(view: ArrayList<View>) {
        this.views = view
    }

    fun setMotionTargetList(list: ArrayList<MotionTargetBean>) {
        this.motionTargetList = list
    }


    /**
     * Copies the elements into the existing list, so later changes to the caller's list are not
     * seen here.
     */
    fun setData(list: ArrayList<StudentRt.DataListBean>) {
        adapterList.clear()
        adapterList.addAll(list)
    }

    private fun groupingArray(list: List<BoListBean.DataListBean>) {
        adapterList.clear()
        // 创建一个 HashMap（哈希映射）用于存储分组后的数据，键为 "index"，值为相同 "index" 值的数据列表
        val map = HashMap<Any, MutableList<BoListBean.DataListBean>>()
        // 遍历原始的包含复杂对象的 List<T> 列表
        for (item in list) {
            val value = item.index
            // 检查是否已经存在相同的键（value）在 map 中
            if (map.containsKey(value)) {
                // 如果存在，将该数据加入相应的列表中
                val arrayList = map[value]
                arrayList!!.add(item)
            } else {
                // 如果不存在，创建一个新的列表，将该数据加入列表，并将列表存入 map 中
                val arrayList = ArrayList<BoListBean.DataListBean>()
                arrayList.add(item)
                map[value] = arrayList
            }
        }
    }
}
