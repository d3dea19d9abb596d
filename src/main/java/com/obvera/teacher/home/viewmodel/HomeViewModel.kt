/*
 * Screen requests pass through HomeViewModel into the matching HomeRepository call, and each reply
 * comes back through an anonymous OnResultListener that writes one MutableLiveData holder. Those
 * holders are the only state kept here. Each holder is written by exactly one request method. No
 * method calls another, so requests can be issued in any order and can overlap. The callbacks
 * assign LiveData.value, which LiveData allows only on the main thread, so HomeRepository must
 * deliver onSuccess and onError there. Because the constructor takes a HomeRepository, the default
 * ViewModelProvider cannot create this class without a factory or injection that supplies one.
 */
package com.obvera.teacher.home.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obvera.commonui.network.bean.MotionTargetBean
import com.obvera.commonui.network.bean.StudentRecordBean
import com.obvera.commonui.network.bean.StudentRt
import com.obvera.commonui.network.bean.User
import com.obvera.commonutils.network.MyResult
import com.obvera.commonutils.network.OnResultListener
import com.obvera.teacher.data.HomeRepository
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

/**
 * Each request method forwards to HomeRepository with a callback and publishes the outcome into
 * its own LiveData, so a screen observing one result never receives another call's response. A
 * success is wrapped as MyResult(result). A failure is wrapped as MyResult(error = msg), which keeps
 * only the message and drops the Throwable. Nothing is cached here beyond the last value held by
 * each LiveData.
 */
class HomeViewModel(private val repository: HomeRepository) : ViewModel() {

    /**
     * Backing holder for getHealthClassList. The public getter below returns this same object
     * typed as MutableLiveData, so code holding the public property can also assign to it. The
     * same pairing of a private field with a public getter repeats for every holder in this class.
     */
    private val _getHealthClassListResult = MutableLiveData<MyResult<ArrayList<HealthClassBean>>>()
    val getHealthClassListResult : MutableLiveData<MyResult<ArrayList<HealthClassBean>>>
        get() =  _getHealthClassListResult

    /**
     * getHealthTypeList takes no arguments, so calling it again only replaces this value with the
     * newest reply.
     */
    private val _getHealthTypeListResult = MutableLiveData<MyResult<ArrayList<HealthTypeBean>>>()
    val getHealthTypeListResult : MutableLiveData<MyResult<ArrayList<HealthTypeBean>>>
        get() =  _getHealthTypeListResult

    /**
     * Holds one HealthTypeMoreResult object, not a list. A reply for pageNo 2 replaces the reply
     * for pageNo 1 instead of adding to it, so any collecting across pages has to happen in the
     * observer.
     */
    private val _getHealthTypeMoreListResult = MutableLiveData<MyResult<HealthTypeMoreResult>>()
    val getHealthTypeMoreListResult : MutableLiveData<MyResult<HealthTypeMoreResult>>
        get() =  _getHealthTypeMoreListResult

    /**
     * Written only by getPhysicalEducationList. Replies for different status or pageNum values
     * share this one holder.
     */
    private val _getPhysicalEducationListResult = MutableLiveData<MyResult<PhysicalEducationResult>>()
    val getPhysicalEducationListResult : MutableLiveData<MyResult<PhysicalEducationResult>>
        get() =  _getPhysicalEducationListResult

    /**
     * Filled per school string, and a later school's reply replaces the earlier one.
     */
    private val _getSportsListResult = MutableLiveData<MyResult<ArrayList<PhysicalFitnessBean>>>()
    val getSportsListResult : MutableLiveData<MyResult<ArrayList<PhysicalFitnessBean>>>
        get() =  _getSportsListResult

    /**
     * Receives whatever String the repository reports for the edit. Nothing here re-reads the
     * physical education list after an edit.
     */
    private val _modifyPhysicalEducationResult = MutableLiveData<MyResult<String>>()
    val modifyPhysicalEducationResult : MutableLiveData<MyResult<String>>
        get() =  _modifyPhysicalEducationResult

    /**
     * deleteJob and releaseJob write their own holders, separate from deleteTask, releaseTask and
     * the psychological test variants. A screen has to observe the holder that matches the method
     * it called.
     */
    private val _deleteJobResult = MutableLiveData<MyResult<String>>()
    val deleteJobResult : MutableLiveData<MyResult<String>>
        get() =  _deleteJobResult

