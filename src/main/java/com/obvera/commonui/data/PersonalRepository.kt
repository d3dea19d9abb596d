/*
 * Builds and sends network requests for the signed-in user's profile, password, phone and email,
 * wallet, messages, school, class and teacher binding, and expert consultations. Every method gets
 * a Retrofit instance from RetrofitHttp, creates a service interface, builds the arguments (a JSON
 * string, a map, or plain parameters), and enqueues the call with its own callback class. Each
 * callback receives the caller's listener and the repository's context, and results arrive
 * asynchronously through that listener, so no method returns anything. The repository keeps no
 * state besides the context, so calls are independent and can be made in any order.
 */
package com.obvera.commonui.data

import android.content.Context
import android.text.TextUtils
import com.obvera.commonui.network.Api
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
import com.obvera.commonutils.network.BaseApi
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.network.RetrofitHttp
import com.obvera.commonutils.network.bean.VersionBean
import com.obvera.commonutils.utils.AESUtil
import com.obvera.commonutils.utils.PublicUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Requests for the user's profile, account, wallet, messages, school and expert data.
 */
class PersonalRepository constructor(val context: Context) {

    companion object {
        private const val TAG = "PersonalRepository"
    }

    /**
     * The caller's isShow becomes the first flag of the callback's isShow, while the second flag
     * is fixed at true; most other methods here hard-code both flags.
     */
    fun getUserInfo(
        isShow: Boolean,
        listener: OnResultListener<User>
    ) {
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .getUserInfo()
        call.enqueue(UserInfoCallback(listener, context).isShow(isShow, true))
    }

    /**
     * Only non-empty arguments are written to the body, so passing an empty string leaves that
     * field out of the request instead of clearing it.
     */
    fun modifyUserInfo(
        nickname: String,
        avatar: String,
        sex: String,
        birthday: String,
        listener: OnResultListener<String>
    ) {
        val body = JSONObject()
        if (!TextUtils.isEmpty(nickname)) {
            body.put("name", nickname)
        }
        if (!TextUtils.isEmpty(avatar)) {
            // The literal "delete" is sent as an empty headUrl. This is the only way to send a
            // blank avatar, because an empty avatar argument is skipped entirely. For example,
            // "delete" gives {"headUrl":""}, while "" gives no headUrl key.
            body.put("headUrl", if (avatar == "delete") "" else avatar)
        }
        if (!TextUtils.isEmpty(sex)) {
            body.put("gender", sex)
        }
        if (!TextUtils.isEmpty(birthday)) {
            body.put("brithdy", birthday)
        }
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .modifyUserInfo(body.toString())
        call.enqueue(ModifyUserInfoCallback(listener, context).isShow(true, true))
    }

    fun modifyPassword(
        oldPwd: String,
        newPwd: String,
        listener: OnResultListener<String>
    ) {
        // Both passwords go through the same two steps: an MD5 hash, then AES encryption with
        // AESUtil.PHONE_KEY.
        val body = JSONObject()
        val oldPwdMd5 = PublicUtils.md5(oldPwd)
        // A null hash is replaced by an empty string before encryption, and a null ciphertext is
        // replaced by an empty string in the body. Both keys are therefore always present when the
        // request is sent.
        val oldPwdAes = AESUtil.aesEncrypt(oldPwdMd5 ?: "",AESUtil.PHONE_KEY)
        body.put("oldPassword",oldPwdAes ?: "")
        val newPwdMd5 = PublicUtils.md5(newPwd)
        val newPwdAes = AESUtil.aesEncrypt(newPwdMd5 ?: "",AESUtil.PHONE_KEY)
        body.put("password", newPwdAes ?: "")
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .modifyPassword(body.toString())
        call.enqueue(ModifyPasswordCallback(listener, context).isShow(true, true))
    }

    /**
     * The feedback goes as a string map rather than a JSON body, and both keys are sent even when
     * their values are empty.
     */
    fun userFeedback(title: String, content: String, listener: OnResultListener<String>) {
        val params: MutableMap<String, String> = HashMap()
        params["title"] = title
        params["content"] = content
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .userFeedback(params)
        call.enqueue(UserFeedbackCallback(listener, context).isShow(true, true))
    }

    /**
     * The account argument is sent under the key "code".
     */
    fun cancelAccount(account: String, listener: OnResultListener<String>) {
        val body = JSONObject()
        body.put("code", account)
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .cancelAccount(body.toString())
        call.enqueue(CancelAccountCallBack(listener, context).isShow(true, true))
    }

