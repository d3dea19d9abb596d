/*
 * Edits or creates a store authorization record through a list of two rows, the authorized store
 * and the health types, with a confirm button in the list footer. The mode comes from the "style"
 * extra set by start(): mode 1 reads an existing StoreBean from the bundle and fills the rows, and
 * mode 2 starts them empty. Tapping an editable row opens AddProfileActivity, and the selections
 * come back as ParentEvent objects in finish(event), which stores the chosen lists and rewrites
 * the row text. The confirm button sends those lists through HomeViewModel, and the observers in
 * initSubscribe() show the result and close the screen on success.
 */
package com.obvera.parent.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.parent.R
import com.obvera.parent.data.ParentViewModelFactory
import com.obvera.parent.event.ParentEvent
import com.obvera.parent.home.viewmodel.HomeViewModel
import com.obvera.parent.network.bean.MotionTarget
import com.obvera.parent.network.bean.StoreBean
import org.greenrobot.eventbus.Subscribe

/*
授权档案界面
 */
class AuthorizationProfileActivity : BaseActivity() {
    /**
     * Found in the inflated footer view rather than in the activity layout.
     */
    private lateinit var confirmBtn: Button
    private var style = 1 //1 : 修改授权信息, 2: 新增授权信息
    private var adapter: AuthorizationProfileAdapter? = null
    var bean: StoreBean? = null
    var storeList: ArrayList<MotionTarget>? = null
    var healthTypeList: ArrayList<MotionTarget>? = null
    var type = -1
    var motionName = ""
    var id = -1

    /**
     * Rows shown by the adapter; index 0 is the store row and index 1 the health-type row, and
     * finish(event) relies on that order when it rewrites data.
     */
    private var list = ArrayList<MotionTarget>()

    private val homeViewModel: HomeViewModel by lazy {
        ParentViewModelFactory(this).let {
            ViewModelProvider(this, it)[HomeViewModel::class.java]
        }
    }