    private val _releaseJobResult = MutableLiveData<MyResult<String>>()
    val releaseJobResult : MutableLiveData<MyResult<String>>
        get() =  _releaseJobResult

    /**
     * Written only by getPhysicalExamList. As with the other paged holders, each reply replaces
     * the last one.
     */
    private val _getPhysicalExamListResult = MutableLiveData<MyResult<PhysicalExamResult>>()
    val getPhysicalExamListResult : MutableLiveData<MyResult<PhysicalExamResult>>
        get() =  _getPhysicalExamListResult

    /**
     * Edit outcome for modifyPhysicalExam. It is kept apart from deleteExam and endSportExam,
     * which have their own holders.
     */
    private val _modifyPhysicalExamResult = MutableLiveData<MyResult<String>>()
    val modifyPhysicalExamResult : MutableLiveData<MyResult<String>>
        get() =  _modifyPhysicalExamResult


    /**
     * Only deleteExam writes here. endSportExam publishes to its own holder further down.
     */
    private val _deleteExamResult = MutableLiveData<MyResult<String>>()
    val deleteExamResult : MutableLiveData<MyResult<String>>
        get() =  _deleteExamResult

    /**
     * List of MotionTargetBean for the montionId last answered.
     */
    private val _getMotionTargetListResult = MutableLiveData<MyResult<ArrayList<MotionTargetBean>>>()
    val getMotionTargetListResult : MutableLiveData<MyResult<ArrayList<MotionTargetBean>>>
        get() =  _getMotionTargetListResult

    /**
     * enterExamData and uploadExamRecord report to different holders, so observing one does not
     * show the other's outcome.
     */
    private val _enterExamDataResult = MutableLiveData<MyResult<String>>()
    val enterExamDataResult : MutableLiveData<MyResult<String>>
        get() =  _enterExamDataResult

    /**
     * The public property is named uploadExamRecord, the same as the method. Kotlin allows a
     * property and a function to share a name, so observers read the property and callers invoke
     * the function.
     */
    private val _uploadExamRecordResult = MutableLiveData<MyResult<String>>()
    val uploadExamRecord : MutableLiveData<MyResult<String>>
        get() =  _uploadExamRecordResult

    /**
     * Plain ArrayList of tasks with no paging wrapper, unlike the physical education and exam list
     * holders.
     */
    private val _getTaskManageListResult = MutableLiveData<MyResult<ArrayList<TaskManageBean>>>()
    val getTaskManageListResult : MutableLiveData<MyResult<ArrayList<TaskManageBean>>>
        get() =  _getTaskManageListResult

    private val _deleteTaskResult = MutableLiveData<MyResult<String>>()
    val deleteTaskResult : MutableLiveData<MyResult<String>>
        get() =  _deleteTaskResult

    private val _releaseTaskResult = MutableLiveData<MyResult<String>>()
    val releaseTaskResult : MutableLiveData<MyResult<String>>
        get() =  _releaseTaskResult

    private val _modifyTaskResult = MutableLiveData<MyResult<String>>()
    val modifyTaskResult : MutableLiveData<MyResult<String>>
        get() =  _modifyTaskResult

    /**
     * Written only by getPsychologicalTestList.
     */
    private val _getPsychologicalTestListResult = MutableLiveData<MyResult<ArrayList<PsychologicalBean>>>()
    val getPsychologicalTestListResult : MutableLiveData<MyResult<ArrayList<PsychologicalBean>>>
        get() =  _getPsychologicalTestListResult

    private val _deletePsychologicalTestResult = MutableLiveData<MyResult<String>>()
    val deletePsychologicalTestResult : MutableLiveData<MyResult<String>>
        get() =  _deletePsychologicalTestResult

    private val _releasePsychologicalTestResult = MutableLiveData<MyResult<String>>()
    val releasePsychologicalTestResult : MutableLiveData<MyResult<String>>
        get() =  _releasePsychologicalTestResult

    private val _modifyPsychologicalTestResult = MutableLiveData<MyResult<String>>()
    val modifyPsychologicalTestResult : MutableLiveData<MyResult<String>>
        get() =  _modifyPsychologicalTestResult

    /**
     * Outcome of setManagerTeacher as a String.
     */
    private val _setManagerTeacherResult = MutableLiveData<MyResult<String>>()
    val setManagerTeacherResult : MutableLiveData<MyResult<String>>
        get() =  _setManagerTeacherResult

