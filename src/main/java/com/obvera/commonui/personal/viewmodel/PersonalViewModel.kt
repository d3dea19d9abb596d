/*
 * Relays account, wallet, messaging, school and expert requests from a screen to
 * PersonalRepository and publishes each reply as a MyResult in LiveData. Every public method
 * passes its arguments on unchanged, together with an anonymous OnResultListener. On success that
 * listener stores MyResult(result) in one dedicated MutableLiveData; on failure it stores
 * MyResult(null, msg), keeping the message and dropping the Throwable. Each request owns a private
 * backing field and a public getter that returns the same object, and no two methods write the
 * same LiveData. Observers subscribe to a getter and then call the matching method; the class
 * keeps no other state, so calls may come in any order.
 */
package com.obvera.commonui.personal.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obvera.commonui.data.PersonalRepository
import com.obvera.commonui.network.bean.AccoutRt
import com.obvera.commonui.network.bean.CheckEffectBean
import com.obvera.commonui.network.bean.ClassBean
import com.obvera.commonui.network.bean.ExpertPayBean
import com.obvera.commonui.network.bean.ExpertProfileBean
import com.obvera.commonui.network.bean.GradeBean
import com.obvera.commonui.network.bean.MessageBean
import com.obvera.commonui.network.bean.SchoolBean
import com.obvera.commonui.network.bean.TeacherBean
import com.obvera.commonui.network.bean.TestTypeBean
import com.obvera.commonui.network.bean.User
import com.obvera.commonui.network.bean.WalletBean
import com.obvera.commonui.network.bean.WalletDetailBean
import com.obvera.commonutils.network.MyResult
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.network.bean.VersionBean

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

/**
 * Because the constructor takes an argument, the default ViewModelProvider factory cannot build
 * this class, and whoever creates it must pass a PersonalRepository. As a ViewModel it outlives
 * configuration changes, so every LiveData keeps its last MyResult, and a newly attached observer
 * receives that stored value at once, even an old success or error.
 */
class PersonalViewModel(private val repository: PersonalRepository) : ViewModel() {

    /**
     * Starts with no value, so an observer sees nothing until the first getUserInfo reply arrives.
     * Each later reply replaces the held value.
     */
    private val _getUserInfoResult = MutableLiveData<MyResult<User>>()
    val getUserInfoResult: MutableLiveData<MyResult<User>> get() = _getUserInfoResult

    /**
     * Written by getCancelAccount, not by cancelAccount; cancelAccount reports through
     * _cancelResult instead.
     */
    private val _getAccountResult = MutableLiveData<MyResult<AccoutRt>>()
    val getAccountResult: MutableLiveData<MyResult<AccoutRt>> get() = _getAccountResult

    private val _modifyUserInfoResult = MutableLiveData<MyResult<String>>()
    val modifyUserInfoResult: MutableLiveData<MyResult<String>> get() = _modifyUserInfoResult

    private val _modifyPasswordResult = MutableLiveData<MyResult<String>>()
    val modifyPasswordResult: MutableLiveData<MyResult<String>> get() = _modifyPasswordResult

    private val _userFeedbackResult = MutableLiveData<MyResult<String>>()
    val userFeedbackResult: MutableLiveData<MyResult<String>> get() = _userFeedbackResult

    private val _cancelResult = MutableLiveData<MyResult<String>>()
    val cancelResult: MutableLiveData<MyResult<String>> get() = _cancelResult

    private val _checkVersionResult = MutableLiveData<MyResult<VersionBean>>()
    val checkVersionResult: MutableLiveData<MyResult<VersionBean>> get() = _checkVersionResult

    /**
     * Filled by verifyAccount with the repository's String reply.
     */
    private val _verifyAccountResult = MutableLiveData<MyResult<String>>()
    val verifyAccountResult: MutableLiveData<MyResult<String>> get() = _verifyAccountResult


    private val _modifyPhoneResult = MutableLiveData<MyResult<String>>()
    val modifyPhoneResult: MutableLiveData<MyResult<String>> get() = _modifyPhoneResult

    private val _modifyEmailResult = MutableLiveData<MyResult<String>>()
    val modifyEmailResult: MutableLiveData<MyResult<String>> get() = _modifyEmailResult

    private val _modifyStudentHeadUrlResult = MutableLiveData<MyResult<String>>()
    val modifyStudentHeadUrlResult: MutableLiveData<MyResult<String>> get() = _modifyStudentHeadUrlResult

