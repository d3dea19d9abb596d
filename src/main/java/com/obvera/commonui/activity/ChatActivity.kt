/*
 * Hosts a chat conversation in a ChatFragment and adds consultation-order controls on top of it.
 * initData asks PersonalViewModel for the order state of the intent's conversationId, and the
 * observer in initSubscribe stores the result in bean. When the order has ended, it shows the
 * ended state and may offer an evaluation dialog; otherwise it starts a countdown to endTime and
 * shows the end and extend buttons. Confirming a dialog either calls the view model directly or
 * sends a custom chat message, depending on the stored identity. A successful end or extend sends
 * a feedback message and reruns initData, so the screen refreshes from a new order query.
 */
package com.obvera.commonui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.obvera.commonui.R
import com.obvera.commonui.data.ViewModelFactory
import com.obvera.commonui.dialog.MessageDialog
import com.obvera.commonui.fragment.news.ChatFragment
import com.obvera.commonui.network.bean.CheckEffectBean
import com.obvera.commonui.personal.WebActivity
import com.obvera.commonui.personal.viewmodel.PersonalViewModel
import com.obvera.commonutils.base.BaseActivity
import com.obvera.commonutils.dialog.RequestDialog
import com.obvera.commonutils.event.CommonEvent
import com.obvera.commonutils.utils.CalendarUtils
import com.obvera.commonutils.utils.Kit
import com.obvera.commonutils.utils.PublicUtils
import com.obvera.commonutils.utils.SpUtils
import com.hyphenate.chat.EMCustomMessageBody
import com.hyphenate.chat.EMMessage

import java.util.HashMap

import org.greenrobot.eventbus.Subscribe

class ChatActivity:   BaseActivity() {
    var title  = ""
    /**
     * Identity string read in init from the "current_identity" value, "0" when absent; comparisons
     * with "2" and "3" decide whether a dialog action calls the view model or sends a confirmation
     * message.
     */
    var port  = ""

    companion object {
        var chatIsEnd = false
        var chatIsEndTag = "chatIsEndTag"

        /**
         * Sets no end, apply-end or record flags, so init reads isApplyEnd and
         * isConsultationRecord as false for chats opened this way.
         */
        fun actionStart(context: Context, conversationId: String?, chatType: Int, title: String?,evaluateId:Int = -1) {
            val  intent = Intent(context, ChatActivity::class.java)
            intent.putExtra("conversationId", conversationId)
            intent.putExtra("chatType", chatType)
            intent.putExtra("title", title)
            intent.putExtra("evaluateId", evaluateId)
            context.startActivity(intent)
        }

        /**
         * Always sets chatType to 1 and also passes the ended, apply-end and record flags; chatEnd
         * is stored under chatIsEndTag, which onCreate reads back.
         */
        fun userChatStart(context: Context, conversationId: String?, chatEnd: Boolean, title: String?,isApplyEnd:Boolean?=false,isConsultationRecord:Boolean?=false,evaluateId:Int = -1) {
            val  intent = Intent(context, ChatActivity::class.java)
            intent.putExtra("conversationId", conversationId)
            intent.putExtra("chatType", 1)
            intent.putExtra(chatIsEndTag, chatEnd)
            intent.putExtra("title", title)
            intent.putExtra("isApplyEnd", isApplyEnd)
            intent.putExtra("evaluateId", evaluateId)
            intent.putExtra("isApplyEnd", isApplyEnd)
            intent.putExtra("isConsultationRecord", isConsultationRecord)
            context.startActivity(intent)
        }
    }

    /**
     * Created in onCreate; every chat UI access goes through null-safe calls on it, so
     * disableSendBtn and sendCustomNewMessage do nothing while it or its chat layout is null.
     */
    private var chatFragment: ChatFragment? = null
    /**
     * Latest order state from expertCheckEffectResult, null until the first success; btn_long does
     * nothing until then, while btn_end opens its dialog with a null bean.
     */
    var bean:CheckEffectBean? = null