    fun getAccountCancel(isShow: Boolean, listener: OnResultListener<AccoutRt>) {
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .getAccountCancel()
        call.enqueue(GetAccountCancelCallBack(listener, context).isShow(isShow, true))
    }

    /**
     * Unlike the other methods, this one uses BaseApi with an explicit base URL and sends the
     * package name as a request header. Its callback also receives isShow and this repository
     * instance.
     */
    fun checkVersion(code: String, packName: String, isShow:Boolean, listener: OnResultListener<VersionBean>) {
        val headers: MutableMap<String, String> = HashMap()
        headers["packageName"] = packName
        val call = RetrofitHttp.getRetrofit(0,"http://203.0.113.10:8088/OmniTeamApi/")
            .create(BaseApi::class.java).getVersionInfo(code, headers)
        call.enqueue(CheckVersionCallBack(listener, isShow, this, context).isShow(isShow, true))
    }

    /**
     * The account is AES-encrypted directly. The password is hashed, then encrypted, with the same
     * empty-string fallbacks as modifyPassword.
     */
    fun verifyAccount(account: String, password: String, phoneCode: String, listener: OnResultListener<String>) {
        val params: MutableMap<String, String> = HashMap()
        params["account"] = AESUtil.aesEncrypt(account, AESUtil.PHONE_KEY)
        val pwdMd5 = PublicUtils.md5(password)
        val pwdAes = AESUtil.aesEncrypt(pwdMd5 ?: "", AESUtil.PHONE_KEY)
        params["password"] = pwdAes ?: ""
        // phoneCode is optional and goes into the map only when non-empty.
        if (!TextUtils.isEmpty(phoneCode)) {
            params["phoneCode"] = phoneCode
        }
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .verifyAccount(params)
        call.enqueue(VerifyAccountCallback(listener, context).isShow(true, true))
    }

    /**
     * The old phone and its code are optional, while the new phone, newPhoneCode and code are
     * always sent. Both phone numbers are AES-encrypted with AESUtil.PHONE_KEY, and the
     * verification codes are sent as plain text.
     */
    fun modifyPhone(
        oldPhone: String,
        oldPhoneCode: String,
        newPhone: String,
        newPhoneCode: String,
        code: String,
        listener: OnResultListener<String>
    ) {
        val body = JSONObject()
        if (!TextUtils.isEmpty(oldPhone)) {
            body.put("oldPhone", AESUtil.aesEncrypt(oldPhone, AESUtil.PHONE_KEY))
        }
        if (!TextUtils.isEmpty(oldPhoneCode)) {
            body.put("oldPhoneCode", oldPhoneCode)
        }
        body.put("phone", AESUtil.aesEncrypt(newPhone, AESUtil.PHONE_KEY))
        body.put("newPhoneCode", newPhoneCode)
        body.put("code", code)
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .modifyPhone(body.toString())
        call.enqueue(ModifyPhoneCallback(listener, context).isShow(true, true))
    }

    /**
     * oldEmail is optional, while email and code are always sent. Unlike phone numbers, email
     * addresses are not encrypted.
     */
    fun modifyEmail(
        oldEmail: String,
        newEmail: String,
        code: String,
        listener: OnResultListener<String>
    ) {
        val body = JSONObject()
        if (!TextUtils.isEmpty(oldEmail)) {
            body.put("oldEmail", oldEmail)
        }
        body.put("email", newEmail)
        body.put("code", code)
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .modifyEmail(body.toString())
        call.enqueue(ModifyEmailCallback(listener, context).isShow(true, true))
    }

    /**
     * Follows the same "delete" convention as modifyUserInfo: "delete" sends an empty headUrl and
     * an empty argument omits the key. An empty id is also left out.
     */
    @Throws(JSONException::class)
    fun modifyStudentHeadUrl(
        id: String,
        headUrl: String,
        listener: OnResultListener<String>
    ) {
        val body = JSONObject()
        if (!TextUtils.isEmpty(id)) {
            body.put("id", id)
        }
        if (!TextUtils.isEmpty(headUrl)) {
            body.put("headUrl", if (headUrl == "delete") "" else headUrl)
        }
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .modifyStudentHeadUrl(body.toString())
        call.enqueue(ModifyStudentHeadUrlCallback(listener, context).isShow(true, true))
    }