    private val _bindWxAuthResult = MutableLiveData<MyResult<String>>()
    val bindWxAuthResult: MutableLiveData<MyResult<String>> get() = _bindWxAuthResult

    private val _bindQQAuthResult = MutableLiveData<MyResult<String>>()
    val bindQQAuthResult: MutableLiveData<MyResult<String>> get() = _bindQQAuthResult

    /**
     * Holds a single page only. A later page replaces the earlier one instead of being appended.
     */
    private val _listPayWalletRecordResult = MutableLiveData<MyResult<ArrayList<WalletBean>>>()
    val listPayWalletRecordResult: MutableLiveData<MyResult<ArrayList<WalletBean>>> get() = _listPayWalletRecordResult

    private val _getPayWalletRecordResult = MutableLiveData<MyResult<WalletDetailBean>>()
    val getPayWalletRecordResult: MutableLiveData<MyResult<WalletDetailBean>> get() = _getPayWalletRecordResult

    private val _expertCheckEffectResult = MutableLiveData<MyResult<CheckEffectBean>>()
    val expertCheckEffectResult: MutableLiveData<MyResult<CheckEffectBean>> get() = _expertCheckEffectResult

    /**
     * The amount is kept as the String the repository delivers; any numeric parsing is left to the
     * observer.
     */
    private val _getUserAmountResult = MutableLiveData<MyResult<String>>()
    val getUserAmountResult: MutableLiveData<MyResult<String>> get() = _getUserAmountResult

    private val _rechargeResult = MutableLiveData<MyResult<ExpertPayBean>>()
    val rechargeResult: MutableLiveData<MyResult<ExpertPayBean>> get() = _rechargeResult

    private val _withdrawalResult = MutableLiveData<MyResult<String>>()
    val withdrawalResult: MutableLiveData<MyResult<String>> get() = _withdrawalResult

    /**
     * Shared by every message type and page, so an observer cannot tell from the value alone which
     * messageApiGetList call produced it.
     */
    private val _messageApiGetListResult = MutableLiveData<MyResult<ArrayList<MessageBean>>>()
    val messageApiGetListResult: MutableLiveData<MyResult<ArrayList<MessageBean>>> get() = _messageApiGetListResult

    private val _messageApiSaveMsgReadResult = MutableLiveData<MyResult<String>>()
    val messageApiSaveMsgReadResult: MutableLiveData<MyResult<String>> get() = _messageApiSaveMsgReadResult

    private val _endConsultPayResult = MutableLiveData<MyResult<String>>()
    val endConsultPayResult: MutableLiveData<MyResult<String>> get() = _endConsultPayResult

    private val _addConsultPayTimeResult = MutableLiveData<MyResult<String>>()
    val addConsultPayTimeResult: MutableLiveData<MyResult<String>> get() = _addConsultPayTimeResult

    private val _searchSchoolResult = MutableLiveData<MyResult<ArrayList<SchoolBean>>>()
    val searchSchoolResult: MutableLiveData<MyResult<ArrayList<SchoolBean>>> get() = _searchSchoolResult

    private val _getGradeListResult = MutableLiveData<MyResult<ArrayList<GradeBean>>>()
    val getGradeListResult: MutableLiveData<MyResult<ArrayList<GradeBean>>> get() = _getGradeListResult

    private val _getClassListResult = MutableLiveData<MyResult<ArrayList<ClassBean>>>()
    val getClassListResult: MutableLiveData<MyResult<ArrayList<ClassBean>>> get() = _getClassListResult

    private val _bindStudentResult = MutableLiveData<MyResult<String>>()
    val bindStudentResult: MutableLiveData<MyResult<String>> get() = _bindStudentResult

    private val _getTestTypeListResult = MutableLiveData<MyResult<ArrayList<TestTypeBean>>>()
    val getTestTypeListResult: MutableLiveData<MyResult<ArrayList<TestTypeBean>>> get() = _getTestTypeListResult

    private val _saveAppSchoolInfoResult = MutableLiveData<MyResult<String>>()
    val saveAppSchoolInfoResult: MutableLiveData<MyResult<String>> get() = _saveAppSchoolInfoResult

    private val _saveAppClassInfoResult = MutableLiveData<MyResult<String>>()
    val saveAppClassInfoResult: MutableLiveData<MyResult<String>> get() = _saveAppClassInfoResult

