/*
 * Wraps the student, family-number, card, face, device, wallet, store and Baidu face-library
 * endpoints of ParentApi behind one method per request. Each method takes an OnResultListener for
 * the typed result. Each method follows the same path: optionally build a JSONObject body, get a
 * fresh ParentApi proxy from RetrofitHttp.getRetrofit(0), create the Call and enqueue it with its
 * own callback object built from the listener and usually the stored context. Nothing is returned,
 * and results reach the caller only through the listener once the asynchronous request completes.
 * The repository keeps no state except the context it hands to callbacks; the three Baidu
 * callbacks also receive the repository itself.
 */
package com.obvera.parent.data

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.network.RetrofitHttp
import com.obvera.parent.network.ParentApi
import com.obvera.parent.network.bean.BaiduFaceBean
import com.obvera.parent.network.bean.BaiduTokenBean
import com.obvera.parent.network.bean.ClassBean
import com.obvera.parent.network.bean.DeviceBean
import com.obvera.parent.network.bean.ExpertOrderListBean
import com.obvera.parent.network.bean.ExpertPayBean
import com.obvera.parent.network.bean.FamilyNumberBean
import com.obvera.parent.network.bean.SchoolBean
import com.obvera.parent.network.bean.StoreBean
import com.obvera.parent.network.bean.StudentBean
import com.obvera.parent.network.bean.WalletBean
import com.obvera.parent.network.bean.WalletDetailBean
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

/**
 * The context lives as long as the repository and is passed into nearly every callback; nothing
 * else is shared between requests.
 */
class MineRepository(val context: Context) {

    companion object {
        private const val TAG = "MineRepository"
    }