    companion object {
        private const val TAG = "AuthorizationProfileActivity"
        /**
         * Set in initView() and cleared in onDestroy() when it still points to this screen.
         */
        var instance: AuthorizationProfileActivity? = null

        /**
         * The bundle travels as the nested "bundle" extra; for style 1, init() reads a
         * Serializable StoreBean from it under the key "bean".
         */
        fun start(context: Context, style: Int, bundle: Bundle = Bundle()) {
            val starter = Intent(context, AuthorizationProfileActivity::class.java)
            starter.putExtra("style", style)
            starter.putExtra("bundle", bundle)
            context.startActivity(starter)
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_expert_add
    }

    override fun onDestroy() {
        // Compares before clearing so that a newer instance already held by the companion is not
        // wiped when an older screen is destroyed.
        if (instance == this) {
            instance = null
        }
        super.onDestroy()
    }

    override fun init() {
        // Defaults to -1 when the extra is missing, and then none of the style branches here or in
        // initView() and initData() run.
        style = intent.getIntExtra("style", -1)
        if (style == 1) {
            val bundle = intent.getBundleExtra("bundle")
            bean = bundle!!.getSerializable("bean") as StoreBean
        }
    }

    override fun initView() {
        instance = this
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this, R.color.common_bg))
        findViewById<RecyclerView>(R.id.new_expert_list).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = AuthorizationProfileAdapter()
        findViewById<RecyclerView>(R.id.new_expert_list).adapter = adapter
        // Inflated with a null parent and added as an adapter footer, so the button scrolls below
        // the last row.
        val footView: View =
            layoutInflater.inflate(R.layout.expert_footer_layout, null)
        confirmBtn = footView.findViewById(R.id.btn_confirm)
        adapter?.addFooterView(footView)
        when(style){
            1->{
                titleTv.text = getString(R.string.store_authorization_info)
                confirmBtn.text = getString(R.string.modify)
            }
            2->{
                titleTv.text = getString(R.string.add_authorization)
                confirmBtn.text = getString(R.string.add)
            }
        }
    }


    override fun initData() {
        when(style){
            1->{
                //门店名称
                bean?.name?.let {
                    // Built with the extra arguments 1, 1, unlike the other rows; rows whose
                    // canEdit is 1 show no arrow and ignore taps.
                    list.add(MotionTarget(getString(R.string.authorization_store),it,1,1))
                }
                //健康类型
                var motion = ""
                // If bean or its empower list is null, the exception is caught here and motion
                // stays empty, so the row shows no value.
                try {
                    for (msStoreEmpower in bean!!.msStoreEmpowerList!!) {
                        motion += msStoreEmpower.categoryName + "、"
                    }
                    // healthType keeps the trailing separator, e.g. categories A and B give
                    // "A、B、", while the row below shows "A、B" after dropLast(1).
                    healthType = motion
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                list.add(MotionTarget(getString(R.string.health_type),motion.dropLast(1)))
            }
            2->{
                list.add(MotionTarget(getString(R.string.authorization_store),""))
                list.add(MotionTarget(getString(R.string.health_type),""))
            }
        }
        adapter?.setList(list)
    }

    override fun initListener() {
        //item点击事件
        adapter?.setOnItemClickListener { _, _, position ->
            val motionTarget: MotionTarget = adapter?.getItem(position) as MotionTarget
            // Only rows whose canEdit isn't 1 open AddProfileActivity; the store row is recognized
            // by its label text, and any other editable row is treated as the health-type row.
            if (motionTarget.canEdit != 1){
                if (motionTarget.name == getString(R.string.authorization_store)){
                    AddProfileActivity.start(this,1)
                }
                else{
                    // Mode 2 also receives the current healthType string.
                    AddProfileActivity.start(this,2, healthType)
                }
            }
        }


        //底部新增、保存按钮
        confirmBtn.setOnClickListener {
            when(style){
                1->{
                    // Modify mode sends only health types, and healthTypeList is filled only by a
                    // HEALTH_TYPE event, so confirming without picking again shows the prompt even
                    // though the row displays the loaded types.
                    if (healthTypeList.isNullOrEmpty()){
                        Toast.makeText(this,getString(R.string.edit_prompt), Toast.LENGTH_SHORT).show()
                    }else{
                        homeViewModel.updateEmpower(healthTypeList!!,bean!!.id)
                    }
                }
                2->{
                    if (storeList.isNullOrEmpty() || healthTypeList.isNullOrEmpty()){
                        Toast.makeText(this,getString(R.string.please_perfect_info), Toast.LENGTH_SHORT).show()
                    }else{
                        val storeIds = ArrayList<Int>()
                        for (motionTarget in storeList!!){
                            // Entries with a null id are skipped by continue, so storeIds can be
                            // shorter than storeList.
                            storeIds.add(motionTarget.id?:continue)
                        }
                         homeViewModel.saveEmpower(healthTypeList!!,storeIds)
                    }
                }
            }
        }
    }

    //创建订阅
    override fun initSubscribe() {
        // Both observers follow the same pattern: a null result is ignored, an error is shown as a
        // toast, and on success a toast is followed by finish() to close the screen.
        homeViewModel.updateEmpowerResult.observe(this) {
            if (it == null) {
                return@observe
            }
            if (it.error != null) {
                Toast.makeText(this, it.error.toString(), Toast.LENGTH_SHORT).show()
            }
            if (it.success != null) {
                try {
                    Toast.makeText(this,getString(R.string.successfully_modified), Toast.LENGTH_SHORT).show()
                    finish()
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }
        }

        homeViewModel.saveEmpowerResult.observe(this) {
            if (it == null) {
                return@observe
            }
            if (it.error != null) {
                Toast.makeText(this, it.error.toString(), Toast.LENGTH_SHORT).show()
            }
            if (it.success != null) {
                try {
                    Toast.makeText(this,getString(R.string.successfully_add), Toast.LENGTH_SHORT).show()
                    finish()
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }
        }
    }

    var store = ""
    var healthType = ""


    /**
     * EventBus handler for selections; it overloads the name finish with a parameter and does not
     * close the activity.
     */
    @Subscribe
    fun finish(event: ParentEvent) {
        when (event.type) {
            ParentEvent.HEALTH_TYPE -> {
                // The cast expects the event payload to be an ArrayList<MotionTarget>; any other
                // type throws ClassCastException.
                healthTypeList =
                    event.`object` as ArrayList<MotionTarget>
                healthType = ""
                for (motionTarget in healthTypeList!!) {
                    healthType += motionTarget.data + "、"
                }
                // Drops the last separator, so picks X and Y give "X、Y".
                healthType = healthType.substring(0, healthType.length - 1)
                // Writes into the second row and rebinds the whole list through setList.
                list[1].data = healthType
                adapter?.setList(list)
            }
            ParentEvent.AUTHORIZATION_STORE -> {
                storeList = event.`object` as ArrayList<MotionTarget>
                store = ""
                for (motionTarget in storeList!!) {
                    store += motionTarget.data + "、"
                }
                store = store.substring(0, store.length - 1)
                // Writes into the first row, the store row, and rebinds the whole list.
                list[0].data = store
                adapter?.setList(list)
            }
            else -> {}
        }
    }
}
