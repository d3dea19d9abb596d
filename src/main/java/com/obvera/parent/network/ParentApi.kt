/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Retrofit builds an implementation
 * whose methods each return an unexecuted Call<JSONObject>, and nothing is sent until the caller
 * runs execute or enqueue on it. Relative paths resolve against the base URL of the Retrofit
 * instance that creates the implementation, while the full URLs near the end replace that base.
 * Path placeholders take their values by name from @Path arguments, and @Query arguments are
 * appended as URL parameters. @Body strings become the request body through converters on that
 * instance, which also turn each response into a JSONObject.
 */
package com.obvera.parent.network

import org.json.JSONObject

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 家长端api接口定义
 */
interface ParentApi {

    /**
     * The school value fills one path segment and is URL-encoded by Retrofit, so a slash inside it
     * is escaped rather than starting a new segment.
     */
    @GET("main/sport/listMontion/{school}")
    fun getSportsList(@Path("school") school: String): Call<JSONObject>

    /**
     * Mixes a path segment with three query parameters: for status 1, pageNum 2, pageSize 10 and
     * depId 7 the request is main/task/listStudentTask/1?pageNum=2&pageSize=10&depId=7.
     */
    @GET("main/task/listStudentTask/{status}")
    fun getPhysicalEducationList(@Path("status") status: Int, @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("depId") depId: String): Call<JSONObject>

    /**
     * Both ids go into the query string, so taskId 5 and recordId 9 give
     * main/task/getStudentTaskDetail?taskId=5&recordId=9.
     */
    @GET("main/task/getStudentTaskDetail")
    fun getStudentTaskDetail(@Query("taskId") taskId: Int, @Query("recordId") recordId: Int): Call<JSONObject>

    /**
     * The task payload arrives as an already serialized string, and this declaration neither
     * builds nor checks it.
     */
    @POST("main/task/uploadStudentTask")
    fun uploadStudentTask(@Body jsonParameter: String): Call<JSONObject>

    @GET("school/listBindStudents")
    fun getStudentList(): Call<JSONObject>

    @POST("school/updateDefaultStudent/{studentId}")
    fun setDefaultStudent(@Path("studentId") studentId: String): Call<JSONObject>

    @GET("school/listBindParent/{studentId}")
    fun getFamilyNumberList(@Path("studentId") studentId: String): Call<JSONObject>

    /**
     * A path id names the student, and a string body carries the rest of the request.
     */
    @POST("school/shareBindStudent/{studentId}")
    fun addFamilyNumber(@Path("studentId") studentId: String, @Body jsonParameter: String): Call<JSONObject>

    /**
     * studentId picks the student and id picks the binding record under it, in that order in the
     * URL.
     */
    @PUT("school/updateBindStudent/{studentId}/{id}")
    fun updateFamilyNumber(@Path("studentId") studentId: String, @Path("id") id: String, @Body jsonParameter: String): Call<JSONObject>

    /**
     * Deletion is keyed only by the binding record id, not by the student.
     */
    @DELETE("school/deleteBindStudent/{id}")
    fun deleteFamilyNumber(@Path("id") id: String): Call<JSONObject>

    @GET("school/listClasses/{gradeId}")
    fun getClassList(@Path("gradeId") gradeId: String): Call<JSONObject>

    @POST("school/bindStudent")
    fun bindStudent(@Body jsonParameter: String): Call<JSONObject>

    @POST("school/unBindStudent/{studentId}")
    fun unbindStudent(@Path("studentId") studentId: String): Call<JSONObject>

    /**
     * Paging here is a path segment, so page 3 requests point/pay/listPayWalletRecord/3 rather
     * than sending a pageNo query parameter.
     */
    @GET("point/pay/listPayWalletRecord/{pageNo}")
    fun listPayWalletRecord(@Path("pageNo") pageNo: Int): Call<JSONObject>

    @GET("point/pay/getPayWalletRecord/{sceneType}/{id}")
    fun getPayWalletRecord(@Path("sceneType") sceneType: Int, @Path("id") id: Int): Call<JSONObject>

    @POST("point/pay/recharge")
    fun recharge(@Body jsonParameter: String): Call<JSONObject>

    @POST("information/expert/getList")
    fun expertGetList(@Body data: String): Call<JSONObject>

    /**
     * Segments are filled by name as pageNo, status, type, so pageNo 1, status 0 and type 2 yield
     * information/actInfo/getList/1/0/2.
     */
    @GET("information/actInfo/getList/{pageNo}/{status}/{type}")
    fun actInfoGetList(@Path("pageNo") pageNo: Int, @Path("status") status: Int, @Path("type") type: Int): Call<JSONObject>

    @GET("information/actInfo/findById/{id}")
    fun actInfoFindById(@Path("id") id: Int): Call<JSONObject>

    @POST("information/actInfo/updateActInfo")
    fun updateActInfo(@Body jsonParameter: String): Call<JSONObject>

    @POST("information/actInfo/addSRecord/{actId}")
    fun addSRecord(@Path("actId") actId: String): Call<JSONObject>