    /**
     * Both code and type are put unconditionally, even when empty.
     */
    @Throws(JSONException::class)
    fun bindWxAuth(code:String, type:String, listener: OnResultListener<String>) {
        val body = JSONObject()
        body.put("code", code)
        body.put("type", type)
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .bindWxAuth(body.toString())
        call.enqueue(BindWxAuthCallBack(listener, context).isShow(true, true))
    }

    /**
     * Wallet and list reads pass false as the first isShow flag, while writes such as recharge and
     * withdrawal pass true.
     */
    fun getUserAmount(listener: OnResultListener<String>) {
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .getUserAmount()
        call.enqueue(UserAmountCallback(listener, context).isShow(false, true))
    }

    /**
     * pageNo is forwarded unchanged, with no range check.
     */
    fun listPayWalletRecord(
        pageNo: Int,
        listener: OnResultListener<ArrayList<WalletBean>>
    ) {
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .listPayWalletRecord(pageNo)
        call.enqueue(ListPayWalletRecordCallback(listener, context).isShow(false, true))
    }

    /**
     * The record is identified by both sceneType and id, which are forwarded unchanged.
     */
    fun getPayWalletRecord(
        sceneType: Int,
        id: Int,
        listener: OnResultListener<WalletDetailBean>
    ) {
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .getPayWalletRecord(sceneType, id)
        call.enqueue(PayWalletRecordCallback(listener, context).isShow(false, true))
    }

    /**
     * im is forwarded unchanged to the effect check.
     */
    fun expertCheckEffect(
        im: String,
        listener: OnResultListener<CheckEffectBean>
    ) {
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .expertCheckEffect(im)
        call.enqueue(ExpertCheckEffectCallBack(listener, context).isShow(false, true))
    }

    /**
     * JSONObject keeps the argument types, so money goes out as a string and payType as a number,
     * e.g. {"money":"10.00","payType":1}.
     */
    fun recharge(
        money: String,
        payType: Int,
        listener: OnResultListener<ExpertPayBean>
    ) {
        val body = JSONObject()
        body.put("money", money)
        body.put("payType", payType)
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .recharge(body.toString())
        call.enqueue(RechargeCallback(listener, context).isShow(true, true))
    }

    /**
     * The body has the same shape as recharge. Only the endpoint differs, and the listener
     * receives a String instead of an ExpertPayBean.
     */
    fun withdrawal(
        money: String,
        payType: Int,
        listener: OnResultListener<String>
    ) {
        val body = JSONObject()
        body.put("money", money)
        body.put("payType", payType)
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .withdrawal(body.toString())
        call.enqueue(WithdrawalCallback(listener, context).isShow(true, true))
    }

    /**
     * Both messageType and pageNo are forwarded unchanged.
     */
    fun messageApiGetList(
        messageType: Int,
        pageNo: Int,
        listener: OnResultListener<ArrayList<MessageBean>>
    ) {
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .messageApiGetList(messageType, pageNo)
        call.enqueue(MessageListCallback(listener, context).isShow(false, true))
    }

    /**
     * Unlike the JSON builders here, this method forwards all four search arguments even when they
     * are empty strings.
     */
    fun searchSchool(
        schoolName: String,
        city: String,
        county: String,
        province: String,
        listener: OnResultListener<ArrayList<SchoolBean>>
    ) {
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .searchSchool(schoolName, city, county, province)
        call.enqueue(SearchSchoolCallback(listener, context).isShow(false, true))
    }

    /**
     * The message to mark as read is identified by id together with type.
     */
    fun messageApiSaveMsgRead(
        id: Int,
        type: Int,
        listener: OnResultListener<String>
    ) {
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .messageApiSaveMsgRead(id, type)
        call.enqueue(SaveMsgReadCallback(listener, context).isShow(true, true))
    }

    /**
     * The consultation is identified by im alone.
     */
    fun endConsultPay(
        im: String,
        listener: OnResultListener<String>
    ) {
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .endConsultPay(im)
        call.enqueue(EndConsultPayCallBack(listener, context).isShow(true, true))
    }

    /**
     * minute is forwarded unchanged, with no check for zero or negative values.
     */
    fun addConsultPayTime(
        im: String,
        minute: Int,
        listener: OnResultListener<String>
    ) {
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .addConsultPayTime(im, minute)
        call.enqueue(AddConsultPayTimeCallBack(listener, context).isShow(true, true))
    }

    /**
     * Takes a school id and yields GradeBean entries. Unlike the other list reads, it passes true
     * as the first flag.
     */
    fun getGradeList(schoolId:String, listener: OnResultListener<ArrayList<GradeBean>>) {
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .getGradeList(schoolId)
        call.enqueue(GradeListCallback(listener, context).isShow(true, true))
    }

