/*
 * Declares the Retrofit endpoints this module calls: login and registration, profile and contact
 * changes, school and class binding, wallet payments, advertisements, messages, expert
 * consultation and account cancellation. Each method only describes a request. Retrofit builds it
 * from the annotations, and nothing is sent until the returned Call is executed or enqueued, and
 * each Call can run only once. Relative paths resolve against the Retrofit instance's base URL.
 * Every response is typed as JSONObject and most bodies as String, so that instance needs
 * converters for those types, and callers parse the JSON themselves.
 */
package com.obvera.commonui.network

import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface Api {
    @POST("login/updateUserInfo")
    fun modifyUserInfo(@Body body: String): Call<JSONObject>

    @POST("school/new/saveAppClassInfo")
    fun saveAppClassInfo(@Body body: String): Call<JSONObject>

    @POST("school/new/saveAppTeacher")
    fun saveAppTeacher(@Body body: String): Call<JSONObject>

    @POST("school/new/saveAppSchoolInfo")
    fun saveAppSchoolInfo(@Body body: String): Call<JSONObject>

    @FormUrlEncoded
    @POST("user/feedbackRecord/10001")
    fun userFeedback(@FieldMap map: Map<String, String>): Call<JSONObject>

    @POST("login/updateUserPhone")
    fun modifyPhone(@Body body: String): Call<JSONObject>

    @POST("login/updateUserEmail")
    fun modifyEmail(@Body body: String): Call<JSONObject>

    @POST("login/resetPasswordWithOldPassword")
    fun modifyPassword(@Body body: String): Call<JSONObject>

    @POST("login/getUserInfo")
    fun getUserInfo(): Call<JSONObject>

    @POST("login/bindWxAuth")
    fun bindWxAuth(@Body jsonParameter: String): Call<JSONObject>

    @POST("login/bindQQAuth")
    fun bindQQAuth(@Body jsonParameter: String): Call<JSONObject>

    @POST("login/open/sendSmsCode")
    fun getPhoneCode(@Body body: String): Call<JSONObject>

    /**
     * Each login variant sends the credentials as a String body and appends every map entry as a
     * query parameter on the same request.
     */
    @POST("login/open/loginByPhoneAndCode")
    fun phoneLogin(@Body body: String, @QueryMap map: Map<String, String>): Call<JSONObject>

    @POST("login/open/loginByPassword")
    fun login(@Body body: String, @QueryMap map: Map<String, String>): Call<JSONObject>

    @POST("login/open/loginByWx")
    fun wxLogin(@Body body: String, @QueryMap map: Map<String, String>): Call<JSONObject>

    @POST("login/open/loginByQQ")
    fun qqLogin(@Body body: String, @QueryMap map: Map<String, String>): Call<JSONObject>

    /**
     * Retrofit URL-encodes the code argument before it replaces {code}, and the same applies to
     * the other register and reset endpoints.
     */
    @POST("login/open/registerWithPhone/{code}")
    fun phoneRegister(@Path("code") code: String, @Body body: String, @QueryMap map: Map<String, String>): Call<JSONObject>

    @POST("login/open/loginByEmail")
    fun emailLogin(@Body body: String, @QueryMap map: Map<String, String>): Call<JSONObject>

    @POST("login/open/sendEmailCode")
    fun getEmailCode(@Body body: String): Call<JSONObject>

    @POST("login/open/registerWithEmail/{code}")
    fun emailRegister(@Path("code") code: String, @Body body: String, @QueryMap map: Map<String, String>): Call<JSONObject>

    @POST("login/open/resetPasswordWithPhone/{code}")
    fun phoneResetPassword(@Path("code") code: String, @Body body: String): Call<JSONObject>

    @POST("login/open/resetPasswordWithEmail/{code}")
    fun emailResetPassword(@Path("code") code: String, @Body body: String): Call<JSONObject>

    @GET("school/getTeacherInfo")
    fun getTeacherInfo(): Call<JSONObject>

    @POST("school/updateTeacherInfo")
    fun updateTeacherInfo(@Body body: String): Call<JSONObject>

    @POST("school/bindMyClassTeacher")
    fun bindMyClassTeacher(@Body body: String): Call<JSONObject>

    @POST("school/bindStudent")
    fun bindStudent(@Body body: String): Call<JSONObject>

    /**
     * The argument named id fills {gradeId} here, and {schoolId} in getGradeList.
     */
    @GET("school/listClasses/{gradeId}")
    fun getClassList(@Path("gradeId") id: String): Call<JSONObject>

    @GET("school/listGrades/{schoolId}")
    fun getGradeList(@Path("schoolId") id: String): Call<JSONObject>

    /**
     * All four parameters are non-null Strings, so every query key is always sent, even with an
     * empty value such as schoolName=.
     */
    @GET("school/searchSchool")
    fun searchSchool(@Query("schoolName") name: String,
                     @Query("city") city: String,
                     @Query("county") county: String,
                     @Query("province") province: String): Call<JSONObject>

    @GET("login/getUserAmount")
    fun getUserAmount(): Call<JSONObject>

    @POST("point/pay/withdrawal")
    fun withdrawal(@Body body: String): Call<JSONObject>

    /**
     * The Int page number is written into the path as its decimal text.
     */
    @GET("point/pay/listPayWalletRecord/{pageNo}")
    fun listPayWalletRecord(@Path("pageNo") pageNo: Int): Call<JSONObject>

    @GET("point/pay/getPayWalletRecord/{sceneType}/{id}")
    fun getPayWalletRecord(@Path("sceneType") sceneType: Int,
                           @Path("id") id: Int): Call<JSONObject>

    @POST("point/pay/recharge")
    fun recharge(@Body body: String): Call<JSONObject>

    /**
     * Path values are bound by name, not by argument order. For example, openGetAdvList(1, 2, 3,
     * 10) gives getAdvList/1/2/10/3, because pageSize comes before type in the path.
     */
    @GET("information/open/getAdvList/{pageNo}/{port}/{pageSize}/{type}")
    fun openGetAdvList(@Path("pageNo") pageNo: Int,
                       @Path("port") port: Int,
                       @Path("type") type: Int,
                       @Path("pageSize") pageSize: Int): Call<JSONObject>
    /**
     * Here the argument order matches the path order, and the extra map entries become query
     * parameters.
     */
    @GET("information/api/getList/{pageNo}/{type}/{pageSize}")
    fun getAdvertiseList(@Path("pageNo") pageNo: Int,
                         @Path("type") type: Int,
                         @Path("pageSize") pageSize: Int,
                         @QueryMap query: Map<String, String>): Call<JSONObject>

    @GET("school/open/getQrcode")
    fun getQrcode(@Query("classId") classId: String,
                  @Query("gradeId") gradeId: String,
                  @Query("schoolId") schoolId: String): Call<JSONObject>

    @GET("system/dict/findByType/{type}")
    fun getTestTypeList(@Path("type") type: String): Call<JSONObject>

    @POST("login/switchIdentity/{num}")
    fun identitySelection(@Path("num") num: Int): Call<JSONObject>

    @POST("information/expert/applyExpert")
    fun applyExpert(@Body body: String): Call<JSONObject>

    @GET("information/expert/checkMyApply")
    fun checkMyApply(): Call<JSONObject>

    @GET("information/expert/getDetail/{id}")
    fun getExpertDetail(@Path("id") id: Int): Call<JSONObject>

    /**
     * The im string and the minute count both go into the path. This PUT declares no body.
     */
    @PUT("information/expert/addConsultPayTime/{im}/{minute}")
    fun addConsultPayTime(@Path("im") im: String,
                  @Path("minute") minute: Int): Call<JSONObject>

    @PUT("information/expert/endConsultPay/{im}")
    fun endConsultPay(@Path("im") im: String): Call<JSONObject>

    @GET("information/messageApi/getList/{messageType}/{pageNo}")
    fun messageApiGetList(@Path("messageType") messageType: Int,
                          @Path("pageNo") pageNo: Int): Call<JSONObject>

    /**
     * The arguments come as id then type, but the path puts type first. For example,
     * messageApiSaveMsgRead(5, 2) requests saveMsgRead/2/5.
     */
    @PUT("information/messageApi/saveMsgRead/{type}/{id}")
    fun messageApiSaveMsgRead(@Path("id") id: Int,
                              @Path("type") type: Int): Call<JSONObject>

    @GET("information/expert/checkEffect/{im}")
    fun expertCheckEffect(@Path("im") im: String): Call<JSONObject>

    @DELETE("information/messageApi/deleteMsg/{id}")
    fun deleteMsg(@Path("id") id: Int): Call<JSONObject>

    @GET("system/account/getCancel")
    fun getAccountCancel(): Call<JSONObject>

    @POST("system/account/cancel")
    fun cancelAccount(@Body body: String): Call<JSONObject>

    /**
     * Every map entry is appended to the GET URL as a query parameter.
     */
    @GET("login/verifyByPassword")
    fun verifyAccount(@QueryMap map: Map<String, String>): Call<JSONObject>

    @POST("login/open/checkCode")
    fun checkCode(@Body body: String): Call<JSONObject>

    @POST("school/setStudentHeadUrl")
    fun modifyStudentHeadUrl(@Body body: String): Call<JSONObject>
}
