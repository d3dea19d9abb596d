/*
 * Turns callback-style HomeRepository requests into observable LiveData results. Each public
 * request method passes its arguments, unchanged and in order, to the repository method of the
 * same name, along with an anonymous OnResultListener. That listener writes the outcome into one
 * dedicated MutableLiveData: a success becomes MyResult(result), and a failure becomes
 * MyResult(null, msg) with the Throwable dropped. Screens observe the matching public property and
 * read the latest stored value; no method returns a value or keeps other state. Because every
 * listener assigns through setValue, the repository has to deliver its callbacks on the main
 * thread.
 */
package com.obvera.parent.home.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obvera.commonutils.network.MyResult
import com.obvera.commonutils.network.OnResultListener
import com.obvera.parent.data.HomeRepository
import com.obvera.parent.network.bean.ActiveRecordBean
import com.obvera.parent.network.bean.ChildPlanBean
import com.obvera.parent.network.bean.ContentBean
import com.obvera.parent.network.bean.ExpertBean
import com.obvera.parent.network.bean.ExpertIMBean
import com.obvera.parent.network.bean.ExpertOrderListBean
import com.obvera.parent.network.bean.ExpertPayBean
import com.obvera.parent.network.bean.HealthClassBean
import com.obvera.parent.network.bean.HealthTypeMoreResult
import com.obvera.parent.network.bean.MessageBean
import com.obvera.parent.network.bean.MotionTarget
import com.obvera.parent.network.bean.ParentManageBean
import com.obvera.parent.network.bean.PlanBean
import com.obvera.parent.network.bean.PlanDetailExerciseBean
import com.obvera.parent.network.bean.WorkBean

import java.util.ArrayList

import org.json.JSONException

/**
 * The constructor has no default for the repository, so this ViewModel has to be built by a
 * factory or other code that can pass one in. No method combines, caches or transforms results;
 * each request touches exactly one stream.
 */
class HomeViewModel(private val repository: HomeRepository) : ViewModel() {