    /**
     * Takes a grade id and yields ClassBean entries, with both flags set to true.
     */
    fun getClassList(gradeId:String, listener: OnResultListener<ArrayList<ClassBean>>) {
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .getClassList(gradeId)
        call.enqueue(GetClassListCallBack(listener, context).isShow(true, true))
    }

    /**
     * Every field is optional and omitted when empty, so calling with all empty strings sends {}.
     */
    fun bindStudent(gender:String,birthday:String,schoolId:String,gradeId:String,classId:String,name:String,relation:String,
                    listener: OnResultListener<String>) {
        val body = JSONObject()
        if (!TextUtils.isEmpty(birthday)) {
            body.put("birthday", birthday)
        }
        if (!TextUtils.isEmpty(gender)) {
            body.put("gender", gender)
        }
        if (!TextUtils.isEmpty(schoolId)) {
            body.put("schoolId", schoolId)
        }
        if (!TextUtils.isEmpty(gradeId)) {
            body.put("gradeId", gradeId)
        }
        if (!TextUtils.isEmpty(classId)) {
            body.put("classId", classId)
        }
        if (!TextUtils.isEmpty(name)) {
            body.put("name", name)
        }
        if (!TextUtils.isEmpty(relation)) {
            body.put("relation", relation)
        }
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .bindStudent(body.toString())
        call.enqueue(BindStudentCallBack(listener, context).isShow(true, true))
    }

    /**
     * This is the only request in the repository that passes false for both isShow flags.
     */
    fun getTestTypeList(type:String, listener: OnResultListener<ArrayList<TestTypeBean>>) {
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .getTestTypeList(type)
        call.enqueue(TestTypeListCallback(listener, context).isShow(false, false))
    }

    /**
     * Each of the fourteen fields is added only when non-empty. For example, if only name and addr
     * are set, the body contains just those two keys.
     */
    fun saveAppSchoolInfo(addr:String, city:String, cityId:String, county:String, countyId:String, images:String, introduction:String,
                          logo:String, name:String, period:String, province:String, provinceId:String, towns:String, townsId:String,
                          listener: OnResultListener<String>) {
        val body = JSONObject()
        if (!TextUtils.isEmpty(addr)) {
            body.put("addr", addr)
        }
        if (!TextUtils.isEmpty(city)) {
            body.put("city", city)
        }
        if (!TextUtils.isEmpty(cityId)) {
            body.put("cityId", cityId)
        }
        if (!TextUtils.isEmpty(county)) {
            body.put("county", county)
        }
        if (!TextUtils.isEmpty(countyId)) {
            body.put("countyId", countyId)
        }
        if (!TextUtils.isEmpty(images)) {
            body.put("images", images)
        }
        if (!TextUtils.isEmpty(introduction)) {
            body.put("introduction", introduction)
        }
        if (!TextUtils.isEmpty(logo)) {
            body.put("logo", logo)
        }
        if (!TextUtils.isEmpty(name)) {
            body.put("name", name)
        }
        if (!TextUtils.isEmpty(period)) {
            body.put("period", period)
        }
        if (!TextUtils.isEmpty(province)) {
            body.put("province", province)
        }
        if (!TextUtils.isEmpty(provinceId)) {
            body.put("provinceId", provinceId)
        }
        if (!TextUtils.isEmpty(towns)) {
            body.put("towns", towns)
        }
        if (!TextUtils.isEmpty(townsId)) {
            body.put("townsId", townsId)
        }
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .saveAppSchoolInfo(body.toString())
        call.enqueue(SaveAppSchoolInfoCallback(listener, context).isShow(true, true))
    }

    /**
     * gradeId, name and schoolId are each omitted from the body when empty.
     */
    fun saveAppClassInfo(gradeId:String, name:String, schoolId:String, listener: OnResultListener<String>) {
        val body = JSONObject()
        if (!TextUtils.isEmpty(gradeId)) {
            body.put("gradeId", gradeId)
        }
        if (!TextUtils.isEmpty(name)) {
            body.put("name", name)
        }
        if (!TextUtils.isEmpty(schoolId)) {
            body.put("schoolId", schoolId)
        }
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .saveAppClassInfo(body.toString())
        call.enqueue(SaveAppClassInfoCallback(listener, context).isShow(true, true))
    }