    @GET("information/actInfo/findActInfoRecord")
    fun findActInfoRecord(): Call<JSONObject>

    @GET("information/actInfo/payActInfo/{type}/{actId}")
    fun payActInfo(@Path("type") type: Int, @Path("actId") actId: Int): Call<JSONObject>

    @GET("main/sport/listMotionTarget/{montionId}")
    fun getMotionTargetList(@Path("montionId") montionId: String): Call<JSONObject>

    @GET("login/getUserAmount")
    fun getUserAmount(): Call<JSONObject>

    /**
     * A Retrofit Call can be executed only once, so a caller that checks a payment repeatedly
     * needs a new Call or a clone for each attempt.
     */
    @GET("point/pay/checkPayment/{payId}")
    fun checkPayment(@Path("payId") payId: Int): Call<JSONObject>

    @GET("information/messageApi/getList/{messageType}/{pageNo}")
    fun messageApiGetList(@Path("messageType") messageType: Int, @Path("pageNo") pageNo: Int): Call<JSONObject>

    /**
     * Arguments bind by name, not by position, so id (listed first) fills the last segment: id 12
     * with type 3 gives information/messageApi/saveMsgRead/3/12.
     */
    @PUT("information/messageApi/saveMsgRead/{type}/{id}")
    fun messageApiSaveMsgRead(@Path("id") id: Int, @Path("type") type: Int):Call<JSONObject>

    @POST("information/expert/payExpertInfo")
    fun payExpertInfo(@Body jsonParameter: String): Call<JSONObject>

    @POST("information/expert/toExpertIM/{expertId}")
    fun toExpertIM(@Path("expertId") expertId: Int): Call<JSONObject>

    /**
     * For im ab and minute 15 the path ends in addConsultPayTime/ab/15, and the string im is
     * escaped like any other path value.
     */
    @PUT("information/expert/addConsultPayTime/{im}/{minute}")
    fun addConsultPayTime(@Path("im") im: String, @Path("minute") minute: Int) : Call<JSONObject>

    @PUT("information/expert/endConsultPay/{im}")
    fun endConsultPay(@Path("im") im: String) : Call<JSONObject>

    @DELETE("information/expert/deleteConsultPay/{recordId}")
    fun deleteConsultPay(@Path("recordId") recordId: Int) : Call<JSONObject>

    @GET("information/expert/listConsultPayToParent/{pageNo}")
    fun listConsultPayToParent(@Path("pageNo") pageNo: Int) : Call<JSONObject>

    @GET("information/expert/listConsultPayToParentById/{id}")
    fun listConsultPayToParentById(@Path("id") id: Int) : Call<JSONObject>

    /**
     * This route shares the getList prefix with getHealthTypeMoreList but carries only the page
     * segment.
     */
    @GET("information/hVideo/getList/{pageNo}")
    fun getHealthClassList(@Path("pageNo") pageNo: Int): Call<JSONObject>

    @GET("information/hVideo/getHealthyList")
    fun getHealthTypeList(): Call<JSONObject>

    /**
     * categoryId is appended after the page, so page 2 of category c1 is
     * information/hVideo/getList/2/c1.
     */
    @GET("information/hVideo/getList/{pageNo}/{categoryId}")
    fun getHealthTypeMoreList(@Path("pageNo") pageNo: Int, @Path("categoryId") categoryId: String): Call<JSONObject>

    @GET("information/taskInfo/findById/{id}")
    fun taskInfoFindById(@Path("id") id: Int): Call<JSONObject>

    @GET("information/testProject/getList/{pageNo}/{status}")
    fun testProjectGetList(@Path("pageNo") pageNo: Int, @Path("status") status: Int): Call<JSONObject>

    @GET("information/taskInfo/getList/{pageNo}/{status}")
    fun getTaskManageList(@Path("pageNo") pageNo: Int, @Path("status") status: Int): Call<JSONObject>

    @GET("information/taskInfo/getUserDetails/{taskId}")
    fun getUserDetails(@Path("taskId") taskId: String): Call<JSONObject>

    @POST("information/taskInfo/updateTaskInfo")
    fun updateTaskInfo(@Body jsonParameter: String): Call<JSONObject>

    @GET("device/listBindDevice/{type}/{id}")
    fun listBindDevice(@Path("type") type: Int, @Path("id") id: Int) : Call<JSONObject>

    @DELETE("device/deleteBindFace/{cardId}")
    fun deleteBindFace(@Path("cardId") cardId: Int) : Call<JSONObject>

    /**
     * The body is declared before the path values, and that signature order has no effect on the
     * URL, which is built from the names.
     */
    @PUT("device/updateBindFace/{type}/{id}")
    fun updateBindFace(@Body jsonParameter: String, @Path("type") type: Int, @Path("id") id: Int) : Call<JSONObject>

    @PUT("device/updateUnBindCard/{cardId}")
    fun updateUnBindCard(@Path("cardId") cardId: Int) : Call<JSONObject>