    var chatIsEnd = false
    var isApplyEnd = false
    var isConsultationRecord = false //查询记录的会话不需要弹窗评价
    /**
     * At most one countdown runs: startCountDown cancels the previous timer before replacing it,
     * and setTabStyle(2) and onDestroy cancel it too.
     */
    var timer: CountDownTimer?= null
    var evaluateId= -1 // 有评价过就不弹框
    /**
     * Built on first access; the observers in initSubscribe and the calls from listeners and
     * events share this one instance, so results of calls arrive at those observers.
     */
    private val personalViewModel: PersonalViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this)).get(
            PersonalViewModel::class.java)
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_chat
    }

    override fun init() {
        title = intent.getStringExtra("title")?:""
        isApplyEnd = intent.getBooleanExtra("isApplyEnd",false)
        port = SpUtils.getStringNotSp("current_identity") ?: "0"
        // Defaults to 0 when the extra is missing; the checks elsewhere treat any value of 0 or
        // less as not yet evaluated, so actionStart's -1 default and a missing extra behave the
        // same.
        evaluateId  = intent.getIntExtra("evaluateId",0)
        isConsultationRecord = intent.getBooleanExtra("isConsultationRecord",false)
    }

    override fun initView() {
        PublicUtils.setAndroidNativeLightStatusBar(this, true)
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.news)
        if(title.isNotBlank()){
            titleTv.text = title
        }


        // The menu is visible now, but its click listener is only attached after the first
        // successful order query.
        baseMenuView.visibility = View.VISIBLE
        menuImg.setImageResource( R.drawable.chat_user_info)
    }

    /**
     * Also called again after a successful end or extend, so each call starts a fresh order query
     * whose result reaches the observer below.
     */
    override fun initData() {

        personalViewModel.expertCheckEffect(intent.getStringExtra("conversationId")?:"")

        // Runtime permission requests apply from API 23 onward; on older versions the loop is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = arrayOf(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            for (str in permissions) {
                if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(permissions, 101)
                }
            }
        }
    }

    override fun initListener() {
        findViewById<Button>(R.id.btn_end).setOnClickListener {
             showMessageDialog(1, getString(R.string.end_order_ask),bean = bean)
        }

        findViewById<Button>(R.id.btn_long).setOnClickListener {
            // Remaining time is endTime, in epoch seconds, minus the current epoch seconds; for
            // example, endTime 1000000 at 999400000 ms gives 600 seconds, formatted by
            // secondToTime and appended to the prompt.
            bean?.let { it1 ->  showMessageDialog(2, getString(R.string.long_time_ask), getString(R.string.order_surplus_time_prompt) +  CalendarUtils.secondToTime( it1.endTime-(System.currentTimeMillis()/1000)),it1) }
        }

    }
    /**
     * Greys out the send button and replaces btn_send's click listener with an ended toast, so
     * tapping it no longer runs the previous listener.
     */
    private fun disableSendBtn(){
        // 禁用发送按钮
        chatFragment?.chatLayout?.chatInputMenu?.primaryMenu?.setSendButtonBackground(ContextCompat.getDrawable(this,R.drawable.send_bg_gray))

        chatFragment?.chatLayout?.findViewById<Button>(R.id.btn_send)?.setOnClickListener {
            Toast.makeText(this, getString(R.string.order_is_ended), Toast.LENGTH_SHORT).show()
        }
    }
    override fun initSubscribe() {
        personalViewModel.expertCheckEffectResult.observe(this, Observer { result ->
            val data = result ?: return@Observer
            data.error?.let {
            }
            // Each success replaces bean and rebinds the menu click, so the settings screen always
            // gets the latest expertId.
            data.success?.let {
                    bean = it
                baseMenuView.setOnClickListener {
                    SingleChatSetActivity.start(this, intent.getStringExtra("conversationId")?:"", bean?.expertId.toString())
                }
                // endTime 为 0 表示会话已结束
                if (0 == it.endTime) {
                    setTabStyle(2)
                    disableSendBtn()
                    // The evaluation prompt appears only outside record sessions and only when
                    // neither the intent's evaluateId nor the result's evaluateId is positive.
                    if (!isConsultationRecord && evaluateId <= 0 && it.evaluateId<=0) {
                        showMessageDialog(3, getString(R.string.order_end),bean = it)
                    }
                } else {
                    setTabStyle(1)
                    // If endTime is already past but not 0, the remaining seconds are zero or
                    // negative, and the countdown finishes at once.
                    startCountDown(it.endTime-(System.currentTimeMillis()/1000),it)  // 开始倒计时
                    // Runs on every success with a nonzero endTime, so each refresh while
                    // isApplyEnd is true sends another endOrder request with clickState 0.
                    if (isApplyEnd) {
                        sendCustomNewMessage("orderConfirm","endOrder","1","0")
                    }
                }
            }
        })
        // An error only dismisses the progress dialog; a success also sends endOrder feedback
        // (value 1, clickState 1) and requeries, so the next result should switch the screen to
        // the ended state.
        personalViewModel.endConsultPayResult.observe(this, Observer { result ->
            val data = result ?: return@Observer
            data.error?.let {
                RequestDialog.dismiss()
            }
            data.success?.let {
                try {
                    RequestDialog.dismiss()
                    Kit.showSuccessToast(it)
                    sendCustomNewMessage("feedback","endOrder", "1", "1")
                    initData()
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        })
        // Same flow as ending, but the feedback is extendOrder, and the requery restarts the
        // countdown from the new endTime.
        personalViewModel.addConsultPayTimeResult.observe(this, Observer { result ->
            val data = result ?: return@Observer
            data.error?.let {
                RequestDialog.dismiss()
            }
            data.success?.let {
                try {
                    RequestDialog.dismiss()
                    Kit.showSuccessToast(it)
                    sendCustomNewMessage("feedback","extendOrder", "1", "1")
                    initData()
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Style 1 shows both order buttons; style 2 hides them, stops the countdown and shows the
     * ended text; any other value changes nothing.
     */
    private fun setTabStyle(style:Int){
        when(style){
            1->{
                findViewById<Button>(R.id.btn_end).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_long).visibility = View.VISIBLE
            }
            2->{
                findViewById<Button>(R.id.btn_end).visibility = View.GONE
                findViewById<Button>(R.id.btn_long).visibility = View.GONE
                timer?.cancel()
                findViewById<TextView>(R.id.tv_time).text = getString(R.string.ask_end)
            }
        }
    }

    // 倒计时
    private fun startCountDown(remainingSeconds:Long ,bean: CheckEffectBean){ // 秒
        // Cancelling first keeps an older countdown from continuing to write into tv_time after a
        // refresh.
        if(null != timer){
            timer?.let {
                it.cancel()
            }
        }
        // A zero or negative duration makes CountDownTimer call onFinish immediately on start,
        // with no ticks.
        timer = object : CountDownTimer(remainingSeconds  *1000, 1000) { // 把秒转化为毫秒
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 59999 ms left displays as 59 seconds.
                findViewById<TextView>(R.id.tv_time).text = getString(R.string.surplus_time)+CalendarUtils.secondToTime(millisUntilFinished/1000)
            }
            override fun onFinish() {
                // Uses the bean captured at start and, unlike the ended branch in initSubscribe,
                // applies no record or evaluateId check before offering evaluation.
                showMessageDialog(3, getString(R.string.order_end),bean = bean)
            }
        }

        timer?.start()

    }
    /**
     * The whole intent extras bundle becomes the fragment's arguments, so ChatFragment receives
     * the same keys, such as conversationId and chatType.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        chatFragment = ChatFragment() // 添加聊天页面
        val bundle = intent.extras
        chatFragment?.arguments = bundle
        supportFragmentManager.beginTransaction()
            .add(R.id.chat_container, chatFragment!!)
            .commit()

        bundle?.let {
            // Reads false when the extra is absent, as with chats opened through actionStart.
            chatIsEnd = it.getBoolean(chatIsEndTag)
        }
    }

    override fun onDestroy() {
        // Cancelling before super.onDestroy stops further ticks from touching views of an activity
        // being destroyed.
        timer?.cancel()
        timer = null
        super.onDestroy()
    }



    /**
     * style selects both the dialog's look and the action run on agree: 1 ends the order, 2
     * extends it, and 3 leads to evaluation; null or blank content leaves the content text unset.
     */
    private fun showMessageDialog(style:Int,title:String,content:String? = "",bean: CheckEffectBean?) {
        val messageDialog = MessageDialog(this)
        messageDialog.setStyle(style)
        messageDialog.setTitleTv(title)
        content?.let {
            if(it.isNotBlank()){
                messageDialog.setContentTv(it)
            }
        }
        messageDialog.setOnAgreeListener(object :MessageDialog.OnAgreeListener{
            override fun onAgree() {
                when(style){
                    3->{ // 去评价
                        // With identity "3" the evaluation branch only shows a toast and closes
                        // the chat.
                        if(port=="3"){
                            val tips = getString(R.string.expert_cannot_evaluate_prompt)
                            Kit.showToast(tips)
                            finish()
                        } else{
                            try {
                                // This checks only the evaluateId from the intent, not the one in
                                // bean.
                                if(evaluateId > 0){ // 已评价过
                                    val tips = getString(R.string.evaluated_prompt)
                                    Kit.showToast(tips)
                                    finish()
                                }else{
                                    // With a null bean, the expertId and id arguments become the
                                    // string "null"; the chat is closed after the web page opens.
                                    WebActivity.start(this@ChatActivity, null,  null,19,bean?.expertId.toString(),0,null,bean?.id.toString())
                                    finish()
                                }
                            }catch (e:Exception){
                                e.printStackTrace()
                            }
                        }
                    }
                    1->{ // 结束订单
                        // Identity "2" ends the order at once behind a progress dialog; any other
                        // identity sends an endOrder request (value 1, clickState 0) for the other
                        // side to answer.
                        if(port == "2"){
                            RequestDialog.show(this@ChatActivity)
                            personalViewModel.endConsultPay(intent.getStringExtra("conversationId")?:"")
                        }else{
                            sendCustomNewMessage("orderConfirm","endOrder","1","0")
                        }
                    }
                    2->{ // 续时
                        // Identity "3" asks the view model to add 60 to the order at once; any
                        // other identity sends an extendOrder request instead.
                        if(port == "3"){
                            RequestDialog.show(this@ChatActivity)
                            personalViewModel.addConsultPayTime(intent.getStringExtra("conversationId")?:"",60)
                        }else{
                            sendCustomNewMessage("orderConfirm", "extendOrder", "1", "0")
                        }

                    }
                }

            }

            override fun onDisagree() {
            }

            override fun onClose() {

            }
        })
        // Skipping show while finishing avoids opening a dialog, for example from a countdown
        // ending, on an activity that is closing.
        if(!isFinishing)
            messageDialog.show()
    }

    // 发送自定义消息
    // eventName: orderConfirm(询问确认) feedback(反馈)
    // cmd: endOrder(结束) extendOrder(续时)
    // value: 0 取消 1 确认
    // clickState: 0 未点击 1 点击 2 点击了无效
    private fun sendCustomNewMessage(eventName:String,cmd:String, value:String,clickState:String) {

        // Builds a CUSTOM message whose event is eventName and whose params carry cmd under
        // "type", plus value and clickState, all as strings.
        val sendMessageEvent: EMMessage =
            EMMessage.createSendMessage(EMMessage.Type.CUSTOM) //利用EM类创建消息对象，消息类型：CUSTOM

        val bodyCustom = EMCustomMessageBody(eventName) //创建自定义消息Body对象

        val param: MutableMap<String, String> = HashMap()  // 自定义消息体中 携带其它参数

        param.put("type",cmd)
        param.put("value", value)
        param.put("clickState", clickState)
        bodyCustom.setParams(param)
        sendMessageEvent.setBody(bodyCustom) //为EMMessage对象设置消息Body

        // The recipient is the intent's conversationId, which is null when that extra is absent.
        sendMessageEvent.to = intent.getStringExtra("conversationId")

        (sendMessageEvent.getBody() as EMCustomMessageBody)
            .event()  //可以通过custombody的getter方法获取对应的属性
        (sendMessageEvent.getBody() as EMCustomMessageBody).params
        chatFragment?.chatLayout?.sendMessage(sendMessageEvent) //发送消息
    }

    /**
     * Overloads Activity.finish with a parameter and does not close the screen; as a sticky
     * subscriber it also receives a matching CommonEvent posted before registration.
     */
    @Subscribe(sticky = true)
    fun finish(event: CommonEvent) {
        if(event.type == 17){
             // The payload is cast to Boolean and the cast throws if another type arrives; true
             // ends the order via the view model, while false sends endOrder feedback with value 0
             // and clickState 2.
             val isEnd = (event.`object` as Boolean)
            if(isEnd){
                RequestDialog.show(this)
                personalViewModel.endConsultPay(intent.getStringExtra("conversationId")?:"")
            }else{
                sendCustomNewMessage("feedback","endOrder", "0", "2")
            }

        }
        if(event.type == 18){
            // Mirrors type 17 for extension: true adds 60 through the view model, false sends
            // extendOrder feedback with value 0 and clickState 2.
            val isExtend = (event.`object` as Boolean)
            if(isExtend){
                RequestDialog.show(this)
                personalViewModel.addConsultPayTime(intent.getStringExtra("conversationId")?:"",60)
            }else{
                sendCustomNewMessage("feedback","extendOrder", "0", "2")
            }
        }
    }


}