    /**
     * The only holder typed with User. It receives the User that the repository returns after
     * changeMyUseSchool.
     */
    private val _changeMyUseSchoolResult = MutableLiveData<MyResult<User>>()
    val changeMyUseSchoolResult : MutableLiveData<MyResult<User>>
        get() =  _changeMyUseSchoolResult

    private val _getTestPaperListResult = MutableLiveData<MyResult<ArrayList<TestPaperBean>>>()
    val getTestPaperListResult : MutableLiveData<MyResult<ArrayList<TestPaperBean>>>
        get() =  _getTestPaperListResult

    private val _getTestTypeListResult = MutableLiveData<MyResult<ArrayList<TestTypeBean>>>()
    val getTestTypeListResult : MutableLiveData<MyResult<ArrayList<TestTypeBean>>>
        get() =  _getTestTypeListResult

    private val _getStandardListResult = MutableLiveData<MyResult<ArrayList<StandardBean>>>()
    val getStandardListResult : MutableLiveData<MyResult<ArrayList<StandardBean>>>
        get() =  _getStandardListResult

    /**
     * Holds plain Ints rather than bean objects.
     */
    private val _getMotionRoundListResult = MutableLiveData<MyResult<ArrayList<Int>>>()
    val getMotionRoundListResult : MutableLiveData<MyResult<ArrayList<Int>>>
        get() =  _getMotionRoundListResult

    private val _getMyGradesBySchoolResult = MutableLiveData<MyResult<ArrayList<GradeBean>>>()
    val getMyGradesBySchoolResult : MutableLiveData<MyResult<ArrayList<GradeBean>>>
        get() =  _getMyGradesBySchoolResult

    /**
     * Written only by getMyMatchStudents, keyed by whichever examId was answered last.
     */
    private val _getMyMatchStudentsResult = MutableLiveData<MyResult<ArrayList<StudentVo>>>()
    val getMyMatchStudentsResult : MutableLiveData<MyResult<ArrayList<StudentVo>>>
        get() =  _getMyMatchStudentsResult

    /**
     * Uses GradeBean, the same element type as the grades holder, but it is filled only by
     * getMyClassByGrade.
     */
    private val _getMyClassByGradeResult = MutableLiveData<MyResult<ArrayList<GradeBean>>>()
    val getMyClassByGradeResult : MutableLiveData<MyResult<ArrayList<GradeBean>>>
        get() =  _getMyClassByGradeResult

    /**
     * The public property shares its name with the getMyPageStudents method. It is only written by
     * that method, never by the search variant.
     */
    private val _getMyPageStudentsResult = MutableLiveData<MyResult<StudentPageBean>>()
    val getMyPageStudents : MutableLiveData<MyResult<StudentPageBean>>
        get() =  _getMyPageStudentsResult

    /**
     * Filled by getMyPageStudentsBySearch. That method uses the same repository call as
     * getMyPageStudents but writes here.
     */
    private val _getMyPageStudentsBySResult = MutableLiveData<MyResult<StudentPageBean>>()
    val getMyPageStudentsByS : MutableLiveData<MyResult<StudentPageBean>>
        get() =  _getMyPageStudentsBySResult

    private val _getSportTaskSituatResult = MutableLiveData<MyResult<ArrayList<SportStaticListBean>>>()
    val getSportTaskSituatResult : MutableLiveData<MyResult<ArrayList<SportStaticListBean>>>
        get() =  _getSportTaskSituatResult

    /**
     * StudentRt list from getExamStudent.
     */
    private val _getExamStudentResult = MutableLiveData<MyResult<ArrayList<StudentRt>>>()
    val getExamStudentResult : MutableLiveData<MyResult<ArrayList<StudentRt>>>
        get() =  _getExamStudentResult

    /**
     * Holds a single StudentBean, not a list.
     */
    private val _schoolGetStudentsResult = MutableLiveData<MyResult<StudentBean>>()
    val schoolGetStudentsResult : MutableLiveData<MyResult<StudentBean>>
        get() =  _schoolGetStudentsResult

    /**
     * Device list for the last type and id pair that was answered.
     */
    private val _listBindDeviceResult = MutableLiveData<MyResult<ArrayList<DeviceBean>>>()
    val listBindDeviceResult : MutableLiveData<MyResult<ArrayList<DeviceBean>>>
        get() =  _listBindDeviceResult

