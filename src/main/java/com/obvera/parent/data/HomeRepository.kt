/*
 * Builds request bodies and starts asynchronous calls to the ParentApi service for the parent side
 * of the app: plans, tasks, activities, health classes, experts, consult orders, messages and
 * category grants. Each public method either forwards its arguments directly or first packs them
 * into an org.json JSONObject, which is sent as a string. Each method then creates the service
 * from RetrofitHttp.getRetrofit(0) and enqueues the call with a callback class matched to that
 * endpoint. The callback is built from the caller's OnResultListener and the repository's Context.
 * enqueue returns at once, so results reach the caller only later, through that listener.
 */
package com.obvera.parent.data

import android.content.Context
import android.text.TextUtils
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.network.RetrofitHttp
import com.obvera.commonutils.utils.LogUtils
import com.obvera.parent.network.ParentApi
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
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The only state is the Context, which every callback receives. No method keeps anything between
 * calls, so repeated or overlapping calls do not affect one another here, and each result is
 * delivered only to the listener passed with that call.
 */
class HomeRepository(private val context: Context) {

    companion object{
        /**
         * Tag for the LogUtils.e lines that print the JSON lists built for request bodies.
         */
        private const val TAG: String = "HomeRepository"
    }

    /**
     * pageNo and status are passed through unchanged as call arguments. isShow(false, true) is
     * chained on the new callback, and its result is the object enqueue receives. Read-style calls
     * mostly use (false, true), while calls that send a body use (true, true).
     */
    fun planApiGetList(pageNo: Int, status: Int, listener: OnResultListener<ArrayList<PlanBean>>) {
        RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).planApiGetList(pageNo, status).enqueue(
            PlanApiGetListCallback(listener, context).isShow(false, true)
        )
    }

    /**
     * Same flow as planApiGetList, but the call takes only the page number.
     */
    fun planApiGetTemplateList(pageNo: Int, listener: OnResultListener<ArrayList<PlanBean>>) {
        RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).planApiGetTemplateList(pageNo).enqueue(
            PlanApiGetTemplateListCallback(listener, context).isShow(false, true)
        )
    }

    /**
     * Takes no query arguments; only the listener decides where the list of ActiveRecordBean goes.
     */
    fun findActInfoRecord(listener: OnResultListener<ArrayList<ActiveRecordBean>>) {
        RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).findActInfoRecord().enqueue(
            FindActInfoRecordCallback(listener, context).isShow(false, true)
        )
    }


    /**
     * One of three list calls (with getHealthTypeList and actInfoGetList) that pass isShow(false,
     * false) instead of the (false, true) used by the other lookups.
     */
    fun getHealthClassList(pageNo: Int, listener: OnResultListener<ArrayList<HealthClassBean>>) {
        RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).getHealthClassList(pageNo).enqueue(
            GetHealthClassListCallback(listener, context).isShow(false, false)
        )
    }
    /**
     * The page number is forwarded unchanged; the callback turns the reply into a list of
     * ExpertOrderListBean for the listener.
     */
    fun listConsultPayToParent(pageNo: Int, listener: OnResultListener<ArrayList<ExpertOrderListBean>>) {
        RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).listConsultPayToParent(pageNo).enqueue(
            ConsultPayToParentCallback(listener, context).isShow(false, true)
        )
    }
    /**
     * Takes no arguments and uses the same isShow(false, false) pair as getHealthClassList.
     */
    fun getHealthTypeList(listener: OnResultListener<ArrayList<HealthClassBean>>) {
        RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).getHealthTypeList().enqueue(
            GetHealthTypeListCallback(listener, context).isShow(false, false)
        )
    }


    /**
     * pageNo, status and type are forwarded in that order, which must match the ParentApi
     * declaration.
     */
    fun actInfoGetList(pageNo: Int, status: Int, type: Int, listener: OnResultListener<ArrayList<HealthClassBean>>) {
        RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).actInfoGetList(pageNo, status, type).enqueue(
            ActInfoGetListCallback(listener, context).isShow(false, false)
        )
    }

    /**
     * Paged lookup filtered by status; results come back as ParentManageBean items.
     */
    fun getTaskManageList(pageNo: Int, status: Int, listener: OnResultListener<ArrayList<ParentManageBean>>) {
        RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).getTaskManageList(pageNo, status).enqueue(
            TaskManageListCallback(listener, context).isShow(false, true)
        )
    }



    /**
     * The parameter order here (status before pageNo) differs from most paged methods in this
     * class, and it is kept unchanged in the call to ParentApi.
     */
    fun getPhysicalEducationList(status: Int, pageNo: Int, pageSize: Int, depId: String, listener: OnResultListener<ArrayList<WorkBean>>) {
        RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).getPhysicalEducationList(status,pageNo,pageSize,depId).enqueue(
            PhysicalEducationListCallback(listener, context).isShow(false, true)
        )
    }

    /**
     * Both ids are forwarded as they are; the reply is a single ContentBean rather than a list.
     */
    fun getStudentTaskDetail(id: Int, recordId: Int, listener: OnResultListener<ContentBean>) {
        RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).getStudentTaskDetail(id,recordId).enqueue(
            StudentTaskDetailCallback(listener, context).isShow(false, true)
        )
    }

    /**
     * Sends one student task record as a JSON string. completeDate, duration, remark, taskId and
     * the target list are always present. image, video and recordId are added only when non-empty.
     * For example, image "" with video "a.mp4" and the default recordId gives a body that has
     * "video" but no "image" or "recordId" key.
     */
    fun uploadStudentTask(
        completeDate: String,
        duration: String,
        image: String,
        motionTargetList: List<MotionTarget>,
        remark: String,
        taskId: String,
        video: String,
        recordId:String="",
        listener: OnResultListener<String>
    ) {
        val data = JSONObject()
        val motionTargetList2: ArrayList<JSONObject> = ArrayList<JSONObject>()
        // The emptiness check only skips the loop and the log. An empty input still produces
        // "motionTargetList":[] in the body, because the array is built after this block.
        if (!motionTargetList.isEmpty()) {
            // Each MotionTarget becomes an object with data, id, name, unit and unitType, in input
            // order.
            for (item in motionTargetList) {
                val jsonObject = JSONObject()
                jsonObject.put("data", item.data)
                jsonObject.put("id", item.id)
                jsonObject.put("name", item.name)
                jsonObject.put("unit", item.unit)
                jsonObject.put("unitType", item.unitType)
                motionTargetList2.add(jsonObject)
            }
            LogUtils.e(HomeRepository.TAG, motionTargetList2.toString())
        }
        // This local val shadows the parameter of the same name, so from here on motionTargetList
        // refers to the JSONArray and not to the input list.
        val motionTargetList = JSONArray(motionTargetList2)
        data.put("motionTargetList", motionTargetList)
        data.put("completeDate", completeDate)
        data.put("duration", duration)
        data.put("remark", remark)
        data.put("taskId", taskId)
        // TextUtils.isEmpty is true for null or "", so an absent image leaves the key out rather
        // than sending an empty string.
        if (!TextUtils.isEmpty(image)) {
            data.put("image", image)
        }
        if (!TextUtils.isEmpty(video)) {
            data.put("video", video)
        }
        if (!TextUtils.isEmpty(recordId)) {
            data.put("recordId", recordId)
        }
        // isShow(true, true) is the pair used by every call in this class that sends a JSON body.
        RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).uploadStudentTask(data.toString()).enqueue(
            UploadStudentTaskCallback(listener, context).isShow(true, true)
        )
    }


    /**
     * Builds the same target array as uploadStudentTask, but the body carries actId instead of
     * taskId and has no completeDate. num and taskTarget are always added, even when empty, while
     * image and video are added only when non-empty.
     */
    fun updateActInfo(
        duration: String,
        image: String,
        motionTargetList: List<MotionTarget>,
        remark: String,
        actId: String,
        num: String,
        taskTarget: String,
        video: String,
        listener: OnResultListener<String>
    ) {
        val data = JSONObject()
        val motionTargetList2: ArrayList<JSONObject> = ArrayList<JSONObject>()
        if (!motionTargetList.isEmpty()) {
            for (item in motionTargetList) {
                val jsonObject = JSONObject()
                jsonObject.put("data", item.data)
                jsonObject.put("id", item.id)
                jsonObject.put("name", item.name)
                jsonObject.put("unit", item.unit)
                jsonObject.put("unitType", item.unitType)
                motionTargetList2.add(jsonObject)
            }
            LogUtils.e(HomeRepository.TAG, motionTargetList2.toString())
        }
        // Shadows the parameter list with the JSONArray, as in uploadStudentTask.
        val motionTargetList = JSONArray(motionTargetList2)
        data.put("motionTargetList", motionTargetList)
        data.put("duration", duration)
        data.put("remark", remark)
        data.put("actId", actId)
        if (!TextUtils.isEmpty(image)) {
            data.put("image", image)
        }
        if (!TextUtils.isEmpty(video)) {
            data.put("video", video)
        }
        data.put("num", num)
        data.put("taskTarget", taskTarget)
        // The body is sent as one string produced by JSONObject.toString, so key order in the
        // output is not significant.
        RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).updateActInfo(data.toString()).enqueue(
            UpdateActInfoCallback(listener, context).isShow(true, true)
        )
    }

    /**
     * Looks up one task by its numeric id; the reply is a single ParentManageBean.
     */
    fun taskInfoFindById(id: Int, listener: OnResultListener<ParentManageBean>) {
        RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).taskInfoFindById(id).enqueue(
            TaskInfoFindByIdCallback(listener, context).isShow(false, true)
        )
    }


    /**
     * The body has motionTargetList, recordStatus, remark and taskId every time. image and video
     * are included only when TextUtils.isEmpty is false for them.
     */
    fun updateTaskInfo(
        motionTargetList: List<MotionTarget>,
        num: String,
        recordStatus: String,
        image: String,
        remark: String,
        taskId: String,
        video: String,
        listener: OnResultListener<String>
    ) {
        val data = JSONObject()
        val motionTargetList2: ArrayList<JSONObject> = ArrayList<JSONObject>()
        if (!motionTargetList.isEmpty()) {
            for (item in motionTargetList) {
                val jsonObject = JSONObject()
                jsonObject.put("data", item.data)
                jsonObject.put("id", item.id)
                jsonObject.put("name", item.name)
                jsonObject.put("unit", item.unit)
                jsonObject.put("unitType", item.unitType)
                motionTargetList2.add(jsonObject)
            }
            LogUtils.e(HomeRepository.TAG, motionTargetList2.toString())
        }
        // Shadowing again: after this line motionTargetList is the JSONArray built from
        // motionTargetList2.
        val motionTargetList = JSONArray(motionTargetList2)
        data.put("motionTargetList", motionTargetList)
        data.put("recordStatus", recordStatus)
        data.put("remark", remark)
        data.put("taskId", taskId)
        if (!TextUtils.isEmpty(image)) {
            data.put("image", image)
        }
        if (!TextUtils.isEmpty(video)) {
            data.put("video", video)
        }
        RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).updateTaskInfo(data.toString()).enqueue(
            UpdateTaskInfoCallback(listener, context).isShow(true, true)
        )
    }


    /**
     * Reuses MotionTarget as a category holder: data goes under "categoryName" and id under
     * "categoryId". For example, a target with data "Run" and id 3 becomes
     * {"categoryName":"Run","categoryId":3}. The array goes under "categoryVoList" beside the
     * numeric storeId.
     */
    fun updateEmpower(
        motionTargetList: List<MotionTarget>,
        storeId: Int,
        listener: OnResultListener<String>
    ) {
        val data = JSONObject()
        val motionTargetList2: ArrayList<JSONObject> = ArrayList<JSONObject>()
        if (!motionTargetList.isEmpty()) {
            for (item in motionTargetList) {
                val jsonObject = JSONObject()
                jsonObject.put("categoryName", item.data)
                jsonObject.put("categoryId", item.id)
                motionTargetList2.add(jsonObject)
            }
            LogUtils.e(HomeRepository.TAG, motionTargetList2.toString())
        }
        // An empty input list still sends "categoryVoList":[].
        val motionTargetList = JSONArray(motionTargetList2)
        data.put("categoryVoList", motionTargetList)
        data.put("storeId", storeId)
        RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).updateEmpower(data.toString()).enqueue(
            UpdateEmpowerCallback(listener, context).isShow(true, true)
        )
    }

    /**
     * Like updateEmpower, but for several stores at once. Each store id is wrapped in its own
     * object, so storeIds [4, 7] becomes "storeVoList":[{"storeId":4},{"storeId":7}]. Empty inputs
     * give empty arrays, not missing keys.
     */
    fun saveEmpower(
        motionTargetList: List<MotionTarget>,
        storeIds: List<Int>,
        listener: OnResultListener<String>
    ) {
        val data = JSONObject()
        val motionTargetList2: ArrayList<JSONObject> = ArrayList<JSONObject>()
        val storeVoList2: ArrayList<JSONObject> = ArrayList<JSONObject>()
        if (!motionTargetList.isEmpty()) {
            for (item in motionTargetList) {
                val jsonObject = JSONObject()
                jsonObject.put("categoryName", item.data)
                jsonObject.put("categoryId", item.id)
                motionTargetList2.add(jsonObject)
            }
            LogUtils.e(HomeRepository.TAG, motionTargetList2.toString())
        }
        if (storeIds.isNotEmpty()) {
            for (item in storeIds) {
                val jsonObject = JSONObject()
                jsonObject.put("storeId", item)
                storeVoList2.add(jsonObject)
            }
            LogUtils.e(HomeRepository.TAG, motionTargetList2.toString())
        }
        val motionTargetList = JSONArray(motionTargetList2)
        data.put("categoryVoList", motionTargetList)
        data.put("storeVoList", JSONArray(storeVoList2))
        RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).saveEmpower(data.toString()).enqueue(
            SaveEmpowerCallback(listener, context).isShow(true, true)
        )
    }

    /**
     * actId is forwarded as a string argument, and the reply is delivered as a String.
     */
    fun addSRecord(actId: String, listener: OnResultListener<String>) {
        RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).addSRecord(actId).enqueue(
            AddSRecordCallback(listener, context).isShow(true, true)
        )
    }

    /**
     * type and id are forwarded in that order; the reply is an ExpertPayBean.
     */
    fun payActInfo(type: Int, id: Int, listener: OnResultListener<ExpertPayBean>) {
        RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).payActInfo(type,id).enqueue(
            PayActInfoCallback(listener, context).isShow(true, true)
        )
    }

    /**
     * Takes only the record id; the callback reports the outcome as a String.
     */
    fun deleteConsultPay(recordId: Int, listener: OnResultListener<String>) {
        RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).deleteConsultPay(recordId).enqueue(
            DeleteConsultPayCallback(listener, context).isShow(true, true)
        )
    }

    /**
     * Passes im and minute directly as call arguments; no JSON body is built.
     */
    fun addConsultPayTime(
        im: String,
        minute: Int,
        listener: OnResultListener<String>
    ) {
        RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).addConsultPayTime(im, minute).enqueue(
            AddConsultPayTimeCallback(listener, context).isShow(true, true)
        )
    }

    /**
     * Same paging and status arguments as getTaskManageList, sent to a different endpoint that
     * returns the same bean type.
     */
    fun testProjectGetList(pageNo: Int, status: Int, listener: OnResultListener<ArrayList<ParentManageBean>>) {
        RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).testProjectGetList(pageNo,status).enqueue(
            TestProjectGetListCallback(listener, context).isShow(false, true)
        )
    }

    /**
     * Every filter key is always written, so unset filters go out as "". With only name = "x" set,
     * the body holds city "", department "", job "", name "x", pageNo 1, pageSize 10, province ""
     * and sort "". listener is last and has no default, so callers that rely on the defaults must
     * pass it by name.
     */
    fun expertGetList(
        city: String = "",
        department: String = "",
        job: String = "",
        name: String = "",
        pageNo: Int = 1,
        pageSize: Int = 10,
        province: String = "",
        sort: String = "",
        listener: OnResultListener<ArrayList<ExpertBean>>
    ) {
        val data = JSONObject()
        data.put("city", city)
        data.put("department", department)
        data.put("job", job)
        data.put("name", name)
        data.put("pageNo", pageNo)
        data.put("pageSize", pageSize)
        data.put("province", province)
        data.put("sort", sort)
        RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).expertGetList(data.toString()).enqueue(
            ExpertGetListCallback(listener, context).isShow(false, true)
        )
    }




    /**
     * pageNo and categoryId are forwarded in that order; the reply is a single
     * HealthTypeMoreResult object.
     */
    fun getHealthTypeMoreList(pageNo: Int, categoryId: String, listener: OnResultListener<HealthTypeMoreResult>) {
        RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).getHealthTypeMoreList(pageNo,categoryId).enqueue(
            GetHealthTypeMoreListCallback(listener, context).isShow(false, true)
        )
    }

    /**
     * The JSON body carries expertId and type, and is sent through payExpertInfo with isShow(true,
     * true).
     */
    fun payExpertInfo(expertId: Int, recordId: String, type: Int, listener: OnResultListener<ExpertPayBean>) {
        val data = JSONObject()
        data.put("expertId", expertId)
        data.put("type", type)
        RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).payExpertInfo(data.toString()).enqueue(
            PayExpertInfoCallback(listener, context).isShow(true, true)
        )
    }
    /**
     * Saves a plan as nested JSON. Scalar fields are copied as given, except id, which is added
     * only when not blank, so whitespace counts as missing here, unlike the TextUtils.isEmpty
     * checks elsewhere. planDataVoList holds one object per exercise, each with its own
     * planTargetVoList. A separate top-level planTargetVoList lists the plan-wide targets.
     */
    fun planApiSave(
        categoryType: String,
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
        workRequire: String,
        listener: OnResultListener<String>
    ) {
        val data = JSONObject()
        data.put("categoryType", categoryType)
        data.put("endDate", endDate)
        data.put("endTime", endTime)
        if (id.isNotBlank()) {
            data.put("id", id)
        }
        data.put("motionId", motionId)
        data.put("name", name)
        val planDataVoList3: ArrayList<JSONObject> = ArrayList<JSONObject>()
        val motionTargetList2: ArrayList<JSONObject> = ArrayList<JSONObject>()
        if (planDataVoList.isNotEmpty()) {
            // For each exercise, duration, entryName and targetId are copied, then its targets are
            // nested inside it. One exercise with two targets gives
            // [{"duration":…,"entryName":…,"targetId":…,"planTargetVoList":[t1,t2]}].
            for (item in planDataVoList) {
                val jsonObject = JSONObject()
                jsonObject.put("duration", item.duration)
                jsonObject.put("entryName", item.entryName)
                jsonObject.put("targetId", item.targetId)

                // targets of this exercise only
                val targetList: ArrayList<JSONObject> = ArrayList<JSONObject>()
                // Nested exercise targets use targetId and no unitType, while the top-level
                // targets below use unitType and no id field.
                for (ml in item.planTargetVoList) {
                    val targetJson = JSONObject()
                    targetJson.put("data", ml.data)
                    targetJson.put("name", ml.name)
                    targetJson.put("targetId", ml.targetId)
                    targetJson.put("unit", ml.unit)
                    targetList.add(targetJson)
                }
                LogUtils.e(HomeRepository.TAG, targetList.toString())
                val planTargetVoList1 = JSONArray(targetList)
                jsonObject.put("planTargetVoList", planTargetVoList1)
                planDataVoList3.add(jsonObject)
            }
            LogUtils.e(HomeRepository.TAG, planDataVoList3.toString())
        }
        // This shadows the planDataVoList parameter with the JSONArray; the input list is not used
        // after this point.
        val planDataVoList = JSONArray(planDataVoList3)
        data.put("planDataVoList", planDataVoList)
        // Plan-wide targets are written from the planTargetVoList parameter. This has to run
        // before the shadowing val on the next lines reuses the name.
        if (planTargetVoList.isNotEmpty()) {
            for (item in planTargetVoList) {
                val jsonObject = JSONObject()
                jsonObject.put("data", item.data)
                jsonObject.put("name", item.name)
                jsonObject.put("unit", item.unit)
                jsonObject.put("unitType", item.unitType)
                motionTargetList2.add(jsonObject)
            }
            LogUtils.e(HomeRepository.TAG, motionTargetList2.toString())
        }
        // From here planTargetVoList refers to the JSONArray, not the input list.
        val planTargetVoList = JSONArray(motionTargetList2)
        data.put("planTargetVoList", planTargetVoList)
        data.put("startDate", startDate)
        data.put("startTime", startTime)
        data.put("type", type)
        data.put("week", week)
        data.put("workRequire", workRequire)
        RetrofitHttp
            .getRetrofit(0).create(ParentApi::class.java).planApiSave(data.toString()).enqueue(
            PlanApiSaveCallback(listener,context).isShow(true,true)
        )
    }

    /**
     * Builds a flat body for one sub-plan record: duration, entryName, id and targetId, plus a
     * target array whose items carry data, id, name and unit. There is no empty check, so an empty
     * list simply sends [] and logs nothing.
     */
    fun saveSubPlanRecord(
        duration: String,
        entryName: String,
        id: String,
        targetId: String,
        planTargetVoList: List<MotionTarget>,
        listener: OnResultListener<String>
    ) {

        val data = JSONObject()
        data.put("duration", duration)
        data.put("entryName", entryName)
        data.put("id", id)
        data.put("targetId", targetId)
        val planTargetVoList2: ArrayList<JSONObject> = ArrayList<JSONObject>()
        for (item in planTargetVoList) {
            val jsonObject = JSONObject()
            jsonObject.put("data", item.data)
            jsonObject.put("id", item.id)
            jsonObject.put("name", item.name)
            jsonObject.put("unit", item.unit)
            planTargetVoList2.add(jsonObject)
        }
        val planTargetVoList = JSONArray(planTargetVoList2)
        data.put("planTargetVoList", planTargetVoList)
        RetrofitHttp
            .getRetrofit(0).create(ParentApi::class.java).saveSubPlanRecord(data.toString()).enqueue(
            SaveSubPlanRecordCallback(listener,context).isShow(true,true)
        )
    }
    /**
     * The annotation only matters to Java callers; Kotlin callers are not forced to catch
     * JSONException.
     */
    @Throws(JSONException::class)
    fun planApiSaveSubPlan(
        duration: String,
        entryName: String,
        id: String,
        planTargetVoList: List<MotionTarget>,
        listener: OnResultListener<String>
    ) {
        val data = JSONObject()
        data.put("duration", duration)
        data.put("entryName", entryName)
        data.put("id", id)
        val planTargetVoList3: ArrayList<JSONObject> = ArrayList<JSONObject>()
        for (item in planTargetVoList) {
            val jsonObject = JSONObject()
            jsonObject.put("data", item.data)
            jsonObject.put("name", item.name)
            // Here each target's targetId comes from item.targetId. planApiSaveRecord fills the
            // same key from item.id.
            jsonObject.put("targetId", item.targetId)
            jsonObject.put("unit", item.unit)
            planTargetVoList3.add(jsonObject)
        }
        val planTargetVoList = JSONArray(planTargetVoList3)
        data.put("planTargetVoList", planTargetVoList)
        RetrofitHttp
            .getRetrofit(0).create(ParentApi::class.java).planApiSaveSubPlan(data.toString()).enqueue(
            PlanApiSaveSubPlanCallback(listener, context).isShow(true, true)
        )
    }
    /**
     * id is sent twice: as a string inside the body, and as an Int call argument through
     * id.toInt(). toInt throws NumberFormatException for anything that is not a decimal integer
     * ("12" works, "" or "12a" throws). That happens after the body is built but before anything
     * is enqueued, so no request is made and the listener is not called.
     */
    fun planApiSaveRecord(
        id: String,
        planTargetVoList: List<MotionTarget>,
        listener: OnResultListener<String>
    ) {
        val data = JSONObject()
        data.put("id", id)
        val planTargetVoList3: ArrayList<JSONObject> = ArrayList<JSONObject>()
        for (item in planTargetVoList) {
            val jsonObject = JSONObject()
            jsonObject.put("data", item.data)
            jsonObject.put("name", item.name)
            // The target's own id is sent under the key "targetId".
            jsonObject.put("targetId", item.id)
            jsonObject.put("unit", item.unit)
            planTargetVoList3.add(jsonObject)
        }
        val planTargetVoList = JSONArray(planTargetVoList3)
        data.put("planTargetVoList", planTargetVoList)
        RetrofitHttp
            .getRetrofit(0).create(ParentApi::class.java).planApiSaveRecord(id.toInt(),data.toString()).enqueue(
            PlanApiSaveRecordCallback(listener, context).isShow(true, true)
        )
    }

    /**
     * Looks up chat details for an expert id; the reply is an ExpertIMBean.
     */
    fun toExpertIM(id: Int, listener: OnResultListener<ExpertIMBean>) {
        RetrofitHttp
            .getRetrofit(0).create(ParentApi::class.java).toExpertIM(id).enqueue(
            ToExpertIMCallback(listener, context).isShow(false, true)
        )
    }

    /**
     * Fetches one activity by id, parsed into a HealthClassBean.
     */
    fun actInfoFindById(id: Int, listener: OnResultListener<HealthClassBean>) {
        RetrofitHttp
            .getRetrofit(0).create(ParentApi::class.java).actInfoFindById(id).enqueue(
            ActInfoFindByIdCallback(listener, context).isShow(false, true)
        )
    }

    /**
     * Fetches one plan by id into the same HealthClassBean type used for activities.
     */
    fun planApiFindById(id: Int, listener: OnResultListener<HealthClassBean>) {
        RetrofitHttp
            .getRetrofit(0).create(ParentApi::class.java).planApiFindById(id).enqueue(
            PlanApiFindByIdCallback(listener,context).isShow(false,true)
        )
    }


    /**
     * Loads the sub-plan of the given plan id as a ChildPlanBean.
     */
    fun planApiGetSubPlan(id: Int, listener: OnResultListener<ChildPlanBean>) {
        RetrofitHttp
            .getRetrofit(0).create(ParentApi::class.java).planApiGetSubPlan(id).enqueue(
            PlanApiGetSubPlanCallback(listener, context).isShow(false, true)
        )
    }
    /**
     * planId and pageNo are forwarded in that order; the detail entries come back as MotionTarget
     * items.
     */
    fun planApiGetPlanDetailed(
        planId: Int,
        pageNo: Int,
        listener: OnResultListener<ArrayList<MotionTarget>>
    ) {
        RetrofitHttp
            .getRetrofit(0).create(ParentApi::class.java).planApiGetPlanDetailed(planId, pageNo).enqueue(
            PlanApiGetPlanDetailedCallback(listener, context).isShow(false, true)
        )
    }

    /**
     * school is passed unchanged to the API; the reply is a list of HealthClassBean.
     */
    fun getSportsList(school: String, listener: OnResultListener<ArrayList<HealthClassBean>>) {
        RetrofitHttp
            .getRetrofit(0).create(ParentApi::class.java).getSportsList(school).enqueue(
            SportsListCallback(listener, context).isShow(false, true)
        )
    }

    /**
     * messageType is passed before pageNo to match the ParentApi signature.
     */
    fun messageApiGetList(messageType: Int, pageNo: Int, listener: OnResultListener<ArrayList<MessageBean>>) {
        RetrofitHttp
            .getRetrofit(0).create(ParentApi::class.java).messageApiGetList(messageType, pageNo).enqueue(
            MessageApiGetListCallback(listener, context).isShow(false, true)
        )
    }

    /**
     * A lookup that uses isShow(true, true), the pair otherwise used by the calls that send a
     * body.
     */
    fun getMotionTargetList(montionId: String, listener: OnResultListener<ArrayList<MotionTarget>>) {
        RetrofitHttp
            .getRetrofit(0).create(ParentApi::class.java).getMotionTargetList(montionId).enqueue(
            GetMotionTargetListCallback(listener, context).isShow(true, true)
        )
    }

    /**
     * The Int id is converted to its decimal string, because the API call takes a String.
     */
    fun getUserDetails(id: Int, listener: OnResultListener<ArrayList<ParentManageBean>>) {
        RetrofitHttp
            .getRetrofit(0).create(ParentApi::class.java).getUserDetails(id.toString()).enqueue(
            UserDetailsCallback(listener, context).isShow(false, true)
        )
    }

    /**
     * Fetches one consult order by id, unlike listConsultPayToParent, which pages through all of
     * them.
     */
    fun listConsultPayToParentById(id: Int, listener: OnResultListener<ExpertOrderListBean>) {
        RetrofitHttp
            .getRetrofit(0).create(ParentApi::class.java).listConsultPayToParentById(id).enqueue(
            ConsultPayToParentByIdCallback(listener, context).isShow(false, true)
        )
    }

    /**
     * Takes no arguments; the callback passes the server's answer to the listener as a String.
     */
    fun checkShowMoney(listener: OnResultListener<String>) {
        RetrofitHttp
            .getRetrofit(0).create(ParentApi::class.java).checkShowMoney().enqueue(
            CheckShowMoneyCallback(listener, context).isShow(false, true)
        )
    }


}