    /**
     * Built the same way as saveAppClassInfo: each empty argument is left out of the body.
     */
    fun saveAppTeacher(classId:String, relation:String, schoolId:String, listener: OnResultListener<String>) {
        val body = JSONObject()
        if (!TextUtils.isEmpty(classId)) {
            body.put("classId", classId)
        }
        if (!TextUtils.isEmpty(relation)) {
            body.put("relation", relation)
        }
        if (!TextUtils.isEmpty(schoolId)) {
            body.put("schoolId", schoolId)
        }
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .saveAppTeacher(body.toString())
        call.enqueue(SaveAppTeacherCallback(listener, context).isShow(true, true))
    }

    /**
     * All five fields are optional, and an empty one is not written to the body.
     */
    fun bindMyClassTeacher(classId:String, relation:String, schoolId:String, status:String,
                           teacherId:String, listener: OnResultListener<String>) {
        val body = JSONObject()
        if (!TextUtils.isEmpty(classId)) {
            body.put("classId", classId)
        }
        if (!TextUtils.isEmpty(relation)) {
            body.put("relation", relation)
        }
         if (!TextUtils.isEmpty(schoolId)) {
             body.put("schoolId", schoolId)
         }
        if (!TextUtils.isEmpty(status)) {
            body.put("status", status)
        }
        if (!TextUtils.isEmpty(teacherId)) {
            body.put("teacherId", teacherId)
        }
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .bindMyClassTeacher(body.toString())
        call.enqueue(BindMyClassTeacherCallBack(listener, context).isShow(true, true))
    }

    /**
     * Has the same body shape as bindWxAuth, with code and type always present. Only the endpoint
     * and callback differ.
     */
    @Throws(JSONException::class)
    fun bindQQAuth(code:String, type:String, listener: OnResultListener<String>) {
        val body = JSONObject()
        body.put("code", code)
        body.put("type", type)
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .bindQQAuth(body.toString())
        call.enqueue(BindQqAuthCallBack(listener, context).isShow(true, true))
    }

    /**
     * The message is identified by id alone, and the first isShow flag is true.
     */
    fun deleteMsg(id: Int,listener: OnResultListener<String>) {
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .deleteMsg(id)
        call.enqueue(DeleteMsgCallBack(listener, context).isShow(true, true))
    }

    /**
     * Unlike the other body builders, this method puts every field unconditionally, so empty
     * arguments go out as "" values rather than missing keys.
     */
    fun applyExpert(cert:String, city:String, cityId:String, consultMoney:String, department:String, headUrl:String, introduction:String,
                    job:String, name:String, province:String, provinceId:String,
            listener: OnResultListener<String>) {
        val body = JSONObject()
        body.put("cert", cert)
        body.put("city", city)
        body.put("cityId", cityId)
        body.put("consultMoney", consultMoney)
        body.put("department", department)
        body.put("headUrl", headUrl)
        body.put("introduction", introduction)
        body.put("job", job)
        body.put("name", name)
        body.put("province", province)
        body.put("provinceId", provinceId)
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .applyExpert(body.toString())
        call.enqueue(ApplyExpertCallBack(listener, context).isShow(true, true))
    }

    /**
     * Returns the user's own expert application as an ExpertProfileBean, with the first isShow
     * flag false.
     */
    fun checkMyApply(listener: OnResultListener<ExpertProfileBean>) {
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .checkMyApply()
        call.enqueue(CheckMyApplyCallBack(listener, context).isShow(false, true))
    }

    /**
     * Takes no arguments and yields a TeacherBean, with the first isShow flag false.
     */
    fun getTeacherInfo(listener: OnResultListener<TeacherBean>) {
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .getTeacherInfo()
        call.enqueue(TeacherInfoCallback(listener, context).isShow(false, true))
    }

    /**
     * Looks up an expert by numeric id and yields a TeacherBean, the same type as getTeacherInfo.
     */
    fun getExpertDetail(id:Int, listener: OnResultListener<TeacherBean>) {
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .getExpertDetail(id)
        call.enqueue(GetExpertDetailCallBack(listener, context).isShow(false, true))
    }

    /**
     * The caller builds the JSON; this method only serialises it with toString and sends it, so
     * which keys are included is entirely up to the caller.
     */
    fun updateTeacherInfo(json: JSONObject, listener: OnResultListener<String>) {
        val call = RetrofitHttp.getRetrofit(0)
            .create(Api::class.java)
            .updateTeacherInfo(json.toString())
        call.enqueue(UpdateTeacherInfoCallback(listener, context).isShow(true, true))
    }

}