    private val _saveAppTeacherResult = MutableLiveData<MyResult<String>>()
    val saveAppTeacherResult: MutableLiveData<MyResult<String>> get() = _saveAppTeacherResult

    private val _bindMyClassTeacherResult = MutableLiveData<MyResult<String>>()
    val bindMyClassTeacherResult: MutableLiveData<MyResult<String>> get() = _bindMyClassTeacherResult

    /**
     * From here on the getters have no declared type; Kotlin infers MutableLiveData of the backing
     * field's type, so observers see the same kind of object as above.
     */
    private val _deleteMsgResult = MutableLiveData<MyResult<String>>()
    val deleteMsgResult get() = _deleteMsgResult

    private val _applyExpertResult = MutableLiveData<MyResult<String>>()
    val applyExpertResult get() = _applyExpertResult

    private val _checkMyApplyResult = MutableLiveData<MyResult<ExpertProfileBean>>()
    val checkMyApplyResult get() = _checkMyApplyResult

    private val _getTeacherInfoResult = MutableLiveData<MyResult<TeacherBean>>()
    val getTeacherInfoResult get() = _getTeacherInfoResult

    /**
     * Holds the same TeacherBean type as _getTeacherInfoResult but is a separate LiveData, so
     * getTeacherInfo and getExpertDetail never overwrite each other's results.
     */
    private val _getExpertDetailResult = MutableLiveData<MyResult<TeacherBean>>()
    val getExpertDetailResult get() = _getExpertDetailResult

    private val _updateTeacherInfoResult = MutableLiveData<MyResult<String>>()
    val updateTeacherInfoResult get() = _updateTeacherInfoResult

    /**
     * isShow goes to the repository untouched; this class never reads it.
     */
    fun getUserInfo(isShow: Boolean) {
        repository.getUserInfo(isShow, object : OnResultListener<User> {
            override fun onSuccess(result: User) {
                // Assigning value is LiveData's setValue, which throws when called off the main
                // thread, so the repository must call this listener on the main thread. The same
                // holds for every listener below.
                _getUserInfoResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                // The Throwable e is discarded, and only msg reaches observers. An error with a
                // null msg is stored as MyResult(null, null).
                _getUserInfoResult.value = MyResult(null, msg)
            }
        })
    }