    /**
     * Each private underscore field and the public property after it refer to the same
     * MutableLiveData instance. Listeners in this class write only through the private name, while
     * observers subscribe through the public one. The public type is also MutableLiveData, so code
     * outside this class can write into the same stream.
     */
    private val _findActInfoRecordResult = MutableLiveData<MyResult<ArrayList<ActiveRecordBean>>>()
    /**
     * LiveData keeps only the latest value. An observer that becomes active later, for example
     * after a configuration change, immediately receives the last stored result, which may come
     * from a request made before it subscribed.
     */
    val findActInfoRecordResult: MutableLiveData<MyResult<ArrayList<ActiveRecordBean>>> = _findActInfoRecordResult
    /**
     * Four streams carry ArrayList<HealthClassBean>: this one, getHealthTypeListResult,
     * actInfoGetListResult and getSportsListResult. They stay separate so an observer can tell
     * which request produced a list of the same bean type.
     */
    private val _getHealthClassListResult = MutableLiveData<MyResult<ArrayList<HealthClassBean>>>()
    val getHealthClassListResult: MutableLiveData<MyResult<ArrayList<HealthClassBean>>> = _getHealthClassListResult
    private val _listConsultPayToParentResult = MutableLiveData<MyResult<ArrayList<ExpertOrderListBean>>>()
    val listConsultPayToParentResult: MutableLiveData<MyResult<ArrayList<ExpertOrderListBean>>> =
        _listConsultPayToParentResult
    /**
     * Carries whatever String the repository passes to onSuccess for checkShowMoney; nothing here
     * parses or interprets it.
     */
    private val _checkShowMoneyResult = MutableLiveData<MyResult<String>>()
    val checkShowMoneyResult: MutableLiveData<MyResult<String>> = _checkShowMoneyResult
    /**
     * Single-item counterpart of listConsultPayToParentResult: it uses the same
     * ExpertOrderListBean type but holds one object rather than a page list, and only
     * listConsultPayToParentById fills it.
     */
    private val _listConsultPayToParentByIdResult = MutableLiveData<MyResult<ExpertOrderListBean>>()
    val listConsultPayToParentByIdResult: MutableLiveData<MyResult<ExpertOrderListBean>> = _listConsultPayToParentByIdResult
    private val _getHealthTypeListResult = MutableLiveData<MyResult<ArrayList<HealthClassBean>>>()
    val getHealthTypeListResult: MutableLiveData<MyResult<ArrayList<HealthClassBean>>> = _getHealthTypeListResult
    private val _actInfoGetListResult = MutableLiveData<MyResult<ArrayList<HealthClassBean>>>()
    val actInfoGetListResult: MutableLiveData<MyResult<ArrayList<HealthClassBean>>> = _actInfoGetListResult
    /**
     * getTaskManageListResult, getUserDetailsResult and testProjectGetListResult all hold
     * ArrayList<ParentManageBean>. taskInfoFindByIdResult holds a single ParentManageBean.
     */
    private val _getTaskManageListResult = MutableLiveData<MyResult<ArrayList<ParentManageBean>>>()
    val getTaskManageListResult: MutableLiveData<MyResult<ArrayList<ParentManageBean>>> = _getTaskManageListResult
    private val _getPhysicalEducationListResult = MutableLiveData<MyResult<ArrayList<WorkBean>>>()
    val getPhysicalEducationListResult: MutableLiveData<MyResult<ArrayList<WorkBean>>> = _getPhysicalEducationListResult
    private val _getStudentTaskDetailResult = MutableLiveData<MyResult<ContentBean>>()
    val getStudentTaskDetailResult: MutableLiveData<MyResult<ContentBean>> = _getStudentTaskDetailResult
    /**
     * For this and the other String-typed streams (update, save, add, delete), a success holds
     * only the string given to onSuccess. A failure can be recognised only from the MyResult built
     * with null and msg.
     */
    private val _uploadStudentTaskResult = MutableLiveData<MyResult<String>>()
    val uploadStudentTaskResult: MutableLiveData<MyResult<String>> = _uploadStudentTaskResult
    private val _updateActInfoResult = MutableLiveData<MyResult<String>>()
    val updateActInfoResult: MutableLiveData<MyResult<String>> = _updateActInfoResult
    private val _taskInfoFindByIdResult = MutableLiveData<MyResult<ParentManageBean>>()
    val taskInfoFindByIdResult: MutableLiveData<MyResult<ParentManageBean>> = _taskInfoFindByIdResult
    private val _getUserDetailsResult = MutableLiveData<MyResult<ArrayList<ParentManageBean>>>()
    val getUserDetailsResult: MutableLiveData<MyResult<ArrayList<ParentManageBean>>> = _getUserDetailsResult
    private val _actInfoFindByIdResult = MutableLiveData<MyResult<HealthClassBean>>()
    val actInfoFindByIdResult: MutableLiveData<MyResult<HealthClassBean>> = _actInfoFindByIdResult
    /**
     * A plan lookup by id delivers a HealthClassBean, the same type as actInfoFindByIdResult,
     * rather than the PlanBean used by the plan list streams.
     */
    private val _planApiFindByIdResult = MutableLiveData<MyResult<HealthClassBean>>()
    val planApiFindByIdResult: MutableLiveData<MyResult<HealthClassBean>> = _planApiFindByIdResult
    private val _planApiGetSubPlanResult = MutableLiveData<MyResult<ChildPlanBean>>()
    val planApiGetSubPlanResult: MutableLiveData<MyResult<ChildPlanBean>> = _planApiGetSubPlanResult
    /**
     * planApiGetPlanDetailedResult and getMotionTargetListResult both carry
     * ArrayList<MotionTarget>. That is the element type the save and update methods below take as
     * input lists.
     */
    private val _planApiGetPlanDetailedResult = MutableLiveData<MyResult<ArrayList<MotionTarget>>>()
    val planApiGetPlanDetailedResult: MutableLiveData<MyResult<ArrayList<MotionTarget>>> = _planApiGetPlanDetailedResult
    private val _updateTaskInfoResult = MutableLiveData<MyResult<String>>()
    val updateTaskInfoResult: MutableLiveData<MyResult<String>> = _updateTaskInfoResult
    private val _updateEmpowerResult = MutableLiveData<MyResult<String>>()
    val updateEmpowerResult: MutableLiveData<MyResult<String>> = _updateEmpowerResult
    private val _saveEmpowerResult = MutableLiveData<MyResult<String>>()
    val saveEmpowerResult: MutableLiveData<MyResult<String>> = _saveEmpowerResult
    private val _addSRecordResult = MutableLiveData<MyResult<String>>()
    val addSRecordResult: MutableLiveData<MyResult<String>> = _addSRecordResult
    /**
     * payActInfoResult and payExpertInfoResult both carry ExpertPayBean but are filled by
     * different repository calls, so a screen that issues both can observe them separately.
     */
    private val _payActInfoResult = MutableLiveData<MyResult<ExpertPayBean>>()
    val payActInfoResult: MutableLiveData<MyResult<ExpertPayBean>> = _payActInfoResult
    private val _deleteConsultPayResult = MutableLiveData<MyResult<String>>()
    val deleteConsultPayResult: MutableLiveData<MyResult<String>> = _deleteConsultPayResult
    private val _addConsultPayTimeResult = MutableLiveData<MyResult<String>>()
    val addConsultPayTimeResult: MutableLiveData<MyResult<String>> = _addConsultPayTimeResult
    private val _testProjectGetListResult = MutableLiveData<MyResult<ArrayList<ParentManageBean>>>()
    val testProjectGetListResult: MutableLiveData<MyResult<ArrayList<ParentManageBean>>> = _testProjectGetListResult
    private val _expertGetListResult = MutableLiveData<MyResult<ArrayList<ExpertBean>>>()
    val expertGetListResult: MutableLiveData<MyResult<ArrayList<ExpertBean>>> = _expertGetListResult
    /**
     * Unlike the other list requests, this one yields a HealthTypeMoreResult object rather than a
     * bare ArrayList.
     */
    private val _getHealthTypeMoreListResult = MutableLiveData<MyResult<HealthTypeMoreResult>>()
    val getHealthTypeMoreListResult: MutableLiveData<MyResult<HealthTypeMoreResult>> = _getHealthTypeMoreListResult
    private val _payExpertInfoResult = MutableLiveData<MyResult<ExpertPayBean>>()
    val payExpertInfoResult: MutableLiveData<MyResult<ExpertPayBean>> = _payExpertInfoResult
    private val _planApiSaveResult = MutableLiveData<MyResult<String>>()
    val planApiSaveResult: MutableLiveData<MyResult<String>> = _planApiSaveResult
    private val _saveSubPlanRecordResult = MutableLiveData<MyResult<String>>()
    val saveSubPlanRecordResult: MutableLiveData<MyResult<String>> = _saveSubPlanRecordResult
    private val _planApiSaveSubPlanResult = MutableLiveData<MyResult<String>>()
    val planApiSaveSubPlanResult: MutableLiveData<MyResult<String>> = _planApiSaveSubPlanResult
    private val _planApiSaveRecordResult = MutableLiveData<MyResult<String>>()
    val planApiSaveRecordResult: MutableLiveData<MyResult<String>> = _planApiSaveRecordResult
    private val _toExpertIMResult = MutableLiveData<MyResult<ExpertIMBean>>()
    val toExpertIMResult: MutableLiveData<MyResult<ExpertIMBean>> = _toExpertIMResult
    /**
     * The plan list and the plan template list share the PlanBean element type but have separate
     * streams, so loading templates never overwrites the plan list.
     */
    private val _planApiGetListResult = MutableLiveData<MyResult<ArrayList<PlanBean>>>()
    val planApiGetListResult: MutableLiveData<MyResult<ArrayList<PlanBean>>> = _planApiGetListResult
    private val _planApiGetTemplateListResult = MutableLiveData<MyResult<ArrayList<PlanBean>>>()
    val planApiGetTemplateListResult: MutableLiveData<MyResult<ArrayList<PlanBean>>> = _planApiGetTemplateListResult
    private val _getSportsListResult = MutableLiveData<MyResult<ArrayList<HealthClassBean>>>()
    val getSportsListResult: MutableLiveData<MyResult<ArrayList<HealthClassBean>>> =
        _getSportsListResult
    private val _messageApiGetListResult = MutableLiveData<MyResult<ArrayList<MessageBean>>>()
    val messageApiGetListResult: MutableLiveData<MyResult<ArrayList<MessageBean>>> = _messageApiGetListResult
    private val _getMotionTargetListResult = MutableLiveData<MyResult<ArrayList<MotionTarget>>>()
    val getMotionTargetListResult: MutableLiveData<MyResult<ArrayList<MotionTarget>>> =
        _getMotionTargetListResult

