/*
 * Shows a screen in one of two modes, picked by the "style" extra. Style 1 is an application form
 * of five rows: job, position, introduction, consult money and material. Editing screens post
 * CommonEvent values back to refresh, which stores each one in a field and in its row, and the
 * confirm button sends applyExpert once all five are filled. Style 2 calls checkMyApply and shows
 * the returned application as read-only rows, with its certificate images in a three-column grid
 * that opens a photo viewer on tap. Server results arrive through the two LiveData observers set
 * up in initSubscribe, and leaving by back clears the "sp_expert_file" preference.
 */
package com.obvera.parent.home.expert

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvera.commonui.activity.EditConfirmActivity
import com.obvera.commonui.activity.ExpertMaterialAddActivity
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.network.bean.ImageBean
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.obvera.parent.R
import com.obvera.parent.network.bean.MotionTarget
import com.obvera.parent.ui.ReleaseImgAdapter
import com.bumptech.glide.Glide
import com.wanglu.photoviewerlibrary.PhotoViewer
import org.greenrobot.eventbus.Subscribe

class ExpertAddActivity : BaseActivity() {
    /**
     * A value of 1 gives the apply form and 2 the read-only profile; any other value adds no
     * footer, loads no rows and wires only the back button.
     */
    var style = 1
    private var list:ArrayList<MotionTarget> = ArrayList()
    /**
     * Assigned only in style 2; picturePreview uses it as the viewer container, and it is reached
     * only through the style 2 image adapter.
     */
    private lateinit var footerList: RecyclerView
    var type = -1
    private var adapter: ExpertAddAdapter? = null
    private var imageAdapter: ReleaseImgAdapter? = null
    var motionName = ""
    /**
     * Assigned only in the style 1 branch of initView, and used only by the style 1 branch of
     * initListener.
     */
    private lateinit var confirmBtn: Button
    /**
     * These fields are filled by refresh. The confirm click checks job, position, profile, money
     * and file for being non-blank; inside the item-click lambda, the parameter named position
     * hides the field of the same name.
     */
    var id = -1
    var job = ""
    var position = ""
    var profile = ""
    var money = ""
    var file = ""
    /**
     * Created on first access through ViewModelFactory, so both modes share one instance per
     * activity.
     */
    private val personalViewModel: PersonalViewModel by lazy {
        val factory: ViewModelProvider.Factory = ViewModelFactory(this)
        ViewModelProvider(this, factory)[PersonalViewModel::class.java]
    }
    override fun setLayoutViewId(): Int {
        return R.layout.activity_expert_add
    }

    override fun init() {
        // Falls back to 1 when the extra is missing; initView, initData and initListener all
        // branch on this value, so it has to be set before they run.
        this.style = intent.getIntExtra("style", 1)
    }

    override fun initView() {
        instance = this
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        baseTitleView.setBackgroundColor(ContextCompat.getColor(this, R.color.common_bg))
        findViewById<RecyclerView>(R.id.new_expert_list).layoutManager =  LinearLayoutManager(this,  LinearLayoutManager.VERTICAL, false)
        adapter = ExpertAddAdapter()
        findViewById<RecyclerView>(R.id.new_expert_list).adapter = adapter
        when(style){
            1->{
                titleTv.text = getString(R.string.apply_to_expert)
                // The footer holding the confirm button is added below the five rows.
                val view =
                    layoutInflater.inflate(R.layout.expert_footer_layout, null)
                confirmBtn =view.findViewById(R.id.btn_confirm)
                adapter?.addFooterView(view)
            }
            2->{
                titleTv.text = getString(R.string.expert_profile)
                val view =
                    layoutInflater.inflate(R.layout.recyclerview_footer_layout, null)
                adapter?.addFooterView(view)
                footerList = view.findViewById(R.id.footer_list)
                // Nested scrolling is turned off so the grid scrolls together with the outer list
                // instead of on its own.
                footerList.layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
                footerList.isNestedScrollingEnabled = false
                imageAdapter = ReleaseImgAdapter()
                footerList.adapter = imageAdapter

            }

        }

    }
    /**
     * Adds one read-only image bean to the grid, storing a null path as an empty string, and
     * returns without doing anything when the image adapter was never created (any mode other than
     * style 2).
     */
    private fun setImage(path:String?){
        val bean = ImageBean()
        bean.imageUrls = path ?: ""
        bean.isOnlyRead = true
        val data = imageAdapter?.data
        if (imageAdapter == null || data == null) {
            return
        }
        // The grid holds at most nine images. At nine, each new image overwrites index 8 instead
        // of growing the list, so with eleven certificates the last slot ends up showing the
        // eleventh.
        if (data.size == 9) {
            imageAdapter?.setData(data.size - 1, bean)
        } else {
            imageAdapter?.addData(imageAdapter?.data?.size!!, bean)
        }
    }