    @PUT("device/updateUnBindDevice/{deviceId}")
    fun updateUnBindDevice(@Path("deviceId") deviceId: Int) : Call<JSONObject>

    @GET("device/listBindCard/{type}/{id}")
    fun listBindCard(@Path("type") type: Int, @Path("id") id: Int) : Call<JSONObject>

    @PUT("device/updateBindDevice/{type}/{id}")
    fun updateBindDevice(@Body jsonParameter: String?, @Path("type") type: Int, @Path("id") id:Int) : Call<JSONObject>

    @PUT("device/updateBindCard/{type}/{id}")
    fun updateBindCard(@Body jsonParameter: String?, @Path("type") type: Int, @Path("id") id:Int) : Call<JSONObject>

    @GET("information/planApi/getList/{pageNo}/{status}")
    fun planApiGetList(@Path("pageNo") pageNo: Int, @Path("status") status: Int) : Call<JSONObject>

    @GET("information/planApi/findById/{id}")
    fun planApiFindById(@Path("id") id: Int) : Call<JSONObject>

    @GET("information/planApi/getTemplateList/{pageNo}")
    fun planApiGetTemplateList(@Path("pageNo") pageNo: Int) : Call<JSONObject>

    /**
     * planId comes before pageNo in the path, so plan 4, page 1 is
     * information/planApi/getPlanDetailed/4/1.
     */
    @GET("information/planApi/getPlanDetailed/{planId}/{pageNo}")
    fun planApiGetPlanDetailed(@Path("planId") planId: Int,@Path("pageNo") pageNo: Int) : Call<JSONObject>

    @GET("information/planApi/getSubPlan/{id}")
    fun planApiGetSubPlan(@Path("id") id: Int) : Call<JSONObject>

    @POST("information/planApi/saveSubPlan")
    fun planApiSaveSubPlan(@Body jsonParameter: String): Call<JSONObject>

    @POST("information/planApi/saveSubPlanRecord")
    fun saveSubPlanRecord(@Body jsonParameter: String): Call<JSONObject>

    /**
     * Posts to a path keyed by id and also sends a string body.
     */
    @POST("information/planApi/saveRecord/{id}")
    fun planApiSaveRecord(@Path("id") id: Int, @Body jsonParameter: String): Call<JSONObject>

    @POST("information/planApi/save")
    fun planApiSave(@Body jsonParameter: String): Call<JSONObject>

    @DELETE("information/planApi/deletePlanData/{id}")
    fun deletePlanData(@Path("id") id: String): Call<JSONObject>

    @DELETE("information/planApi/deletePlan/{taskId}")
    fun deletePlan(@Path("taskId") taskId: String): Call<JSONObject>

    /**
     * A full URL on an external host replaces the base URL for this call only, and the token
     * travels as the access_token query parameter.
     */
    @POST("https://aip.baidubce.com/rest/2.0/face/v3/faceset/user/add")
    fun baiduFaceAdd(@Body data: String, @Query("access_token") access_token: String): Call<JSONObject>

    /**
     * Uses the same external host and token parameter as baiduFaceAdd, and only the path differs.
     */
    @POST("https://aip.baidubce.com/rest/2.0/face/v3/faceset/face/delete")
    fun baiduFacedelete(@Body data: String, @Query("access_token") access_token: String): Call<JSONObject>

    /**
     * Every query parameter is fixed inside the URL string, so the method takes no arguments.
     * Under the OAuth 2.0 client_credentials grant, the response carries the token in an
     * access_token field, which the two face calls expect.
     */
    @GET("https://aip.baidubce.com/oauth/2.0/token?grant_type=client_credentials&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET")
    fun getBaiduFaceToken():  Call<JSONObject>

    /**
     * schoolName is URL-encoded before it is appended, so spaces and non-ASCII names are escaped
     * rather than sent raw.
     */
    @GET("school/searchSchool")
    fun searchSchoolList(@Query("schoolName") schoolName: String): Call<JSONObject>

    @GET("information/storeApi/getList/{pageNo}")
    fun storeApiGetList(@Path("pageNo") pageNo: Int): Call<JSONObject>

    @POST("information/storeApi/saveEmpower")
    fun saveEmpower(@Body jsonParameter: String): Call<JSONObject>

    /**
     * Paging is again a path segment: page 2 requests information/storeApi/getStoreEmpowerList/2.
     */
    @GET("information/storeApi/getStoreEmpowerList/{pageNo}")
    fun getStoreEmpowerList(@Path("pageNo") pageNo: Int): Call<JSONObject>

    @POST("information/storeApi/updateEmpower")
    fun updateEmpower(@Body jsonParameter: String): Call<JSONObject>

    /**
     * storeId is a string path segment, escaped by Retrofit like any path value that is not marked
     * as encoded.
     */
    @DELETE("information/storeApi/deleteEmpower/{storeId}")
    fun deleteEmpower(@Path("storeId") storeId: String): Call<JSONObject>

    @GET("school/new/checkShowMoney")
    fun checkShowMoney():Call<JSONObject>
}