    //获取用户账户金额
    fun getUserAmount(listener: OnResultListener<String>) {
        // A new ParentApi proxy is created on every call rather than cached, and the Call does
        // nothing until it is enqueued.
        val notify = RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).getUserAmount()
        // enqueue returns at once, so the amount can only be read in the listener, never from this
        // method.
        notify.enqueue(UserAmountCallback(listener, context).isShow(false, true))
    }

    //获取所有的学生
    fun getStudentList(listener: OnResultListener<ArrayList<StudentBean>>) {
        val notify = RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).getStudentList()
        // This is the only request here that passes false for both isShow flags.
        notify.enqueue(StudentListCallback(listener, context).isShow(false, false))
    }

    //按名称搜索学校列表
    fun searchSchoolList(
        schoolName: String,
        listener: OnResultListener<ArrayList<SchoolBean>>
    ) {
        // The school name goes through as given, with no trimming or empty check, so an empty
        // string is still sent.
        val notify =
            RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).searchSchoolList(schoolName)
        notify.enqueue(SchoolListCallback(listener, context).isShow(true, true))
    }

    //获取年级下的班级列表
    fun getClassList(
        gradeId: String,
        listener: OnResultListener<ArrayList<ClassBean>>
    ) {
        val notify = RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).getClassList(gradeId)
        notify.enqueue(GetClassListCallback(listener, context).isShow(true, true))
    }

    //绑定学生
    fun bindStudent(
        schoolId: String,
        gradeId: String,
        classId: String,
        name: String,
        relation: String,
        listener: OnResultListener<String>,
    ) {
        // A field is added only when non-empty, and TextUtils.isEmpty is true for both null and
        // "". For example, name = "" with the other four filled gives a body with schoolId,
        // gradeId, classId and relation but no name key at all.
        val json = JSONObject()
        if (!TextUtils.isEmpty(schoolId)) {
            json.put("schoolId", schoolId)
        }
        if (!TextUtils.isEmpty(gradeId)) {
            json.put("gradeId", gradeId)
        }
        if (!TextUtils.isEmpty(classId)) {
            json.put("classId", classId)
        }
        if (!TextUtils.isEmpty(name)) {
            json.put("name", name)
        }
        if (!TextUtils.isEmpty(relation)) {
            json.put("relation", relation)
        }

        // The body is passed as the JSON text from toString(), not as the JSONObject itself.
        val notify =
            RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).bindStudent(json.toString())
        notify.enqueue(BindStudentCallback(listener, context).isShow(true, true))
    }

    //解绑学生
    fun unbindStudent(
        studentId: String,
        listener: OnResultListener<String>,
    ) {
        // unbindStudent and setDefaultStudent both send a single student id with no body and
        // differ only in endpoint and callback class.
        val notify = RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).unbindStudent(
            studentId
        )
        notify.enqueue(UnbindStudentCallback(listener, context).isShow(true, true))
    }

    //设置默认学生
    fun setDefaultStudent(
        studentId: String,
        listener: OnResultListener<String>,
    ) {
        val notify = RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).setDefaultStudent(
            studentId
        )
        notify.enqueue(SetDefaultStudentCallback(listener, context).isShow(true, true))
    }

    //获取家长号列表
    fun getFamilyNumberList(
        studentId: String,
        listener: OnResultListener<ArrayList<FamilyNumberBean>>,
    ) {
        // studentId selects whose numbers are listed; the list arrives as an ArrayList of
        // FamilyNumberBean.
        val notify = RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).getFamilyNumberList(
            studentId
        )
        notify.enqueue(GetFamilyNumberListCallback(listener, context).isShow(false, true))
    }

    //添加家长号
    fun addFamilyNumber(
        studentId: String,
        phone: String,
        relation: String,
        listener: OnResultListener<String>,
    ) {
        // The empty-field rule from bindStudent applies here: with both phone and relation empty,
        // the body is "{}" and the request is still sent.
        val json = JSONObject()
        if (!TextUtils.isEmpty(phone)) {
            json.put("phone", phone)
        }
        if (!TextUtils.isEmpty(relation)) {
            json.put("relation", relation)
        }

        // studentId travels as a separate argument beside the body, so it never appears in the
        // JSON.
        val notify = RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).addFamilyNumber(
            studentId, json.toString()
        )
        notify.enqueue(AddFamilyNumberCallback(listener, context).isShow(true, true))
    }

    //删除绑定家长号
    fun deleteFamilyNumber(id: String, listener: OnResultListener<String>) {
        // deleteFamilyNumber, deleteEmpower, deletePlanData and deletePlan each send one String id
        // with no body and report through a String listener; only endpoint and callback differ.
        val notify =
            RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).deleteFamilyNumber(id)
        notify.enqueue(DeleteFamilyNumberCallback(listener, context).isShow(true, true))
    }

    //解绑店铺
    fun deleteEmpower(storeId: String, listener: OnResultListener<String>) {
        val notify =
            RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).deleteEmpower(storeId)
        notify.enqueue(DeleteEmpowerCallback(listener, context).isShow(true, true))
    }

    //删除方案数据
    fun deletePlanData(id: String, listener: OnResultListener<String>) {
        val notify =
            RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).deletePlanData(id)
        notify.enqueue(DeletePlanDataCallback(listener, context).isShow(true, true))
    }

    // 删除方案
    fun deletePlan(id: String, listener: OnResultListener<String>) {
        val notify =
            RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).deletePlan(id)
        notify.enqueue(DeletePlanCallback(listener, context).isShow(true, true))
    }

    //修改家长号
    fun updateFamilyNumber(
        studentId: String,
        id: String,
        phone: String,
        relation: String,
        listener: OnResultListener<String>,
    ) {
        // The body is built as in addFamilyNumber, so an empty phone or relation leaves that key
        // out instead of sending an empty value.
        val json = JSONObject()
        if (!TextUtils.isEmpty(phone)) {
            json.put("phone", phone)
        }
        if (!TextUtils.isEmpty(relation)) {
            json.put("relation", relation)
        }

        // Both studentId and the family-number id go beside the body, which carries only phone and
        // relation.
        val notify =
            RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).updateFamilyNumber(
                studentId, id, json.toString()
            )
        notify.enqueue(UpdateFamilyNumberCallback(listener, context).isShow(true, true))
    }

    //修改消息已读
    fun messageApiSaveMsgRead(id: Int, type: Int, listener: OnResultListener<String>) {
        // id and type pass straight through with no range check, so 0 or negative values reach the
        // API unchanged.
        val notify =
            RetrofitHttp.getRetrofit(0).create(ParentApi::class.java)
                .messageApiSaveMsgRead(id, type)
        notify.enqueue(MessageReadCallback(listener, context).isShow(true, true))
    }

    //结束问诊
    fun endConsultPay(im: String, listener: OnResultListener<String>) {
        val notify =
            RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).endConsultPay(im)
        notify.enqueue(EndConsultPayCallback(listener, context).isShow(true, true))
    }

    //获取设备编号绑定列表
    fun listBindDevice(
        type: Int,
        id: Int,
        listener: OnResultListener<ArrayList<DeviceBean>>,
    ) {
        // listBindDevice and listBindCard take the same (type, id) pair and both deliver
        // ArrayList<DeviceBean>.
        val notify =
            RetrofitHttp.getRetrofit(0).create(ParentApi::class.java)
                .listBindDevice(type, id)
        notify.enqueue(BindDeviceListCallback(listener, context).isShow(true, true))
    }

    //获取卡号绑定列表
    fun listBindCard(
        type: Int,
        id: Int,
        listener: OnResultListener<ArrayList<DeviceBean>>,
    ) {
        val notify =
            RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).listBindCard(type, id)
        notify.enqueue(BindCardListCallback(listener, context).isShow(true, true))
    }

    //设备编号录入
    fun updateBindDevice(
        activity: Activity, text: String, id: Int,
        type: Int, listener: OnResultListener<String>,
    ) {
        // Unlike the earlier builders, text is put even when empty, so "" is sent as "text": "".
        val json = JSONObject()
        json.put("text", text)
        // Only this method builds its callback from the Activity argument instead of the stored
        // context, with the activity before the listener. The Call is chained without being kept
        // in a variable.
        RetrofitHttp.getRetrofit(0).create(ParentApi::class.java)
            .updateBindDevice(json.toString(), type, id)
            .enqueue(UpdateBindDeviceCallback(activity, listener).isShow(true, true))
    }

    //录入人脸卡号
    @Throws(JSONException::class)
    fun updateBindFace(
        cardNo: String, image: String, id: Int,
        type: Int, listener: OnResultListener<String>,
    ) {
        // @Throws matters only to Java callers, since Kotlin has no checked exceptions.
        // JSONObject.put with a String value throws JSONException only for a null key, and the
        // keys here are literals.
        val json = JSONObject()
        json.put("cardNo", cardNo)
        json.put("image", image)
        val notify =
            RetrofitHttp.getRetrofit(0).create(ParentApi::class.java)
                .updateBindFace(json.toString(), type, id)
        notify.enqueue(UpdateBindFaceCallback(listener, context).isShow(true, true))
    }

    //录入卡号
    fun updateBindCard(cardNo: String, id: Int, type: Int, listener: OnResultListener<String>) {
        // ParentApi receives (body, type, id) while this method takes (cardNo, id, type);
        // updateBindFace and updateBindDevice swap the same two Ints.
        val json = JSONObject()
        json.put("cardNo", cardNo)
        val notify =
            RetrofitHttp.getRetrofit(0).create(ParentApi::class.java)
                .updateBindCard(json.toString(), type, id)
        notify.enqueue(UpdateBindCardCallback(listener, context).isShow(true, true))
    }

    //删除{设备编码}卡号
    fun updateUnBindDevice(deviceId: Int, listener: OnResultListener<String>) {
        // Device and card removal take an Int id, while the family-number and plan deletions take
        // a String.
        val notify =
            RetrofitHttp.getRetrofit(0).create(ParentApi::class.java)
                .updateUnBindDevice(deviceId)
        notify.enqueue(UpdateUnBindDeviceCallback(listener, context).isShow(true, true))
    }

    //删除卡号
    fun updateUnBindCard(cardId: Int, listener: OnResultListener<String>) {
        val notify =
            RetrofitHttp.getRetrofit(0).create(ParentApi::class.java)
                .updateUnBindCard(cardId)
        notify.enqueue(UpdateUnBindCardCallback(listener, context).isShow(true, true))
    }

    //获取百度人脸token
    fun getBaiduFaceToken(listener: OnResultListener<BaiduTokenBean>) {
        // The token request takes no arguments. Its callback is given this repository as well as
        // the context, as are the two face-library callbacks below.
        val notify =
            RetrofitHttp.getRetrofit(0).create(ParentApi::class.java)
                .getBaiduFaceToken()
        notify.enqueue(GetBaiduFaceTokenCallback(listener, this, context).isShow(false, true))
    }

    //向百度人脸库添加人脸
    @Throws(JSONException::class)
    fun baiduFaceAdd(
        imageUrl: String, accessToken: String, groupId: String,
        userId: String, listener: OnResultListener<BaiduFaceBean>,
    ) {
        // image_type is fixed to "URL", so the image field carries imageUrl as an address; every
        // field is put without an empty check.
        val json = JSONObject()
        json.put("image", imageUrl)
        json.put("image_type", "URL")
        json.put("group_id", groupId)
        json.put("user_id", userId)
        // The access token is its own argument to baiduFaceAdd, so the body holds only the four
        // face fields.
        val notify =
            RetrofitHttp.getRetrofit(0).create(ParentApi::class.java)
                .baiduFaceAdd(json.toString(), accessToken)
        notify.enqueue(BaiduFaceAddCallback(listener, this, context).isShow(false, true))
    }

    //钱包记录列表
    fun listPayWalletRecord(pageNo: Int, listener: OnResultListener<ArrayList<WalletBean>>) {
        // pageNo passes straight through and each call yields one page as an ArrayList, so a
        // caller loading more pages must track pageNo itself.
        val notify =
            RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).listPayWalletRecord(pageNo)
        notify.enqueue(PayWalletListCallback(listener, context).isShow(false, true))
    }

    //我的店铺列表
    fun getStoreEmpowerList(pageNo: Int, listener: OnResultListener<ArrayList<StoreBean>>) {
        // getStoreEmpowerList and storeApiGetList share the page parameter and StoreBean list type
        // but use different endpoints and callbacks.
        val notify =
            RetrofitHttp.getRetrofit(0).create(ParentApi::class.java)
                .getStoreEmpowerList(pageNo)
        notify.enqueue(StoreEmpowerListCallback(listener, context).isShow(false, true))
    }

    //店铺列表
    fun storeApiGetList(pageNo: Int, listener: OnResultListener<ArrayList<StoreBean>>) {
        val notify =
            RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).storeApiGetList(pageNo)
        notify.enqueue(StoreListCallback(listener, context).isShow(false, true))
    }

    //查询支付结果
    fun checkPayment(payId: Int, listener: OnResultListener<ExpertOrderListBean>) {
        // The result for payId arrives as an ExpertOrderListBean rather than a plain flag, so
        // callers read the outcome from that bean.
        val notify =
            RetrofitHttp.getRetrofit(0).create(ParentApi::class.java)
                .checkPayment(payId)
        notify.enqueue(CheckPaymentCallback(listener, context).isShow(false, true))
    }

    //钱包记录详情
    fun getPayWalletRecord(sceneType:Int,id:Int,listener: OnResultListener<WalletDetailBean>){
        // sceneType and id pass in that order; the detail comes back as a single WalletDetailBean.
        val notify =
            RetrofitHttp.getRetrofit(0).create(ParentApi::class.java)
                .getPayWalletRecord(sceneType,id)
        notify.enqueue(PayWalletRecordCallback(listener, context).isShow(false, true))
    }

    //充值
    fun recharge(money: String, payType: Int, listener: OnResultListener<ExpertPayBean>) {
        // money stays a String while payType is put as an Int. For money = "10.00" and payType =
        // 1, the body is {"money":"10.00","payType":1}.
        val json = JSONObject()
        json.put("money", money)
        json.put("payType", payType)
        val notify =
            RetrofitHttp.getRetrofit(0).create(ParentApi::class.java)
                .recharge(json.toString())
        // Recharge reports through an ExpertPayBean listener rather than a String one like the
        // other write calls.
        notify.enqueue(RechargeCallback(listener, context).isShow(true, true))
    }

    //删除人脸
    fun deleteBindFace(cardId: Int, listener: OnResultListener<String>) {
        // deleteBindFace takes an Int cardId, like updateUnBindCard.
        val notify =
            RetrofitHttp.getRetrofit(0).create(ParentApi::class.java).deleteBindFace(cardId)
        notify.enqueue(DeleteBindFaceCallback(listener, context).isShow(true, true))
    }

    //从百度人脸库删除人脸
    fun baiduFacedelete(
        logId: String, userId: String, groupId: String,
        faceToken: String, accessToken: String, listener: OnResultListener<BaiduFaceBean>,
    ) {
        // All four fields are put without an empty check, so an empty logId or faceToken is sent
        // as "" rather than left out.
        val json = JSONObject()
        json.put("log_id", logId)
        json.put("user_id", userId)
        json.put("group_id", groupId)
        json.put("face_token", faceToken)
        val notify =
            RetrofitHttp.getRetrofit(0).create(ParentApi::class.java)
                .baiduFacedelete(json.toString(), accessToken)
        // As in the other Baidu calls, the access token sits beside the body, and the callback
        // gets this repository and isShow(false, true).
        notify.enqueue(BaiduFaceDeleteCallback(listener, this, context).isShow(false, true))
    }
}