    /**
     * All four profile values travel in one call, in the order nickname, avatar, sex, birthday. No
     * value is validated here, so an empty string reaches the repository as it is.
     */
    fun modifyUserInfo(nickname: String, avatar: String, sex: String, birthday: String) {
        repository.modifyUserInfo(nickname, avatar, sex, birthday, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _modifyUserInfoResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _modifyUserInfoResult.value = MyResult(null, msg)
            }
        })
    }

    /**
     * Neither password is checked here, for example whether newPwd differs from oldPwd; such
     * checks are left to the caller or the repository.
     */
    fun modifyPassword(oldPwd: String, newPwd: String) {
        repository.modifyPassword(oldPwd, newPwd, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _modifyPasswordResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _modifyPasswordResult.value = MyResult(null, msg)
            }
        })
    }

    fun userFeedback(title: String, content: String) {
        repository.userFeedback(title, content, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _userFeedbackResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _userFeedbackResult.value = MyResult(null, msg)
            }
        })
    }

    /**
     * Reports through _cancelResult. The query done by getCancelAccount uses a different LiveData,
     * so observing one gives no sign of the other.
     */
    fun cancelAccount(account: String) {
        repository.cancelAccount(account, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _cancelResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _cancelResult.value = MyResult(null, msg)
            }
        })
    }

    /**
     * Calls repository.getAccountCancel and publishes an AccoutRt to _getAccountResult.
     */
    fun getCancelAccount(isShow: Boolean) {
        repository.getAccountCancel(isShow, object : OnResultListener<AccoutRt> {
            override fun onSuccess(result: AccoutRt) {
                _getAccountResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getAccountResult.value = MyResult(null, msg)
            }
        })
    }

    /**
     * code is a String, so a caller holding a numeric version must convert it before calling. Both
     * strings and isShow are passed on unchanged.
     */
    fun checkVersion(code: String, packName: String, isShow: Boolean) {
        repository.checkVersion(code, packName, isShow, object : OnResultListener<VersionBean> {
            override fun onSuccess(result: VersionBean) {
                _checkVersionResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _checkVersionResult.value = MyResult(null, msg)
            }
        })
    }

    /**
     * The three strings are positional, so swapping password and phoneCode still compiles and
     * sends the wrong values.
     */
    fun verifyAccount(account: String, password: String, phoneCode: String) {
        repository.verifyAccount(account, password, phoneCode, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _verifyAccountResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _verifyAccountResult.value = MyResult(null, msg)
            }
        })
    }

    /**
     * All five parameters are Strings passed in the same order, so the compiler cannot catch a
     * caller that swaps oldPhoneCode and newPhoneCode.
     */
    fun modifyPhone(
        oldPhone: String,
        oldPhoneCode: String,
        newPhone: String,
        newPhoneCode: String,
        code: String
    ) {
        repository.modifyPhone(oldPhone, oldPhoneCode, newPhone, newPhoneCode, code, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _modifyPhoneResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _modifyPhoneResult.value = MyResult(null, msg)
            }
        })
    }

    /**
     * Only one verification code is taken, in contrast to modifyPhone, which takes a code for each
     * number plus a separate code.
     */
    fun modifyEmail(oldEmail: String, newEmail: String, code: String) {
        repository.modifyEmail(oldEmail, newEmail, code, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _modifyEmailResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _modifyEmailResult.value = MyResult(null, msg)
            }
        })
    }

    @Throws(JSONException::class)
    fun modifyStudentHeadUrl(id: String, headUrl: String) {
        repository.modifyStudentHeadUrl(id, headUrl, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _modifyStudentHeadUrlResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _modifyStudentHeadUrlResult.value = MyResult(null, msg)
            }
        })
    }

    /**
     * Shares its parameter shape with bindQQAuth but publishes to _bindWxAuthResult, so the two
     * bindings can be observed separately.
     */
    @Throws(JSONException::class)
    fun bindWxAuth(code: String, type: String) {
        repository.bindWxAuth(code, type, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _bindWxAuthResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _bindWxAuthResult.value = MyResult(null, msg)
            }
        })
    }

    /**
     * Takes no arguments; the repository decides whose amount is fetched.
     */
    fun getUserAmount() {
        repository.getUserAmount(object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _getUserAmountResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getUserAmountResult.value = MyResult(null, msg)
            }
        })
    }

    /**
     * The page number is passed through unchanged and nothing accumulates here. Calling
     * listPayWalletRecord(1) and then listPayWalletRecord(2) leaves only page 2's list stored, so
     * the observer must append pages itself. If both requests are in flight, whichever answers
     * last is the one held.
     */
    fun listPayWalletRecord(pageNo: Int) {
        repository.listPayWalletRecord(pageNo, object : OnResultListener<ArrayList<WalletBean>> {
            override fun onSuccess(result: ArrayList<WalletBean>) {
                _listPayWalletRecordResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _listPayWalletRecordResult.value = MyResult(null, msg)
            }
        })
    }

    /**
     * sceneType and id are both Ints, so swapping them compiles without complaint.
     */
    fun getPayWalletRecord(sceneType: Int, id: Int) {
        repository.getPayWalletRecord(sceneType, id, object : OnResultListener<WalletDetailBean> {
            override fun onSuccess(result: WalletDetailBean) {
                _getPayWalletRecordResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getPayWalletRecordResult.value = MyResult(null, msg)
            }
        })
    }

    /**
     * The single im string is passed as is; endConsultPay and addConsultPayTime take the same kind
     * of argument.
     */
    fun expertCheckEffect(im: String) {
        repository.expertCheckEffect(im, object : OnResultListener<CheckEffectBean> {
            override fun onSuccess(result: CheckEffectBean) {
                _expertCheckEffectResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _expertCheckEffectResult.value = MyResult(null, msg)
            }
        })
    }

    /**
     * money is a String, so no rounding or number formatting happens here. The reply is an
     * ExpertPayBean, unlike withdrawal, which yields a plain String.
     */
    fun recharge(money: String, payType: Int) {
        repository.recharge(money, payType, object : OnResultListener<ExpertPayBean> {
            override fun onSuccess(result: ExpertPayBean) {
                _rechargeResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _rechargeResult.value = MyResult(null, msg)
            }
        })
    }


    /**
     * Same arguments as recharge, but it publishes to _withdrawalResult, so a recharge reply and a
     * withdrawal reply never mix.
     */
    fun withdrawal(money: String, payType: Int) {
        repository.withdrawal(money, payType, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _withdrawalResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _withdrawalResult.value = MyResult(null, msg)
            }
        })
    }

    /**
     * Different messageType values write to one LiveData. If the type is switched while a request
     * is pending, the earlier type's list can arrive after the new one and replace it.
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
     * Arguments arrive as schoolName, city, county, province and are forwarded in that same order.
     * The view model does not check that the region names belong together.
     */
    fun searchSchool(schoolName: String, city: String, county: String, province: String) {
        repository.searchSchool(schoolName, city, county, province, object : OnResultListener<ArrayList<SchoolBean>> {
            override fun onSuccess(result: ArrayList<SchoolBean>) {
                _searchSchoolResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _searchSchoolResult.value = MyResult(null, msg)
            }
        })
    }

    /**
     * Marking a message read updates only _messageApiSaveMsgReadResult; any list already held in
     * _messageApiGetListResult stays as it was until messageApiGetList runs again.
     */
    fun messageApiSaveMsgRead(id: Int, type: Int) {
        repository.messageApiSaveMsgRead(id, type, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _messageApiSaveMsgReadResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _messageApiSaveMsgReadResult.value = MyResult(null, msg)
            }
        })
    }

    /**
     * Publishes only a String reply and leaves the other consult LiveData as they were.
     */
    fun endConsultPay(im: String) {
        repository.endConsultPay(im, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _endConsultPayResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _endConsultPayResult.value = MyResult(null, msg)
            }
        })
    }

    /**
     * minute is forwarded unchanged. For example, addConsultPayTime(im, 30) sends 30, and no range
     * check is made here, so zero or negative values also pass through.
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
     * Takes a schoolId. The list it yields replaces any grade list held before, even one from
     * another school.
     */
    fun getGradeList(schoolId: String) {
        repository.getGradeList(schoolId, object : OnResultListener<ArrayList<GradeBean>> {
            override fun onSuccess(result: ArrayList<GradeBean>) {
                _getGradeListResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getGradeListResult.value = MyResult(null, msg)
            }
        })
    }

    /**
     * Takes a gradeId. Like the grade list, each reply fully replaces the previous class list.
     */
    fun getClassList(gradeId: String) {
        repository.getClassList(gradeId, object : OnResultListener<ArrayList<ClassBean>> {
            override fun onSuccess(result: ArrayList<ClassBean>) {
                _getClassListResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getClassListResult.value = MyResult(null, msg)
            }
        })
    }

    /**
     * Seven positional Strings, including three ids, go on in the same order. Any two can be
     * swapped by a caller without a compile error, and none is checked here.
     */
    fun bindStudent(
        gender: String,
        birthday: String,
        schoolId: String,
        gradeId: String,
        classId: String,
        name: String,
        relation: String
    ) {
        repository.bindStudent(gender, birthday, schoolId, gradeId, classId, name, relation, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _bindStudentResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _bindStudentResult.value = MyResult(null, msg)
            }
        })
    }

    /**
     * type is a String, and every type shares the one _getTestTypeListResult.
     */
    fun getTestTypeList(type: String) {
        repository.getTestTypeList(type, object : OnResultListener<ArrayList<TestTypeBean>> {
            override fun onSuccess(result: ArrayList<TestTypeBean>) {
                _getTestTypeListResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getTestTypeListResult.value = MyResult(null, msg)
            }
        })
    }


    /**
     * Fourteen Strings are forwarded in declaration order. Each name sits next to its id (city and
     * cityId, county and countyId, province and provinceId, towns and townsId), and nothing here
     * checks that a pair agrees.
     */
    fun saveAppSchoolInfo(
        addr: String,
        city: String,
        cityId: String,
        county: String,
        countyId: String,
        images: String,
        introduction: String,
        logo: String,
        name: String,
        period: String,
        province: String,
        provinceId: String,
        towns: String,
        townsId: String,
    ) {
        // The argument order here must match the repository's parameter order exactly, because all
        // fourteen values are Strings.
        repository.saveAppSchoolInfo(
            addr,
            city,
            cityId,
            county,
            countyId,
            images,
            introduction,
            logo,
            name,
            period,
            province,
            provinceId,
            towns,
            townsId,
            object : OnResultListener<String> {
                override fun onSuccess(result: String) {
                    _saveAppSchoolInfoResult.value = MyResult(result)
                }

                override fun onError(msg: String?, e: Throwable?) {
                    _saveAppSchoolInfoResult.value = MyResult(null, msg)
                }
            })
    }

    /**
     * Forwards gradeId, name and schoolId as given; no check is made that the grade belongs to the
     * school.
     */
    fun saveAppClassInfo(gradeId: String, name: String, schoolId: String) {
        repository.saveAppClassInfo(gradeId, name, schoolId, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _saveAppClassInfoResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _saveAppClassInfoResult.value = MyResult(null, msg)
            }
        })
    }

    /**
     * Its parameter shape matches part of bindMyClassTeacher, but it writes to
     * _saveAppTeacherResult only.
     */
    fun saveAppTeacher(classId: String, relation: String, schoolId: String) {
        repository.saveAppTeacher(classId, relation, schoolId, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _saveAppTeacherResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _saveAppTeacherResult.value = MyResult(null, msg)
            }
        })
    }

    /**
     * status is a String and is forwarded without interpretation, along with teacherId and the
     * class and school ids.
     */
    fun bindMyClassTeacher(classId: String, relation: String, schoolId: String, status: String, teacherId: String) {
        repository.bindMyClassTeacher(classId, relation, schoolId, status, teacherId, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _bindMyClassTeacherResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _bindMyClassTeacherResult.value = MyResult(null, msg)
            }
        })
    }

    @Throws(JSONException::class)
    fun bindQQAuth(code: String, type: String) {
        repository.bindQQAuth(code, type, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _bindQQAuthResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _bindQQAuthResult.value = MyResult(null, msg)
            }
        })
    }

    /**
     * A successful delete stores only a String. The message list LiveData is not changed, so a
     * screen showing messages must reload or edit its list itself.
     */
    fun deleteMsg(id: Int) {
        repository.deleteMsg(id, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _deleteMsgResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _deleteMsgResult.value = MyResult(null, msg)
            }
        })
    }

    /**
     * Eleven Strings, including consultMoney as text, are forwarded in declaration order. Because
     * of that long run of same-typed parameters, a reordering at a call site compiles silently.
     */
    fun applyExpert(
        cert: String, city: String, cityId: String, consultMoney: String, department: String,
        headUrl: String, introduction: String, job: String, name: String, province: String,
        provinceId: String
    ) {
        repository.applyExpert(
            cert,
            city,
            cityId,
            consultMoney,
            department,
            headUrl,
            introduction,
            job,
            name,
            province,
            provinceId,
            object : OnResultListener<String> {
                override fun onSuccess(result: String) {
                    _applyExpertResult.value = MyResult(result)
                }

                override fun onError(msg: String?, e: Throwable?) {
                    _applyExpertResult.value = MyResult(null, msg)
                }
            })
    }

    /**
     * Reads back the current user's application as an ExpertProfileBean, independent of whether
     * applyExpert has been called in this ViewModel.
     */
    fun checkMyApply() {
        repository.checkMyApply(object : OnResultListener<ExpertProfileBean> {
            override fun onSuccess(result: ExpertProfileBean) {
                _checkMyApplyResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _checkMyApplyResult.value = MyResult(null, msg)
            }
        })
    }

    /**
     * Takes no id and fills _getTeacherInfoResult, while getExpertDetail fetches by id into its
     * own LiveData.
     */
    fun getTeacherInfo() {
        repository.getTeacherInfo(object : OnResultListener<TeacherBean> {
            override fun onSuccess(result: TeacherBean) {
                _getTeacherInfoResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getTeacherInfoResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * id is an Int, unlike most ids in this class, which are Strings.
     */
    fun getExpertDetail(id: Int) {
        repository.getExpertDetail(id, object : OnResultListener<TeacherBean> {
            override fun onSuccess(result: TeacherBean) {
                _getExpertDetailResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getExpertDetailResult.value = MyResult(null, msg)
            }

        })
    }

    /**
     * The caller's JSONObject is handed on as the same instance, not copied. Unlike the other
     * update methods, the fields sent are whatever the caller put into it.
     */
    fun updateTeacherInfo(json: JSONObject) {
        repository.updateTeacherInfo(json, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _updateTeacherInfoResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _updateTeacherInfoResult.value = MyResult(null, msg)
            }

        })
    }
}