    /**
     * School list from listMyUseSchool. changeMyUseSchool does not update it.
     */
    private val _listMyUseSchoolResult = MutableLiveData<MyResult<ArrayList<SchoolBean>>>()
    val listMyUseSchoolResult : MutableLiveData<MyResult<ArrayList<SchoolBean>>>
        get() =  _listMyUseSchoolResult

    /**
     * Only endSportExam writes here.
     */
    private val _endSportExamResult = MutableLiveData<MyResult<String>>()
    val endSportExamResult : MutableLiveData<MyResult<String>>
        get() =  _endSportExamResult

    /**
     * 获取学校班级
     */
    fun getHealthClassList(pageNo:Int) {
        // pageNo goes to the repository without a range check, so 0 or a negative value is not
        // caught here.
        repository.getHealthClassList(pageNo,object:OnResultListener<ArrayList<HealthClassBean>>{

            // An empty list counts as a success and is wrapped like any other, so an empty page
            // never arrives as an error.
            override fun onSuccess(result: ArrayList<HealthClassBean>) {
                _getHealthClassListResult.value = MyResult(result)
            }

            // msg is nullable and is passed on as it is, so a failure can carry a null error. The
            // Throwable e is not used.
            override fun onError(msg: String?, e: Throwable?) {
                _getHealthClassListResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * 体测列表
     */
    fun getHealthTypeList() {
        // Has no parameters, so there is nothing to validate. Each call simply issues a new
        // request.
        repository.getHealthTypeList(object:OnResultListener<ArrayList<HealthTypeBean>>{

            override fun onSuccess(result: ArrayList<HealthTypeBean>) {
                _getHealthTypeListResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getHealthTypeListResult.value = MyResult(error = msg)
            }

        })
    }
    /**
     * 体测项目列表
     */
    fun getHealthTypeMoreList(pageNo:Int,categoryId:String) {
        // Argument order is pageNo, then categoryId, and that order is kept into the repository
        // call.
        repository.getHealthTypeMoreList(pageNo,categoryId,object:OnResultListener<HealthTypeMoreResult>{

            override fun onSuccess(result: HealthTypeMoreResult) {
                _getHealthTypeMoreListResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getHealthTypeMoreListResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * 体育任务管理列表
     */
    fun getPhysicalEducationList(status:Int,pageNum:Int) {
        // Takes status first and pageNum second, while getTaskManageList takes pageNo first and
        // status second. Both parameters are Int, so calling getPhysicalEducationList(2, 1) when
        // page 2 of status 1 was meant still compiles.
        repository.getPhysicalEducationList(status,pageNum,object:OnResultListener<PhysicalEducationResult>{

            override fun onSuccess(result: PhysicalEducationResult) {
                _getPhysicalEducationListResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getPhysicalEducationListResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * 查询体育项目列表
     */
    fun getSportsList(school:String) {
        // The school string is passed through unchecked. An empty string reaches the repository as
        // it is.
        repository.getSportsList(school,object:OnResultListener<ArrayList<PhysicalFitnessBean>>{

            override fun onSuccess(result: ArrayList<PhysicalFitnessBean>) {
                _getSportsListResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getSportsListResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * 编辑体育任务
     */
    fun modifyPhysicalEducation(sportTaskVo: SportTaskVo) {
        // Reports only the edit outcome. getPhysicalEducationListResult keeps its old value until
        // getPhysicalEducationList is called again.
        repository.modifyPhysicalEducation(sportTaskVo,object:OnResultListener<String>{

            // The String from the repository is wrapped as is, and its content is not inspected
            // here.
            override fun onSuccess(result: String) {
                _modifyPhysicalEducationResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _modifyPhysicalEducationResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * 删除任务
     */
    fun deleteJob(id:String) {
        // Deleting does not remove the item from any list holder. The owning screen has to request
        // its list again.
        repository.deleteJob(id,object:OnResultListener<String>{

            override fun onSuccess(result: String) {
                _deleteJobResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _deleteJobResult.value = MyResult(error = msg)
            }

        })
    }
    /**
     * 发布任务
     */
    fun releaseJob(id:String,status:String) {
        // id and status are both Strings and are forwarded in that order without checking their
        // values.
        repository.releaseJob(id,status,object:OnResultListener<String>{

            override fun onSuccess(result: String) {
                _releaseJobResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _releaseJobResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * 查询体育考试列表
     */
    fun getPhysicalExamList(status:Int,pageNum:Int) {
        // Overlapping calls race on one holder. If getPhysicalExamList(1, 1) is followed by
        // getPhysicalExamList(1, 2) and the page 1 reply arrives last, the holder ends on page 1.
        // Only the reply is stored, not the arguments that produced it.
        repository.getPhysicalExamList(status,pageNum,object:OnResultListener<PhysicalExamResult>{

            override fun onSuccess(result: PhysicalExamResult) {
                _getPhysicalExamListResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getPhysicalExamListResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * 编辑考试
     */
    fun modifyPhysicalExam(examVo: ExamVo) {
        // examVo is passed straight to the repository. The exam list holder is left untouched.
        repository.modifyPhysicalExam(examVo,object:OnResultListener<String>{

            override fun onSuccess(result: String) {
                _modifyPhysicalExamResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _modifyPhysicalExamResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * 删除考试
     */
    fun deleteExam(id:String) {
        // Uses deleteExam's own holder, so a screen watching deleteJobResult or deleteTaskResult
        // sees nothing from this call.
        repository.deleteExam(id,object:OnResultListener<String>{

            override fun onSuccess(result: String) {
                _deleteExamResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _deleteExamResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * 考试项目目标列表
     */
    fun getMotionTargetList(montionId:String) {
        // The parameter spelling montionId differs from motionId in getMotionRoundList, and the
        // two also differ in type (String here, Int there).
        repository.getMotionTargetList(montionId,object:OnResultListener<ArrayList<MotionTargetBean>>{

            override fun onSuccess(result: ArrayList<MotionTargetBean>) {
                _getMotionTargetListResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getMotionTargetListResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * 录入考试数据
     */
    fun enterExamData(examData: ExamData) {
        // examData is forwarded whole. The outcome goes to enterExamDataResult, never to
        // uploadExamRecord.
        repository.enterExamData(examData,object:OnResultListener<String>{

            override fun onSuccess(result: String) {
                _enterExamDataResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _enterExamDataResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * 上传考试成绩记录
     */
    fun uploadExamRecord(studentRecordBean: StudentRecordBean) {
        // StudentRecordBean comes from the shared commonui bean package, not the teacher package
        // the other request types come from.
        repository.uploadExamRecord(studentRecordBean,object:OnResultListener<String>{

            override fun onSuccess(result: String) {
                _uploadExamRecordResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _uploadExamRecordResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     *  查询任务列表
     *
     */
    fun getTaskManageList(pageNo:Int,status:Int) {
        // Order here is pageNo, then status, which is the reverse of getPhysicalEducationList and
        // getPhysicalExamList.
        repository.getTaskManageList(pageNo,status,object:OnResultListener<ArrayList<TaskManageBean>>{

            override fun onSuccess(result: ArrayList<TaskManageBean>) {
                _getTaskManageListResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getTaskManageListResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * 删除任务
     */
    fun deleteTask(taskId:String) {
        // taskId is forwarded unchanged. The task list holder keeps its old value until it is
        // queried again.
        repository.deleteTask(taskId,object:OnResultListener<String>{

            override fun onSuccess(result: String) {
                _deleteTaskResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _deleteTaskResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * 发布任务
     */
    fun releaseTask(taskId:String,status:String) {
        // Same shape as releaseJob, but the outcome goes to releaseTaskResult, so the two never
        // overwrite each other.
        repository.releaseTask(taskId,status,object:OnResultListener<String>{

            override fun onSuccess(result: String) {
                _releaseTaskResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _releaseTaskResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * 编辑任务
     */
    fun modifyTask(taskVo: TaskVo) {
        // Reports only whether the edit succeeded. getTaskManageListResult is not refreshed here.
        repository.modifyTask(taskVo,object:OnResultListener<String>{

            override fun onSuccess(result: String) {
                _modifyTaskResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _modifyTaskResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * 查询心理测试任务
     */
    fun getPsychologicalTestList(pageNo:Int,status:Int) {
        // Takes pageNo first and status second, like getTaskManageList, and returns a plain list.
        repository.getPsychologicalTestList(pageNo,status,object:OnResultListener<ArrayList<PsychologicalBean>>{

            override fun onSuccess(result: ArrayList<PsychologicalBean>) {
                _getPsychologicalTestListResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getPsychologicalTestListResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * 删除心理任务
     */
    fun deletePsychologicalTest(id:String) {
        // Uses its own holder, separate from deleteJob and deleteTask, even though all three take
        // a single String id.
        repository.deletePsychologicalTest(id,object:OnResultListener<String>{

            override fun onSuccess(result: String) {
                _deletePsychologicalTestResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _deletePsychologicalTestResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * 发布任务
     */
    fun releasePsychologicalTest(id:String,status:String) {
        // id and status go through as Strings in that order, with no check on the allowed status
        // values.
        repository.releasePsychologicalTest(id,status,object:OnResultListener<String>{

            override fun onSuccess(result: String) {
                _releasePsychologicalTestResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _releasePsychologicalTestResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * 编辑任务
     */
    fun modifyPsychologicalTest(testProjectVo: TestProjectVo) {
        // testProjectVo is passed to the repository as it is, and the psychological test list
        // holder is not updated.
        repository.modifyPsychologicalTest(testProjectVo,object:OnResultListener<String>{

            override fun onSuccess(result: String) {
                _modifyPsychologicalTestResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _modifyPsychologicalTestResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * 查询考卷列表
     */
    fun getTestPaperList(userType:String) {
        // userType is a free String passed on unchanged.
        repository.getTestPaperList(userType,object:OnResultListener<ArrayList<TestPaperBean>>{

            override fun onSuccess(result: ArrayList<TestPaperBean>) {
                _getTestPaperListResult.value = MyResult(result)
            }

            // As with every onError here, the previous successful list in this holder is replaced
            // by the failure value, so observers lose the old list.
            override fun onError(msg: String?, e: Throwable?) {
                _getTestPaperListResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * 查询心理测试类型
     */
    fun getTestTypeList(type:String) {
        // type is forwarded unchanged. Replies for different type values share this one holder.
        repository.getTestTypeList(type,object:OnResultListener<ArrayList<TestTypeBean>>{

            override fun onSuccess(result: ArrayList<TestTypeBean>) {
                _getTestTypeListResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getTestTypeListResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * 查询标准列表
     */
    fun getStandardList(schoolId:String) {
        // schoolId is forwarded unchanged.
        repository.getStandardList(schoolId,object:OnResultListener<ArrayList<StandardBean>>{

            // The list is wrapped and published for whichever schoolId was answered last.
            override fun onSuccess(result: ArrayList<StandardBean>) {
                _getStandardListResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getStandardListResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * 考试轮次列表
     */
    fun getMotionRoundList(motionId:Int) {
        // motionId is forwarded unchanged, and the resulting list of Ints is published exactly as
        // received.
        repository.getMotionRoundList(motionId,object:OnResultListener<ArrayList<Int>>{

            override fun onSuccess(result: ArrayList<Int>) {
                _getMotionRoundListResult.value = MyResult(result)
            }

            // On failure the holder changes from the last list of Ints to an error value. It is
            // not left unchanged.
            override fun onError(msg: String?, e: Throwable?) {
                _getMotionRoundListResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * 所属单位内的年级列表
     */
    fun getMyGradesBySchool(schoolId:String) {
        // schoolId is forwarded unchanged. getMyGradesBySchool, getMyMatchStudents and
        // getMyClassByGrade all take only one id but publish to separate fields.
        repository.getMyGradesBySchool(schoolId,object:OnResultListener<ArrayList<GradeBean>>{

            // Grades for one schoolId. A later call with another schoolId replaces this list.
            override fun onSuccess(result: ArrayList<GradeBean>) {
                _getMyGradesBySchoolResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getMyGradesBySchoolResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * 所属单位内匹配年级匹配班级的学生
     */
    fun getMyMatchStudents(examId:String) {
        // examId is the only key sent. Replies for two exams overlap in this one holder, and the
        // last to arrive wins.
        repository.getMyMatchStudents(examId,object:OnResultListener<ArrayList<StudentVo>>{

            override fun onSuccess(result: ArrayList<StudentVo>) {
                _getMyMatchStudentsResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getMyMatchStudentsResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * 所属单位内匹配年级班级
     */
    fun getMyClassByGrade(gradeId:String) {
        // Replies for different gradeId values share this holder, so a quick change of grade can
        // show classes from the earlier grade if that reply arrives last.
        repository.getMyClassByGrade(gradeId,object:OnResultListener<ArrayList<GradeBean>>{

            override fun onSuccess(result: ArrayList<GradeBean>) {
                _getMyClassByGradeResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getMyClassByGradeResult.value = MyResult(error = msg)
            }

        })
    }
    /**
     * 所属单位内分页学生
     */
    fun getMyPageStudents(param: HashMap<String, String>,) {
        // The param map is handed to the repository without any check of its keys or values.
        repository.getMyPageStudents(param,object:OnResultListener<StudentPageBean>{

            override fun onSuccess(result: StudentPageBean) {
                _getMyPageStudentsResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getMyPageStudentsResult.value = MyResult(error = msg)
            }

        })
    }
    /**
     * 所属单位内分页学生（搜索）
     */
    fun getMyPageStudentsBySearch(param: HashMap<String, String>,) {
        // Calls repository.getMyPageStudents, the same request as the plain variant, but writes
        // _getMyPageStudentsBySResult. A search reply therefore never replaces the plain page
        // list, and a plain page reply never replaces the search results.
        repository.getMyPageStudents(param,object:OnResultListener<StudentPageBean>{

            override fun onSuccess(result: StudentPageBean) {
                _getMyPageStudentsBySResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getMyPageStudentsBySResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * 获取体育任务统计情况
     */
    fun getSportTaskSituat(type:String,id:String) {
        // type and id are both Strings and are passed in that order.
        repository.getSportTaskSituat(type,id,object:OnResultListener<ArrayList<SportStaticListBean>>{

            override fun onSuccess(result: ArrayList<SportStaticListBean>) {
                _getSportTaskSituatResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getSportTaskSituatResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * 获取考试匹配目标学生信息
     */
    fun getExamStudent(param: Map<String, String>) {
        // Takes a read-only Map rather than a HashMap, so callers can pass mapOf(...) directly.
        repository.getExamStudent(param,object:OnResultListener<ArrayList<StudentRt>>{

            override fun onSuccess(result: ArrayList<StudentRt>) {
                _getExamStudentResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getExamStudentResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * 获取学生信息
     */
    fun schoolGetStudents(studentId:String) {
        // Publishes one StudentBean. Looking up a second studentId replaces the first result.
        repository.schoolGetStudents(studentId,object:OnResultListener<StudentBean>{

            override fun onSuccess(result: StudentBean) {
                _schoolGetStudentsResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _schoolGetStudentsResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * 已绑定设备列表
     */
    fun listBindDevice(type:Int,id:Int) {
        // type and id are both Int, so swapping them still compiles and sends the wrong pair to
        // the repository.
        repository.listBindDevice(type,id,object:OnResultListener<ArrayList<DeviceBean>>{

            override fun onSuccess(result: ArrayList<DeviceBean>) {
                _listBindDeviceResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _listBindDeviceResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * 可选学校
     */
    fun listMyUseSchool(){
        // Has no parameters. Each call refreshes the school list holder with the newest reply.
        repository.listMyUseSchool(object:OnResultListener<ArrayList<SchoolBean>>{

            override fun onSuccess(result: ArrayList<SchoolBean>) {
                _listMyUseSchoolResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _listMyUseSchoolResult.value = MyResult(error = msg)
            }

        })
    }

    /**
     * 切换所属学校
     */
    fun changeMyUseSchool(teacherId:String){
        // The returned User is only published. Nothing here stores it elsewhere or re-reads
        // listMyUseSchoolResult afterwards.
        repository.changeMyUseSchool(teacherId,object:OnResultListener<User>{

            override fun onSuccess(result: User) {
                _changeMyUseSchoolResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _changeMyUseSchoolResult.value = MyResult(error = msg)
            }

        })
    }

    //设置管理教师
    fun setManagerTeacher(teacherId:String){
        // teacherId is forwarded unchanged, and the reply String is published without being
        // inspected.
        repository.setManagerTeacher(teacherId,object:OnResultListener<String>{

            override fun onSuccess(result: String) {
                _setManagerTeacherResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _setManagerTeacherResult.value = MyResult(error = msg)
            }

        })
    }
    /**
     * 结束体育考试
     */
    fun endSportExam(id:String){
        // Ending an exam does not refresh getPhysicalExamListResult, so an exam list on screen
        // keeps its old state until it is requested again.
        repository.endSportExam(id,object:OnResultListener<String>{

            override fun onSuccess(result: String) {
                _endSportExamResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _endSportExamResult.value = MyResult(error = msg)
            }

        })
    }
}
