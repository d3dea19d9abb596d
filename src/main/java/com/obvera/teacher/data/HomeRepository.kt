/*
 * Wraps the TeacherApi endpoints used by the teacher home screens. Each public method builds a
 * TeacherApi proxy from RetrofitHttp.getRetrofit(0), creates one call from its arguments, and
 * enqueues it with its own callback class. That callback wraps the caller's OnResultListener and
 * the stored Context. Results therefore arrive asynchronously through the listener, and every
 * method returns Unit right after enqueueing. Create and update calls turn their value objects
 * into a JSON string with Gson first, while the other calls pass ids, status values, page numbers
 * or maps straight through.
 */
package com.obvera.teacher.data

import android.content.Context

import com.obvera.commonui.network.bean.MotionTargetBean
import com.obvera.commonui.network.bean.StudentRecordBean
import com.obvera.commonui.network.bean.StudentRt
import com.obvera.commonui.network.bean.User
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.network.RetrofitHttp
import com.obvera.commonutils.utils.SpUtils
import com.obvera.teacher.network.TeacherApi
import com.obvera.teacher.network.bean.DeviceBean
import com.obvera.teacher.network.bean.ExamData
import com.obvera.teacher.network.bean.ExamVo
import com.obvera.teacher.network.bean.GradeBean
import com.obvera.teacher.network.bean.HealthClassBean
import com.obvera.teacher.network.bean.HealthTypeBean
import com.obvera.teacher.network.bean.HealthTypeMoreResult
import com.obvera.teacher.network.bean.PhysicalEducationResult
import com.obvera.teacher.network.bean.PhysicalExamResult
import com.obvera.teacher.network.bean.PhysicalFitnessBean
import com.obvera.teacher.network.bean.PsychologicalBean
import com.obvera.teacher.network.bean.SchoolBean
import com.obvera.teacher.network.bean.SportStaticListBean
import com.obvera.teacher.network.bean.SportTaskVo
import com.obvera.teacher.network.bean.StandardBean
import com.obvera.teacher.network.bean.StudentBean
import com.obvera.teacher.network.bean.StudentPageBean
import com.obvera.teacher.network.bean.StudentVo
import com.obvera.teacher.network.bean.TaskManageBean
import com.obvera.teacher.network.bean.TaskVo
import com.obvera.teacher.network.bean.TestPaperBean
import com.obvera.teacher.network.bean.TestProjectVo
import com.obvera.teacher.network.bean.TestTypeBean
import com.google.gson.Gson

/**
 * The only field is the Context, which is handed to every callback. Nothing is kept per request,
 * so one instance can have many calls in flight at once.
 */
