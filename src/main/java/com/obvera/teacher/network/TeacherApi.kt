/*
 * Declares the teacher app's Retrofit endpoints. Every method returns an unexecuted
 * Call<JSONObject>, so nothing is sent until the caller executes or enqueues it. The Retrofit
 * instance's converters must therefore be able to build a JSONObject from each response, and to
 * turn a String into a request body. Ids and statuses are filled into path segments. Paging and
 * filters travel as query parameters. Create, update and upload calls send JSON that the caller
 * has already serialized to a String.
 */
package com.obvera.teacher.network

import org.json.JSONObject

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface TeacherApi {
    /**
     * 获取班级学生列表
     */
    @GET("school/listTeacherStudents/{schoolId}/{classId}")
    fun getClassStudentList(@Path("schoolId") schoolId: String, @Path("classId") classId: String): Call<JSONObject>

    /**
     * 获取学校中的分页学生
     */
    @GET("school/pageStudents")
    fun getMyPageStudents(@QueryMap params: Map<String, String>): Call<JSONObject>

    /**
     * 获取当前教师下的班级列表
     */
    @GET("school/listTeacherClass")
    fun getMyClassList(): Call<JSONObject>

    /**
     * 根据年级id获取班级列表
     */
    @GET("school/listClasses/{gradeId}")
    fun getMyClassByGrade(@Path("gradeId") gradeId: String): Call<JSONObject>

    /**
     * 根据学校id获取年级信息
     */
    @GET("school/listGradesAll/{schoolId}")
    fun getMyGradesBySchool(@Path("schoolId") schoolId: String): Call<JSONObject>

    /**
     * 获取我的积分
     */
    @GET("point/shop/getMyPoint")
    fun shopGetMyPoint(): Call<JSONObject>

    /**
     * 获取我的学校
     */
    @GET("login/listMyUseSchool")
    fun listMyUseSchool(): Call<JSONObject>

    /**
     * 获取项目数据
     */
    @GET("main/sport/listMontion/{school}")
    fun getSportsList(@Path("school") school: String): Call<JSONObject>

    /**
     * 获取老师体育课任务列表
     */
    @GET("main/task/listTeacherTask/{status}")
    fun getPhysicalEducationList(@Path("status") status: Int, @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("depId") depId: Int): Call<JSONObject>

    /**
     * 获取老师考试列表
     */
    @GET("main/task/listTeacherExam/{status}")
    fun getPhysicalExamList(@Path("status") status: Int, @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("depId") depId: Int): Call<JSONObject>

    /**
     * 获取体育课任务或考试 项目分类
     */
    @GET("main/task/queryListBySchoolId/{schoolId}")
    fun getStandardList(@Path("schoolId") schoolId: String): Call<JSONObject>

    /**
     * 获取项目轮次
     */
    @GET("main/task/queryMotionRound/{motionId}")
    fun getMotionRoundList(@Path("motionId")motionId: Int): Call<JSONObject>

    /**
     * 项目标准
     */
    @GET("main/sport/listMotionTarget/{montionId}")
    fun getMotionTargetList(@Path("montionId") montionId: String): Call<JSONObject>

    /**
     * 获取考试数据
     */
    @GET("main/task/queryMatchInfo/{examId}")
    fun getMyMatchStudents(@Path("examId")examId: String): Call<JSONObject>

    /**
     * 上传考试数据
     */
    @POST("main/task/uploadStudentExam")
    fun enterExamData(@Body jsonParameter: String): Call<JSONObject>

    /**
     * 结束考试
     */
    @PUT("main/task/endSportExam/{id}")
    fun endSportExam(@Path("id") id: String): Call<JSONObject>

    /**
     * 修改任务
     */
    @POST("main/task/saveSportTask")
    fun modifyPhysicalEducation(@Body jsonParameter: String): Call<JSONObject>

    /**
     * 新建或更新考试
     */
    @POST("main/task/saveSportExam")
    fun modifyPhysicalExam(@Body jsonParameter: String): Call<JSONObject>

    /**
     * 删除考试
     */
    @DELETE("main/task/deleteSportExam/{id}")
    fun deleteExam(@Path("id") id: String): Call<JSONObject>

    /**
     * 作业删除
     */
    @DELETE("main/task/deleteSportTask/{id}")
    fun deleteJob(@Path("id") id: String): Call<JSONObject>

    /**
     * 作业发布
     */
    @POST("main/task/releaseSportTast/{id}/{status}")
    fun releaseJob(@Path("id") id: String, @Path("status") status: String): Call<JSONObject>

    /**
     * 批量上传学生体测记录
     */
    @POST("terminal/record/batchFull")
    fun uploadExamRecord(@Body jsonParameter: String): Call<JSONObject>

    /**
     * 获取考试学生
     */
    @GET("terminal/exam/getExamStudent")
    fun getExamStudent(@QueryMap params: Map<String, String>): Call<JSONObject>

    /**
     * 切换设为管理老师
     */
    @POST("login/setManagerTeacher/{teacherId}")
    fun setManagerTeacher(@Path("teacherId")teacherId: String): Call<JSONObject>

    /**
     * 切换我常用的学校
     */
    @PUT("login/changeMyUseSchool/{teacherId}")
    fun changeMyUseSchool(@Path("teacherId")teacherId: String): Call<JSONObject>

    /**
     * 根据设备类别和id去查询绑定设备
     */
    @GET("device/listBindDevice/{type}/{id}")
    fun listBindDevice(@Path("type")type: Int, @Path("id")id: Int): Call<JSONObject>

    /**
     * 应用中心 - 心理测试列表
     */
    @GET("information/testProject/getList/{pageNo}/{status}")
    fun getPsychologicalTestList(@Path("pageNo") pageNo: Int, @Path("status") status: Int): Call<JSONObject>

    /**
     * 心理测试 - 根据用户类型获取试卷列表
     */
    @GET("information/testProject/getPaperList/{userType}")
    fun getTestPaperList(@Path("userType") userType: String): Call<JSONObject>

    /**
     * 心理测试 - 删除心理测试
     */
    @DELETE("information/testProject/deleteTask/{id}")
    fun deletePsychologicalTest(@Path("id") id: String): Call<JSONObject>

    /**
     * 心理测试 - 根据字典类型获取测试类型列表
     */
    @GET("system/dict/findByType/{type}")
    fun getTestTypeList(@Path("type") type: String): Call<JSONObject>

    /**
     * 心理测试 - 心理测试发布
     */
    @POST("information/testProject/releaseTask/{id}/{status}")
    fun releasePsychologicalTest(@Path("id") id: String, @Path("status") status: String): Call<JSONObject>

    /**
     * 心理测试 - 修改心理测试 或 创建心理测试
     */
    @POST("information/testProject/saveClass")
    fun modifyPsychologicalTest(@Body jsonParameter: String): Call<JSONObject>

    /**
     * 健康视频 获取健康视频分类
     */
    @GET("information/hVideo/getHealthyList")
    fun getHealthTypeList(): Call<JSONObject>

    /**
     * 健康视频 获取视频类型对应的视频列表
     */
    @GET("information/hVideo/getList/{pageNo}/{categoryId}")
    fun getHealthTypeMoreList(@Path("pageNo") pageNo: Int, @Path("categoryId") categoryId: String): Call<JSONObject>

    /**
     * 健康视频 获取视频列表
     */
    @GET("information/hVideo/getList/{pageNo}")
    fun getHealthClassList(@Path("pageNo") pageNo: Int): Call<JSONObject>

    /**
     * 获取知识列表
     */
    @GET("information/taskInfo/getList/{pageNo}/{status}")
    fun getTaskManageList(@Path("pageNo") pageNo: Int, @Path("status")status: Int): Call<JSONObject>

    /**
     * 知识删除
     */
    @DELETE("information/taskInfo/deleteTask/{taskId}")
    fun deleteTask(@Path("taskId")taskId: String): Call<JSONObject>

    /**
     * 新建知识
     */
    @POST("information/taskInfo/save")
    fun modifyTask(@Body jsonParameter: String): Call<JSONObject>

    /**
     * 知识发布
     */
    @POST("information/taskInfo/releaseTask/{taskId}/{status}")
    fun releaseTask(@Path("taskId")taskId: String, @Path("status")status: String): Call<JSONObject>

    /**
     * 获取老师任务完成情况
     */
    @GET("main/static/getSportTaskSituat/{type}/{id}")
    fun getSportTaskSituat(@Path("type")type: String, @Path("id")id: String): Call<JSONObject>

    /**
     * 获取学生信息
     */
    @GET("school/getStudents/{studentId}")
    fun schoolGetStudents(@Path("studentId")studentId: String): Call<JSONObject>

}