    override fun initData() {
        when(style){
            1->{
                // The order of these five rows is fixed: refresh writes event types 33, 34, 35, 36
                // and 32 into list indices 0 to 4, so reordering here breaks those updates.
                list.add(MotionTarget(getString(R.string.job),""))
                list.add(MotionTarget(getString(R.string.position),""))
                list.add(MotionTarget(getString(R.string.person_introduce),""))
                list.add(MotionTarget(getString(R.string.ask_money),""))
                list.add(MotionTarget(getString(R.string.material),""))
                adapter?.setList(list)

            }
            2->{
                // The rows for style 2 appear only once checkMyApplyResult delivers data.
                personalViewModel.checkMyApply()
            }

        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The activity finishes before the file preference is cleared, and the method returns
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish()
            SpUtils.putNotSp("sp_expert_file",null)
            return  false
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    override fun initListener() {
        when(style){
            1->{
                adapter?.setOnItemClickListener { _, _, position ->
                    val targetItem = adapter?.getItem(position) as MotionTarget
                    val tvDetail = adapter?.getViewByPosition(position,R.id.tv_detail) as TextView
                    // The material row opens the material upload screen; every other row opens
                    // EditConfirmActivity with its label, row index, 0 and the current text.
                    if (targetItem.name== getString(R.string.material)){
                        ExpertMaterialAddActivity.start(this)
                    }else{
                        val text =
                            if (TextUtils.isEmpty(tvDetail.text) || tvDetail.text== getString(R.string.wait_perfect))"" else tvDetail.text.toString()
                        EditConfirmActivity.start(this,targetItem.name , position,0,text)
                    }
                }
                confirmBtn.setOnClickListener {
                    if (job.isNotBlank()&&position.isNotBlank()&&profile.isNotBlank()&&money.isNotBlank()&&file.isNotBlank()) {
                        // If no nickname is stored, the click returns without a request and
                        // without a toast.
                        val name = SpUtils.getStringSp("sp_nickname") ?: return@setOnClickListener
                        // Passes file, money, position, profile, job and the nickname, with empty
                        // strings in the remaining positions.
                        personalViewModel.applyExpert( file, "", "",money, position, "", profile, job, name,"","")
                    } else
                        Toast.makeText(this,getString(R.string.please_perfect_info),Toast.LENGTH_SHORT).show()
                }

            }

            2->{
                imageAdapter?.setOnItemClickListener { _, _, position ->
                    picturePreview(position)
                }
            }
        }
        // The title back arrow behaves like the back key: it finishes the screen and clears the
        // stored file.
        backView.setOnClickListener {
            this.finish()
            SpUtils.putNotSp("sp_expert_file",null)
        }



    }

    /**
     * Collects every non-empty image URL, then opens the viewer at the tapped adapter position,
     * with Glide loading each page.
     */
    private fun picturePreview(position: Int){
        val images = ArrayList<String>()
        val data = imageAdapter?.data
        for (bean in data!!) {
            if (!TextUtils.isEmpty(bean.imageUrls)) {
                images.add(bean.imageUrls)
            }
        }
        val mPhotoViewer = PhotoViewer.setData(images)
            .setCurrentPage(position)
            .setIndicatorType("INDICATOR_TYPE_TEXT")
        mPhotoViewer
            .setImgContainer(footerList)
            .setShowImageViewInterface(object : PhotoViewer.ShowImageViewInterface {
                override fun show(iv: ImageView, url: String) {
                    Glide.with(iv.context)
                        .load(url)
                        .into(iv)
                }
            })
            .start(this)
    }

    override fun initSubscribe() {
        // An error starts AddResultActivity with 1 and the error. A success clears the stored file
        // and starts it with 0. If a result has both set, both branches run.
        personalViewModel.applyExpertResult.observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            if (it.error != null) {
                AddResultActivity.start(this,1, it.error,1)

            }
            if (it.success != null) {
                try {
                    SpUtils.putNotSp("sp_expert_file",null)
                    AddResultActivity.start(this,0, it.success,1)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        // Builds the same five rows in the same order as the apply form. Money is turned into
        // text, and the material row always shows the uploaded label.
        personalViewModel.checkMyApplyResult.observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            if (it.error != null) {
                Toast.makeText(this, it.error.toString(), Toast.LENGTH_SHORT).show()
            }
            if (it.success != null) {
                val bean = it.success
                list.add(MotionTarget(getString(R.string.job),bean.job))
                list.add(MotionTarget(getString(R.string.position),bean.department))
                list.add(MotionTarget(getString(R.string.person_introduce),bean.introduction))
                list.add(MotionTarget(getString(R.string.ask_money),bean.consultMoney.toString()))
                list.add(MotionTarget(getString(R.string.material),getString(R.string.uploaded)))
                val cert = bean.cert
                // The cert string is split on commas, and each piece becomes one grid image; for
                // example, "a.jpg,b.jpg" gives two images.
                val split = cert.split(",")
                for (s in split) {
                    setImage(s)
                }
                adapter?.setList(list)
            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        // The reference is cleared only if it still points at this screen, so a newer instance
        // that has already replaced it keeps its reference.
        if (instance == this) {
            instance = null
        }
    }

    /**
     * Handles CommonEvent posts from the editing screens. Each case saves the value in its field,
     * writes it into the matching row index and resets the adapter list so the change shows.
     */
    @Subscribe
    fun refresh(event: CommonEvent) {
        when (event.type) {
            // job edited
            CommonEvent.EXPERT_JOB -> {
                    job = event.`object`.toString()
                list[0].data =event.`object`.toString()
                adapter?.setList(list)
            }
            // position edited
            CommonEvent.EXPERT_POSITION -> {
                position = event.`object`.toString()
                list[1].data =event.`object`.toString()
                adapter?.setList(list)
            }
            // profile edited
            CommonEvent.EXPERT_PROFILE -> {
                profile = event.`object`.toString()
                list[2].data =event.`object`.toString()
                adapter?.setList(list)
            }
            // consult money edited
            CommonEvent.EXPERT_MONEY -> {
                money = event.`object`.toString()
                list[3].data =event.`object`.toString()
                adapter?.setList(list)
            }
            // material uploaded
            CommonEvent.EXPERT_FILE -> {
                file = event.`object`.toString()
                // The row shows the uploaded label rather than the value that was received, while
                // the value itself goes into the file field for the confirm check.
                list[4].data = getString(R.string.uploaded)
                adapter?.setList(list)
            }
        }
    }
    companion object{
        /**
         * Set in initView and cleared in onDestroy when it still refers to the destroyed screen.
         */
        var instance: ExpertAddActivity? = null
        private const val TAG = "ExpertAddActivity"
        /**
         * Opens this screen, passing the mode as the "style" extra that init reads.
         */
        fun start(context: Context,style:Int) {
            val intent = Intent(context, ExpertAddActivity::class.java)
            intent.putExtra("style",style)
            context.startActivity(intent)
        }
    }

}