    /**
     * Passes school straight to the repository. The outcome lands only in getSportsListResult and
     * replaces whatever that stream held before.
     */
    fun getSportsList(school: String) {
        repository.getSportsList(school, object : OnResultListener<ArrayList<HealthClassBean>> {
            override fun onSuccess(result: ArrayList<HealthClassBean>) {
                // setValue must run on the main thread, so the repository has to invoke onSuccess
                // there; otherwise LiveData throws IllegalStateException.
                _getSportsListResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                // msg may be null and the Throwable e is not forwarded, so observers see at most
                // the message text of a failure.
                _getSportsListResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * Fetches one page of messages of the given messageType. Pages are not accumulated here: each
     * call replaces the previous page in messageApiGetListResult, so appending pages is left to
     * the observer.
     */
    fun messageApiGetList(messageType: Int, pageNo: Int) {
        repository.messageApiGetList(messageType, pageNo, object : OnResultListener<ArrayList<MessageBean>> {
            override fun onSuccess(result: ArrayList<MessageBean>) {
                _messageApiGetListResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _messageApiGetListResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * pageNo comes before status, as in the repository call. Both are Int, so swapped arguments at
     * a call site compile without warning and reach the repository as given.
     */
    fun planApiGetList(pageNo: Int, status: Int) {
        repository.planApiGetList(pageNo, status, object : OnResultListener<ArrayList<PlanBean>> {
            override fun onSuccess(result: ArrayList<PlanBean>) {
                _planApiGetListResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _planApiGetListResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * Pages through templates by pageNo alone. Results go to planApiGetTemplateListResult, not to
     * the stream used by planApiGetList.
     */
    fun planApiGetTemplateList(pageNo: Int) {
        repository.planApiGetTemplateList(pageNo, object : OnResultListener<ArrayList<PlanBean>> {
            override fun onSuccess(result: ArrayList<PlanBean>) {
                _planApiGetTemplateListResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _planApiGetTemplateListResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * Takes no arguments, so which records come back is decided entirely by the repository. The
     * list is published to findActInfoRecordResult.
     */
    fun findActInfoRecord() {
        repository.findActInfoRecord(object : OnResultListener<ArrayList<ActiveRecordBean>> {
            override fun onSuccess(result: ArrayList<ActiveRecordBean>) {
                _findActInfoRecordResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _findActInfoRecordResult.value = MyResult(null, msg)
            }
        })
    }


    /**
     * Requests a single page by pageNo. If two pages are requested before either answers, the
     * stream ends up with whichever callback arrives last, because results carry no page tag.
     */
    fun getHealthClassList(pageNo: Int) {
        repository.getHealthClassList(pageNo, object : OnResultListener<ArrayList<HealthClassBean>> {
            override fun onSuccess(result: ArrayList<HealthClassBean>) {
                _getHealthClassListResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getHealthClassListResult.value = MyResult(null, msg)
            }
        })
    }


    /**
     * Loads one page of consult orders. deleteConsultPay and addConsultPayTime do not refresh this
     * list, so it shows a change only after this method is called again.
     */
    fun listConsultPayToParent(pageNo: Int) {
        repository.listConsultPayToParent(pageNo, object : OnResultListener<ArrayList<ExpertOrderListBean>> {
            override fun onSuccess(result: ArrayList<ExpertOrderListBean>) {
                _listConsultPayToParentResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _listConsultPayToParentResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * The only HealthClassBean list request without paging or filter arguments; the repository
     * alone decides the contents.
     */
    fun getHealthTypeList() {
        repository.getHealthTypeList(object : OnResultListener<ArrayList<HealthClassBean>> {
            override fun onSuccess(result: ArrayList<HealthClassBean>) {
                _getHealthTypeListResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getHealthTypeListResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * Takes three Int arguments in the order pageNo, status, type. Any reordering compiles, so
     * call sites have to keep this order.
     */
    fun actInfoGetList(pageNo: Int, status: Int, type: Int) {
        repository.actInfoGetList(pageNo, status, type, object : OnResultListener<ArrayList<HealthClassBean>> {
            override fun onSuccess(result: ArrayList<HealthClassBean>) {
                _actInfoGetListResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _actInfoGetListResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * Uses pageNo then status, the same order as planApiGetList and testProjectGetList.
     */
    fun getTaskManageList(pageNo: Int, status: Int) {
        repository.getTaskManageList(pageNo, status, object : OnResultListener<ArrayList<ParentManageBean>> {
            override fun onSuccess(result: ArrayList<ParentManageBean>) {
                _getTaskManageListResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getTaskManageListResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * The order here is status, pageNo, pageSize, depId: status comes first, unlike the
     * pageNo-first methods around it. For example, getPhysicalEducationList(1, 2, 10, depId) sends
     * status 1 and page 2.
     */
    fun getPhysicalEducationList(status: Int, pageNo: Int, pageSize: Int, depId: String) {
        repository.getPhysicalEducationList(status, pageNo, pageSize, depId, object : OnResultListener<ArrayList<WorkBean>> {
            override fun onSuccess(result: ArrayList<WorkBean>) {
                _getPhysicalEducationListResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getPhysicalEducationListResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * Both ids are forwarded as Int here, while uploadStudentTask takes its recordId as a String.
     * Callers converting between the two have to do so themselves.
     */
    fun getStudentTaskDetail(id: Int, recordId: Int) {
        repository.getStudentTaskDetail(id, recordId, object : OnResultListener<ContentBean> {
            override fun onSuccess(result: ContentBean) {
                _getStudentTaskDetailResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getStudentTaskDetailResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * Looks up one task by id. A missing task arrives only through onError, as MyResult(null,
     * msg).
     */
    fun taskInfoFindById(id: Int) {
        repository.taskInfoFindById(id, object : OnResultListener<ParentManageBean> {
            override fun onSuccess(result: ParentManageBean) {
                _taskInfoFindByIdResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _taskInfoFindByIdResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * recordId defaults to the empty string, so a call that omits it still passes eight values to
     * the repository in this order. The motionTargetList object is handed on without being copied
     * by this method, so mutating it before the request completes affects what the repository
     * sees.
     */
    fun uploadStudentTask(completeDate: String,
                          duration: String,
                          image: String,
                          motionTargetList: List<MotionTarget>,
                          remark: String,
                          taskId: String,
                          video: String,
                          recordId: String = ""
    ) {
        repository.uploadStudentTask(completeDate,
            duration, image, motionTargetList, remark, taskId, video, recordId, object : OnResultListener<String> {
                override fun onSuccess(result: String) {
                    _uploadStudentTaskResult.value = MyResult(result)
                }

                override fun onError(msg: String?, e: Throwable?) {
                    _uploadStudentTaskResult.value = MyResult(null, msg)
                }

            })
    }

    /**
     * Eight parameters, seven of them String. Positional calls can silently swap values such as
     * num and taskTarget, so named arguments at call sites are the reliable way to keep them
     * apart.
     */
    fun updateActInfo(duration: String,
                      image: String,
                      motionTargetList: List<MotionTarget>,
                      remark: String,
                      actId: String,
                      num: String,
                      taskTarget: String,
                      video: String) {
        repository.updateActInfo(duration, image, motionTargetList, remark, actId, num, taskTarget, video, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _updateActInfoResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _updateActInfoResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * Uses a different parameter set and order than updateActInfo (recordStatus instead of
     * duration and taskTarget), even though both take a motionTargetList. It writes only to
     * updateTaskInfoResult.
     */
    fun updateTaskInfo(motionTargetList: List<MotionTarget>,
                       num: String,
                       recordStatus: String,
                       image: String,
                       remark: String,
                       taskId: String,
                       video: String) {
        repository.updateTaskInfo(motionTargetList, num, recordStatus, image, remark, taskId, video, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _updateTaskInfoResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _updateTaskInfoResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * Takes a single storeId, while saveEmpower takes a list of store ids. Their outcomes go to
     * separate streams.
     */
    fun updateEmpower(motionTargetList: List<MotionTarget>,
                      storeId: Int) {
        repository.updateEmpower(motionTargetList, storeId, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _updateEmpowerResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _updateEmpowerResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * storeIds is forwarded as the same List object. An empty list is passed through unchanged,
     * and any handling of it belongs to the repository.
     */
    fun saveEmpower(motionTargetList: List<MotionTarget>,
                    storeIds: List<Int>) {
        repository.saveEmpower(motionTargetList, storeIds, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _saveEmpowerResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _saveEmpowerResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * Forwards only actId. The returned string is placed in addSRecordResult without inspection.
     */
    fun addSRecord(actId: String) {
        repository.addSRecord(actId, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _addSRecordResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _addSRecordResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * Argument order is type then id. payExpertInfo instead ends with type, so copying a call
     * between them needs care.
     */
    fun payActInfo(type: Int, id: Int) {
        repository.payActInfo(type, id, object : OnResultListener<ExpertPayBean> {
            override fun onSuccess(result: ExpertPayBean) {
                _payActInfoResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _payActInfoResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * Deleting does not remove the order from listConsultPayToParentResult or
     * listConsultPayToParentByIdResult. Those keep their old values until reloaded.
     */
    fun deleteConsultPay(id: Int) {
        repository.deleteConsultPay(id, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _deleteConsultPayResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _deleteConsultPayResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * Forwards the im string and a minute count unchanged; any check on minute, such as zero or
     * negative values, happens only in the repository.
     */
    fun addConsultPayTime(im: String, minute: Int) {
        repository.addConsultPayTime(im, minute, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _addConsultPayTimeResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _addConsultPayTimeResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * Same pageNo-then-status order as getTaskManageList. Its results go to
     * testProjectGetListResult even though both carry ParentManageBean lists.
     */
    fun testProjectGetList(pageNo: Int, status: Int) {
        repository.testProjectGetList(pageNo, status, object : OnResultListener<ArrayList<ParentManageBean>> {
            override fun onSuccess(result: ArrayList<ParentManageBean>) {
                _testProjectGetListResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _testProjectGetListResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * Every parameter has a default. For example, expertGetList(name = "x") sends page 1 with page
     * size 10 and empty strings for city, department, job, province and sort. The defaults are
     * filled in here, so the repository always receives all eight values.
     */
    fun expertGetList(city: String = "", department: String = "",
                      job: String = "", name: String = "",
                      pageNo: Int = 1, pageSize: Int = 10,
                      province: String = "", sort: String = "") {
        repository.expertGetList(city, department, job, name, pageNo, pageSize, province, sort, object : OnResultListener<ArrayList<ExpertBean>> {
            override fun onSuccess(result: ArrayList<ExpertBean>) {
                _expertGetListResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _expertGetListResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * categoryId is a String here, and the result is the HealthTypeMoreResult object rather than a
     * list.
     */
    fun getHealthTypeMoreList(pageNo: Int, categoryId: String) {
        repository.getHealthTypeMoreList(pageNo, categoryId, object : OnResultListener<HealthTypeMoreResult> {
            override fun onSuccess(result: HealthTypeMoreResult) {
                _getHealthTypeMoreListResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getHealthTypeMoreListResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * Requests the data needed to reach an expert by id. The bean is published to toExpertIMResult
     * exactly as received.
     */
    fun toExpertIM(id: Int) {
        repository.toExpertIM(id, object : OnResultListener<ExpertIMBean> {
            override fun onSuccess(result: ExpertIMBean) {
                _toExpertIMResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _toExpertIMResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * expertId is Int but recordId is String. The values are forwarded in the order expertId,
     * recordId, type.
     */
    fun payExpertInfo(expertId: Int, recordId: String, type: Int) {
        repository.payExpertInfo(expertId, recordId, type, object : OnResultListener<ExpertPayBean> {
            override fun onSuccess(result: ExpertPayBean) {
                _payExpertInfoResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _payExpertInfoResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * Thirteen values are forwarded in declaration order: eleven Strings plus the planDataVoList
     * and planTargetVoList lists. A swapped pair such as startDate and startTime compiles and
     * reaches the repository unchanged, so named arguments at call sites help keep them aligned.
     */
    fun planApiSave(categoryType: String,
                    endDate: String,
                    endTime: String,
                    id: String,
                    motionId: String,
                    name: String,
                    planDataVoList: List<PlanDetailExerciseBean>,
                    planTargetVoList: List<MotionTarget>,
                    startDate: String,
                    startTime: String,
                    type: String,
                    week: String,
                    workRequire: String) {
        repository.planApiSave(categoryType, endDate, endTime, id, motionId, name, planDataVoList, planTargetVoList, startDate, startTime, type, week, workRequire, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _planApiSaveResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _planApiSaveResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * Differs from planApiSaveSubPlan only by the extra targetId, placed between id and the target
     * list. Each writes to its own stream.
     */
    fun saveSubPlanRecord(duration: String,
                          entryName: String,
                          id: String,
                          targetId: String,
                          planTargetVoList: List<MotionTarget>) {
        repository.saveSubPlanRecord(duration, entryName, id, targetId, planTargetVoList, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _saveSubPlanRecordResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _saveSubPlanRecordResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * Kotlin does not check exceptions. The annotation only makes Java callers handle
     * JSONException. Nothing in the body catches it, so anything the repository throws
     * synchronously reaches the caller instead of the LiveData.
     */
    @Throws(JSONException::class)
    fun planApiSaveSubPlan(duration: String,
                       entryName: String,
                       id: String,
                       planTargetVoList: List<MotionTarget>) {
        repository.planApiSaveSubPlan(duration, entryName, id, planTargetVoList, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _planApiSaveSubPlanResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _planApiSaveSubPlanResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * The smallest save call: an id and the target list, with the outcome stored in
     * planApiSaveRecordResult.
     */
    fun planApiSaveRecord(id: String,
                          planTargetVoList: List<MotionTarget>) {
        repository.planApiSaveRecord(id, planTargetVoList, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _planApiSaveRecordResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _planApiSaveRecordResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * Fetches one activity by Int id into actInfoFindByIdResult, as a HealthClassBean.
     */
    fun actInfoFindById(id: Int) {
        repository.actInfoFindById(id, object : OnResultListener<HealthClassBean> {
            override fun onSuccess(result: HealthClassBean) {
                _actInfoFindByIdResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _actInfoFindByIdResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * Same shape as actInfoFindById but uses its own stream, so loading a plan and an activity at
     * once does not mix results.
     */
    fun planApiFindById(id: Int) {
        repository.planApiFindById(id, object : OnResultListener<HealthClassBean> {
            override fun onSuccess(result: HealthClassBean) {
                _planApiFindByIdResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _planApiFindByIdResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * Returns a single ChildPlanBean for the id. No list or paging is involved.
     */
    fun planApiGetSubPlan(id: Int) {
        repository.planApiGetSubPlan(id, object : OnResultListener<ChildPlanBean> {
            override fun onSuccess(result: ChildPlanBean) {
                _planApiGetSubPlanResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _planApiGetSubPlanResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * Pages the plan detail by planId and pageNo. Each page replaces the last one in
     * planApiGetPlanDetailedResult.
     */
    fun planApiGetPlanDetailed(planId: Int, pageNo: Int) {
        repository.planApiGetPlanDetailed(planId, pageNo, object : OnResultListener<ArrayList<MotionTarget>> {
            override fun onSuccess(result: ArrayList<MotionTarget>) {
                _planApiGetPlanDetailedResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _planApiGetPlanDetailedResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * The parameter name montionId is passed through unchanged as the repository's argument. The
     * target list is published to getMotionTargetListResult.
     */
    fun getMotionTargetList(montionId: String) {
        repository.getMotionTargetList(montionId, object : OnResultListener<ArrayList<MotionTarget>> {
            override fun onSuccess(result: ArrayList<MotionTarget>) {
                _getMotionTargetListResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getMotionTargetListResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * Looks up by a single id but receives a list of ParentManageBean, not one object.
     */
    fun getUserDetails(id: Int) {
        repository.getUserDetails(id, object : OnResultListener<ArrayList<ParentManageBean>> {
            override fun onSuccess(result: ArrayList<ParentManageBean>) {
                _getUserDetailsResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getUserDetailsResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * Fetches one order by id. The paged list in listConsultPayToParentResult is left untouched.
     */
    fun listConsultPayToParentById(id: Int) {
        repository.listConsultPayToParentById(id, object : OnResultListener<ExpertOrderListBean> {
            override fun onSuccess(result: ExpertOrderListBean) {
                _listConsultPayToParentByIdResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _listConsultPayToParentByIdResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * Takes no arguments. Like every other method here, a failure stores MyResult(null, msg) and a
     * success stores the returned string.
     */
    fun checkShowMoney() {
        repository.checkShowMoney(object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _checkShowMoneyResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _checkShowMoneyResult.value = MyResult(null, msg)
            }

        })
    }

}