class HomeRepository(private val context: Context) {
    /**
     *  获取 健康班级 列表
     */
    fun getHealthClassList(pageNo: Int,listener: OnResultListener<ArrayList<HealthClassBean>>) {
        // A new TeacherApi proxy is built on every call. pageNo is forwarded unchanged, so the
        // caller decides which number is the first page.
        val call =
            RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java).getHealthClassList(pageNo)
        // The isShow flag pairs follow a fixed split. This method, getHealthTypeList and
        // getStandardList pass (false,false). The other reads pass (false,true), except
        // getMotionTargetList. Every create, update, delete, release, upload and end call passes
        // (true,true).
        call.enqueue(GetHealthClassListCallback(listener, context).isShow(false,false))
    }

    /**
     *  获取 健康项下拉列表
     */
    fun getHealthTypeList(listener: OnResultListener<ArrayList<HealthTypeBean>>) {
        val call =
            RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java).getHealthTypeList()
        // Takes no arguments, so each call requests the same dropdown.
        call.enqueue(GetHealthTypeListCallback(listener, context).isShow(false,false))
    }

    /**
     *  分页获取 某健康分类下的列表
     */
    fun getHealthTypeMoreList(pageNo: Int,categoryId: String, listener: OnResultListener<HealthTypeMoreResult>) {
        val call =
            RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java).getHealthTypeMoreList(pageNo,categoryId)
        // Unlike the two calls above, the listener gets a HealthTypeMoreResult object rather than
        // an ArrayList. categoryId is forwarded without checks.
        call.enqueue(GetHealthTypeMoreListCallback(listener, context).isShow(false,true))
    }

    /**
     * 获取 体测计划
     */
    fun getPhysicalEducationList(
        status: Int,
        pageNum: Int,
        listener: OnResultListener<PhysicalEducationResult>
    ) {
        // Reads the stored department id. If the lookup yields null, the elvis default "0" is used
        // instead.
        val enterNo = SpUtils.getStringNotSp("current_depId") ?:"0"
        // toInt() runs before the request is built, so a non-numeric stored value throws
        // NumberFormatException here and the listener is never called. Example: stored "12" with
        // status 1 and pageNum 2 sends (1, 2, 10, 12). The page size is always 10.
        val call = RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java)
            .getPhysicalEducationList(status, pageNum, 10,enterNo.toInt())
        call.enqueue(GetPhysicalEducationListCallback(listener, context).isShow(false,true))
    }

    /**
     * 获取 体质健康卡 列表
     */
    fun getSportsList(
        school: String,
        listener: OnResultListener<ArrayList<PhysicalFitnessBean>>
    ) {
        val call = RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java)
            .getSportsList(school)
        // school is the only argument; the result is a plain ArrayList with no paging wrapper.
        call.enqueue(GetSportsListCallback(listener, context).isShow(false,true))
    }

    /**
     * 新增、修改 体测计划
     */
    fun modifyPhysicalEducation(sportTaskVo: SportTaskVo, listener: OnResultListener<String>) {
        // The API method receives the JSON string, not the object. A new Gson instance is made per
        // call, and by default Gson leaves out null properties, so fields not set on the
        // SportTaskVo are missing from the JSON rather than sent as null.
        val call = RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java)
            .modifyPhysicalEducation(Gson().toJson(sportTaskVo))
        call.enqueue(ModifyPhysicalEducationCallback(listener,context).isShow(true,true))
    }

    /**
     * 删除 体测 任务
     */
    fun deleteJob(id: String, listener: OnResultListener<String>) {
        // The id is not checked here, so a wrong id shows up only through what the callback
        // delivers.
        val call = RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java)
            .deleteJob(id)
        call.enqueue(DeleteJobCallback(listener,context).isShow(true,true))
    }

    /**
     * 发布 体测 任务
     */
    fun releaseJob(id: String, status: String, listener: OnResultListener<String>) {
        // status is a String here, while the list queries take status as an Int.
        val call = RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java)
            .releaseJob(id, status)
        call.enqueue(ReleaseJobCallback(listener,context).isShow(true,true))
    }

    /**
     * 获取 体质健康考试 列表
     */
    fun getPhysicalExamList(
        status: Int,
        pageNum: Int,
        listener: OnResultListener<PhysicalExamResult>
    ) {
        // Same department lookup and fixed page size of 10 as getPhysicalEducationList, so the
        // same numeric-value precondition applies.
        val enterNo = SpUtils.getStringNotSp("current_depId") ?:"0"
        val call = RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java)
            .getPhysicalExamList(status, pageNum, 10,enterNo.toInt())
        call.enqueue(GetPhysicalExamListCallback(listener, context).isShow(false,true))
    }

    /**
     * 新增、修改 体质健康考试
     */
    fun modifyPhysicalExam(examVo: ExamVo, listener: OnResultListener<String>) {
        // ExamVo is serialized the same way as SportTaskVo above.
        val call = RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java)
            .modifyPhysicalExam(Gson().toJson(examVo))
        call.enqueue(ModifyPhysicalExamCallback(listener,context).isShow(true,true))
    }

    /**
     * 删除 体质健康考试 任务
     */
    fun deleteExam(id: String, listener: OnResultListener<String>) {
        // Calls the delete endpoint. endSportExam below takes the same kind of String id but calls
        // a different endpoint.
        val call = RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java)
            .deleteExam(id)
        call.enqueue(DeleteExamCallback(listener,context).isShow(true,true))
    }

    /**
     *  获取 运动项目的目标列表
     */
    fun getMotionTargetList(montionId: String, listener: OnResultListener<ArrayList<MotionTargetBean>>) {
        val call =
            RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java).getMotionTargetList(montionId)
        // Although this call only fetches a list, it passes (true,true), the pair the other reads
        // do not use.
        call.enqueue(GetMotionTargetListCallback(listener,context).isShow(true,true))
    }

    /**
     * 录入考试数据
     */
    fun enterExamData(examData: ExamData, listener: OnResultListener<String>) {
        // Sends ExamData as a JSON string. uploadExamRecord below takes a different body type,
        // StudentRecordBean, through a separate endpoint.
        val call = RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java)
            .enterExamData(Gson().toJson(examData))
        call.enqueue(EnterExamDataCallback(listener, context).isShow(true, true))
    }

    /**
     * 上传体质健康数据
     */
    fun uploadExamRecord(studentRecordBean: StudentRecordBean, listener: OnResultListener<String>) {
        val call = RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java)
            .uploadExamRecord(Gson().toJson(studentRecordBean))
        // Same Gson-then-enqueue pattern as the other writes, with its own callback class.
        call.enqueue(UploadExamRecordCallback(listener,context).isShow(true,true))
    }

    /**
     * 获取任务通知列表
     */
    fun getTaskManageList(pageNo: Int, status: Int, listener: OnResultListener<ArrayList<TaskManageBean>>) {
        // Argument order here is (pageNo, status), the reverse of getPhysicalEducationList. No
        // page size or department id is sent.
        val call = RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java)
            .getTaskManageList(pageNo, status)
        call.enqueue(GetTaskManageListCallback(listener,context).isShow(false,true))
    }

    /**
     * 删除任务
     */
    fun deleteTask(taskId: String, listener: OnResultListener<String>) {
        val call = RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java)
            .deleteTask(taskId)
        // taskId goes out without checks.
        call.enqueue(DeleteTaskCallback(listener,context).isShow(true,true))
    }

    /**
     * 发布任务
     */
    fun releaseTask(taskId: String, status: String, listener: OnResultListener<String>) {
        // status is a String, matching releaseJob and releasePsychologicalTest.
        val call = RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java)
            .releaseTask(taskId, status)
        call.enqueue(ReleaseTaskCallback(listener,context).isShow(true,true))
    }

    /**
     * 新增、修改 任务
     */
    fun modifyTask(taskVo: TaskVo, listener: OnResultListener<String>) {
        // TaskVo is serialized with a fresh Gson instance before being sent.
        val call = RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java)
            .modifyTask(Gson().toJson(taskVo))
        call.enqueue(ModifyTaskCallback(listener,context).isShow(true,true))
    }

    /**
     * 列表 心理测试
     */
    fun getPsychologicalTestList(pageNo: Int, status: Int, listener: OnResultListener<ArrayList<PsychologicalBean>>) {
        // Uses the same (pageNo, status) order as getTaskManageList and likewise sends no page
        // size.
        val call = RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java)
            .getPsychologicalTestList(pageNo, status)
        call.enqueue(GetPsychologicalTestListCallback(listener,context).isShow(false,true))
    }

    /**
     * 删除 测试任务
     */
    fun deletePsychologicalTest(id: String, listener: OnResultListener<String>) {
        val call = RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java)
            .deletePsychologicalTest(id)
        // Uses its own delete endpoint and callback, separate from deleteJob and deleteTask.
        call.enqueue(DeletePsychologicalTestCallback(listener,context).isShow(true,true))
    }

    /**
     * 发布 测试任务
     */
    fun releasePsychologicalTest(id: String, status: String, listener: OnResultListener<String>) {
        val call = RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java)
            .releasePsychologicalTest(id, status)
        // Takes (id, status), both as Strings, and forwards them in that order.
        call.enqueue(ReleasePsychologicalTestCallback(listener,context).isShow(true,true))
    }

    /**
     * 新增、修改测评任务
     */
    fun modifyPsychologicalTest(testProjectVo: TestProjectVo, listener: OnResultListener<String>) {
        // TestProjectVo is sent as JSON through the same create-or-update pattern as modifyTask.
        val call = RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java)
            .modifyPsychologicalTest(Gson().toJson(testProjectVo))
        call.enqueue(ModifyPsychologicalTestCallback(listener,context).isShow(true,true))
    }

    /**
     * 获取试卷列表
     */
    fun getTestPaperList(userType: String, listener: OnResultListener<ArrayList<TestPaperBean>>) {
        val call = RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java)
            .getTestPaperList(userType)
        // userType is a String forwarded unchanged; the result is an ArrayList of TestPaperBean.
        call.enqueue(TestPaperListCallback(listener,context).isShow(false,true))
    }

    /**
     * 获取 测试类型列表
     */
    fun getTestTypeList(type: String, listener: OnResultListener<ArrayList<TestTypeBean>>) {
        val call = RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java)
            .getTestTypeList(type)
        // type is passed straight through as the only filter.
        call.enqueue(TestTypeListCallback(listener,context).isShow(false,true))
    }

    /**
     * 体质健康 标准下拉列表
     */
    fun getStandardList(schoolId: String, listener: OnResultListener<ArrayList<StandardBean>>) {
        val call = RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java)
            .getStandardList(schoolId)
        // This is the third call with the (false,false) pair.
        call.enqueue(GetStandardListCallback(listener,context).isShow(false,false))
    }

    /**
     * 获取 考试轮次
     */
    fun getMotionRoundList(motionId: Int, listener: OnResultListener<ArrayList<Int>>) {
        // motionId is an Int here, while getMotionTargetList takes its id as a String. The
        // listener gets a list of Int values.
        val call = RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java)
            .getMotionRoundList(motionId)
        call.enqueue(GetMotionRoundListCallback(listener,context).isShow(false,true))
    }

    /**
     * 获取 科目年级
     */
    fun getMyGradesBySchool(schoolId: String, listener: OnResultListener<ArrayList<GradeBean>>) {
        // Both this method and getMyClassByGrade deliver ArrayList<GradeBean>, so one bean type
        // carries both result sets.
        val call = RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java)
            .getMyGradesBySchool(schoolId)
        call.enqueue(GetMyGradesBySchoolCallback(listener,context).isShow(false,true))
    }

    /**
     *  查找我带的学生
     */
    fun getMyMatchStudents(examId: String, listener: OnResultListener<ArrayList<StudentVo>>) {
        // examId is forwarded unchanged; the listener receives StudentVo items.
        val call =
            RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java).getMyMatchStudents(examId)
        call.enqueue(GetMyMatchStudentsCallback(listener,context).isShow(false,true))
    }

    /**
     * 获取 科目班级
     */
    fun getMyClassByGrade(gradeId: String, listener: OnResultListener<ArrayList<GradeBean>>) {
        // gradeId is a String passed unchanged.
        val call = RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java)
            .getMyClassByGrade(gradeId)
        call.enqueue(GetMyClassByGradeCallback(listener,context).isShow(false,true))
    }

    /**
     * 获取 学生相关信息列表
     */
    fun getMyPageStudents(param: HashMap<String, String>, listener: OnResultListener<StudentPageBean>) {
        // The HashMap goes straight to the API method, and no keys are added or checked here, so
        // the caller supplies the whole query.
        val call = RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java)
            .getMyPageStudents(param)
        call.enqueue(GetMyPageStudentsCallback(listener,context).isShow(false,true))
    }

    /**
     * 获取 体测任务完成情况
     */
    fun getSportTaskSituat(
        type: String,
        id: String,
        listener: OnResultListener<ArrayList<SportStaticListBean>>
    ) {
        // type and id are both Strings, forwarded in that order.
        val call = RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java)
            .getSportTaskSituat(type,id)
        call.enqueue(GetSportTaskSituatCallback(listener,context).isShow(false,true))
    }

    /**
     * 获取 班级学生成绩
     */
    fun getExamStudent(param: Map<String, String>, listener: OnResultListener<ArrayList<StudentRt>>) {
        // Accepts any Map, while getMyPageStudents requires a HashMap. Like that method, it adds
        // no keys of its own.
        val call = RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java)
            .getExamStudent(param)
        call.enqueue(GetExamStudentCallback(listener,context).isShow(false,true))
    }

    /**
     *  获取 学生信息
     */
    fun schoolGetStudents(studentId: String, listener: OnResultListener<StudentBean>) {
        // Returns a single StudentBean rather than a list.
        val call =
            RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java).schoolGetStudents(studentId)
        call.enqueue(SchoolGetStudentsCallback(listener,context).isShow(false,true))
    }

    /**
     *  获取绑定设备列表
     */
    fun listBindDevice(type: Int, id: Int, listener: OnResultListener<ArrayList<DeviceBean>>) {
        // Both type and id are Ints, passed in that order.
        val call =
            RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java).listBindDevice(type, id)
        call.enqueue(BindDeviceCallback(listener,context).isShow(false,true))
    }

    /**
     *  查找机构
     */
    fun listMyUseSchool(listener: OnResultListener<ArrayList<SchoolBean>>) {
        // Takes no arguments; the listener gets the SchoolBean list.
        val call = RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java).listMyUseSchool()
        call.enqueue(MyUseSchoolCallback(listener,context).isShow(false,true))
    }

    /**
     *  切换机构
     */
    fun changeMyUseSchool(teacherId: String, listener: OnResultListener<User>) {
        // The only method here whose listener receives a User. Like the writes, it passes
        // (true,true).
        val call =
            RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java).changeMyUseSchool(teacherId)
        call.enqueue(ChangeMyUseSchoolCallback(listener,context).isShow(true,true))
    }

    /**
     *  设置 管理员 老师
     */
    fun setManagerTeacher(teacherId: String, listener: OnResultListener<String>) {
        val call =
            RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java).setManagerTeacher(teacherId)
        // teacherId is forwarded unchanged; the listener gets a String result.
        call.enqueue(SetManagerTeacherCallback(listener,context).isShow(true,true))
    }

    /**
     * 结束 体质健康考试
     */
    fun endSportExam(id: String, listener: OnResultListener<String>) {
        val call = RetrofitHttp.getRetrofit(0).create(TeacherApi::class.java)
            .endSportExam(id)
        // Uses the (true,true) pair, like the other calls that change data.
        call.enqueue(EndSportExamCallback(listener,context).isShow(true,true))
    }

    companion object {
        private const val TAG = "HomeRepository"
    }
}
