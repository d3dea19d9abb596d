/*
 * Connects the parent's personal-area screens to MineRepository. Each public method passes its
 * arguments to the repository method of the same name, along with an anonymous OnResultListener.
 * That listener wraps the answer in a MyResult and stores it on a LiveData kept for that request
 * alone. Success stores MyResult(payload, null) and failure stores MyResult(null, msg), so
 * observers learn the outcome only by watching the matching property, never from a return value.
 * No state is shared between requests and no call order is enforced, so the latest answer to
 * arrive replaces the previous one. Because values are written with setValue, the repository must
 * call back on the main thread.
 */
package com.obvera.parent.mine.viewmodel

import android.app.Activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obvera.commonutils.network.MyResult
import com.obvera.commonutils.network.OnResultListener
import com.obvera.parent.data.MineRepository
import com.obvera.parent.network.bean.BaiduFaceBean
import com.obvera.parent.network.bean.BaiduTokenBean
import com.obvera.parent.network.bean.ClassBean
import com.obvera.parent.network.bean.DeviceBean
import com.obvera.parent.network.bean.ExpertOrderListBean
import com.obvera.parent.network.bean.ExpertPayBean
import com.obvera.parent.network.bean.FamilyNumberBean
import com.obvera.parent.network.bean.GradeBean
import com.obvera.parent.network.bean.SchoolBean
import com.obvera.parent.network.bean.StoreBean
import com.obvera.parent.network.bean.StudentBean
import com.obvera.parent.network.bean.WalletBean
import com.obvera.parent.network.bean.WalletDetailBean

import java.util.ArrayList

import org.json.JSONException

/**
 * Holds one MutableLiveData per request and no other state besides the repository. A ViewModel
 * outlives configuration changes, and LiveData hands its current value to each new observer. So a
 * recreated screen that observes again receives the last stored result of each request, including
 * an old error, without making a new call.
 */
class MineViewModel(private val repository: MineRepository) : ViewModel() {

    /**
     * Backing field for getUserAmount. Like every field here, it starts with no value, so
     * observers see nothing until the first answer arrives.
     */
    private val _getUserAmountResult = MutableLiveData<MyResult<String>>()
    /**
     * Every public property in this class has this shape: a getter with no logic that returns the
     * backing instance itself. An observer registered here therefore sees every value the listener
     * sets.
     */
    val getUserAmountResult: MutableLiveData<MyResult<String>>
        get() = _getUserAmountResult

    /**
     * Filled only by getStudentList. bindStudent, unbindStudent and setDefaultStudent report on
     * their own LiveData and leave this list as it was, so the screen must call getStudentList
     * again to show their effect.
     */
    private val _getStudentListResult =
        MutableLiveData<MyResult<ArrayList<StudentBean>>>()
    val getStudentListResult: MutableLiveData<MyResult<ArrayList<StudentBean>>>
        get() = _getStudentListResult

    /**
     * Holds the search answer that arrived last, which is not necessarily the answer to the query
     * sent last; see searchSchoolList.
     */
    private val _searchSchoolListResult =
        MutableLiveData<MyResult<ArrayList<SchoolBean>>>()
    val searchSchoolListResult: MutableLiveData<MyResult<ArrayList<SchoolBean>>>
        get() = _searchSchoolListResult
    private val _getGradeListResult =
        MutableLiveData<MyResult<ArrayList<GradeBean>>>()
    val getGradeListResult: MutableLiveData<MyResult<ArrayList<GradeBean>>>
        get() = _getGradeListResult
    /**
     * Holds the classes for whichever gradeId was answered last. The stored value does not record
     * which grade it belongs to.
     */
    private val _getClassListResult =
        MutableLiveData<MyResult<ArrayList<ClassBean>>>()
    val getClassListResult: MutableLiveData<MyResult<ArrayList<ClassBean>>>
        get() = _getClassListResult

    /**
     * Written by bindStudent; a success here does not refresh getStudentListResult.
     */
    private val _bindStudentResult = MutableLiveData<MyResult<String>>()
    val bindStudentResult: MutableLiveData<MyResult<String>>
        get() = _bindStudentResult
    /**
     * Written only by recharge. checkPaymentResult is a separate LiveData and recharge does not
     * update it.
     */
    private val _rechargeResult =
        MutableLiveData<MyResult<ExpertPayBean>>()
    val rechargeResult: MutableLiveData<MyResult<ExpertPayBean>>
        get() = _rechargeResult

    private val _withdrawalResult = MutableLiveData<MyResult<ExpertPayBean>>()
    val withdrawalResult: MutableLiveData<MyResult<ExpertPayBean>>
        get() = _withdrawalResult

    private val _unbindStudentResult = MutableLiveData<MyResult<String>>()
    val unbindStudentResult: MutableLiveData<MyResult<String>>
        get() = _unbindStudentResult

    private val _setDefaultStudentResult =
        MutableLiveData<MyResult<String>>()
    val setDefaultStudentResult: MutableLiveData<MyResult<String>>
        get() = _setDefaultStudentResult

    /**
     * Filled only by getFamilyNumberList. addFamilyNumber, updateFamilyNumber and
     * deleteFamilyNumber each report on their own LiveData, so this list stays stale until it is
     * fetched again.
     */
    private val _getFamilyNumberListResult =
        MutableLiveData<MyResult<ArrayList<FamilyNumberBean>>>()
    val getFamilyNumberListResult: MutableLiveData<MyResult<ArrayList<FamilyNumberBean>>>
        get() = _getFamilyNumberListResult

    private val _addFamilyNumberResult =
        MutableLiveData<MyResult<String>>()
    val addFamilyNumberResult: MutableLiveData<MyResult<String>>
        get() = _addFamilyNumberResult


    private val _deleteFamilyNumberResult =
        MutableLiveData<MyResult<String>>()
    val deleteFamilyNumberResult: MutableLiveData<MyResult<String>>
        get() = _deleteFamilyNumberResult

    /**
     * Written by deleteEmpower; getStoreEmpowerListResult keeps its old page after a deletion.
     */
    private val _deleteEmpowerResult =
        MutableLiveData<MyResult<String>>()
    val deleteEmpowerResult: MutableLiveData<MyResult<String>>
        get() = _deleteEmpowerResult
    private val _deletePlanDataResult =
        MutableLiveData<MyResult<String>>()
    val deletePlanDataResult: MutableLiveData<MyResult<String>>
        get() = _deletePlanDataResult
    private val _deletePlanResult =
        MutableLiveData<MyResult<String>>()
    val deletePlanResult: MutableLiveData<MyResult<String>>
        get() = _deletePlanResult

    private val _updateFamilyNumberResult =
        MutableLiveData<MyResult<String>>()
    val updateFamilyNumberResult: MutableLiveData<MyResult<String>>
        get() = _updateFamilyNumberResult

    private val _messageApiSaveMsgReadResult =
        MutableLiveData<MyResult<String>>()
    val messageApiSaveMsgReadResult: MutableLiveData<MyResult<String>>
        get() = _messageApiSaveMsgReadResult

    private val _endConsultPayResult =
        MutableLiveData<MyResult<String>>()
    val endConsultPayResult: MutableLiveData<MyResult<String>>
        get() = _endConsultPayResult

    /**
     * Devices and cards share the DeviceBean element type but arrive on separate LiveData. A
     * screen that observes only this property never sees listBindCard answers.
     */
    private val _listBindDeviceResult =
        MutableLiveData<MyResult<ArrayList<DeviceBean>>>()
    val listBindDeviceResult: MutableLiveData<MyResult<ArrayList<DeviceBean>>>
        get() = _listBindDeviceResult

    private val _listBindCardResult =
        MutableLiveData<MyResult<ArrayList<DeviceBean>>>()
    val listBindCardResult: MutableLiveData<MyResult<ArrayList<DeviceBean>>>
        get() = _listBindCardResult

    private val _updateBindDeviceResult =
        MutableLiveData<MyResult<String>>()
    val updateBindDeviceResult: MutableLiveData<MyResult<String>>
        get() = _updateBindDeviceResult

    private val _updateBindFaceResult =
        MutableLiveData<MyResult<String>>()
    val updateBindFaceResult: MutableLiveData<MyResult<String>>
        get() = _updateBindFaceResult

    private val _updateBindCardResult =
        MutableLiveData<MyResult<String>>()
    val updateBindCardResult: MutableLiveData<MyResult<String>>
        get() = _updateBindCardResult

    private val _updateUnBindCardResult =
        MutableLiveData<MyResult<String>>()
    val updateUnBindCardResult: MutableLiveData<MyResult<String>>
        get() = _updateUnBindCardResult

    private val _updateUnBindDeviceResult =
        MutableLiveData<MyResult<String>>()
    val updateUnBindDeviceResult: MutableLiveData<MyResult<String>>
        get() = _updateUnBindDeviceResult


    /**
     * Face add and face delete both carry a BaiduFaceBean, but each has its own LiveData, so an
     * add result can never be mistaken for a delete result.
     */
    private val _baiduFaceAddResult =
        MutableLiveData<MyResult<BaiduFaceBean>>()
    val baiduFaceAddResult: MutableLiveData<MyResult<BaiduFaceBean>>
        get() = _baiduFaceAddResult

    private val _baiduFacedeleteResult =
        MutableLiveData<MyResult<BaiduFaceBean>>()
    val baiduFacedeleteResult: MutableLiveData<MyResult<BaiduFaceBean>>
        get() = _baiduFacedeleteResult

    /**
     * The token bean ends up here only. No other field keeps a copy of it.
     */
    private val _getBaiduFaceTokenResult =
        MutableLiveData<MyResult<BaiduTokenBean>>()
    val getBaiduFaceTokenResult: MutableLiveData<MyResult<BaiduTokenBean>>
        get() = _getBaiduFaceTokenResult

    /**
     * Holds one page at a time; see listPayWalletRecord for how pages replace each other.
     */
    private val _listPayWalletRecordResult =
        MutableLiveData<MyResult<ArrayList<WalletBean>>>()
    val listPayWalletRecordResult: MutableLiveData<MyResult<ArrayList<WalletBean>>>
        get() = _listPayWalletRecordResult

    /**
     * Two StoreBean lists are kept apart: this one is filled by getStoreEmpowerList, and
     * storeApiGetListResult by storeApiGetList.
     */
    private val _getStoreEmpowerListResult =
        MutableLiveData<MyResult<ArrayList<StoreBean>>>()

    val getStoreEmpowerListResult: MutableLiveData<MyResult<ArrayList<StoreBean>>>
        get() = _getStoreEmpowerListResult

    private val _storeApiGetListResult =
        MutableLiveData<MyResult<ArrayList<StoreBean>>>()

    val storeApiGetListResult: MutableLiveData<MyResult<ArrayList<StoreBean>>>
        get() = _storeApiGetListResult

    private val _getPayWalletRecordResult =
        MutableLiveData<MyResult<WalletDetailBean>>()
    val getPayWalletRecordResult: MutableLiveData<MyResult<WalletDetailBean>>
        get() = _getPayWalletRecordResult


    /**
     * Written once per checkPayment call; recharge and the wallet requests never write to it.
     */
    private val _checkPaymentResult =
        MutableLiveData<MyResult<ExpertOrderListBean>>()
    val checkPaymentResult: MutableLiveData<MyResult<ExpertOrderListBean>>
        get() = _checkPaymentResult

    private val _deleteBindFaceResult =
        MutableLiveData<MyResult<String>>()
    val deleteBindFaceResult: MutableLiveData<MyResult<String>>
        get() = _deleteBindFaceResult

    /**
     * Takes no arguments, so every call asks for the same value. LiveData dispatches each setValue
     * without comparing it to the current value, so two quick calls reach observers as two
     * deliveries even if the amounts are equal.
     */
    fun getUserAmount() {
        repository.getUserAmount(object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                // The result parameter has a non-null Kotlin type, so a success always stores a
                // non-null payload in the first slot.
                _getUserAmountResult.value = MyResult(result, null)
            }

            override fun onError(msg: String?, e: Throwable?) {
               // The Throwable is dropped here and in every other onError in this class; only msg
               // reaches the LiveData. When msg is null the stored MyResult has null in both
               // slots, so a null payload on its own is what marks a failure.
               _getUserAmountResult.value = MyResult(null, msg)
            }
        });
    }

    /**
     * Reads the bound students for the current account; no identifier is passed from here.
     */
    fun getStudentList() {
        repository.getStudentList(object : OnResultListener<ArrayList<StudentBean>> {
            override fun onSuccess(result: ArrayList<StudentBean>) {
               _getStudentListResult.value = MyResult(result, null)
            }

            override fun onError(msg: String?, e: Throwable?) {
               _getStudentListResult.value = MyResult(null, msg)
            }
        });
    }

    /**
     * Passes schoolName unchanged, including an empty string. Every call writes to the same
     * LiveData in the order answers arrive. If the user types "ab" and then "abc" and the answer
     * for "ab" comes back last, the "ab" results stay on screen.
     */
    fun searchSchoolList(schoolName: String) {
        repository.searchSchoolList(
            schoolName,
            object : OnResultListener<ArrayList<SchoolBean>> {
                override fun onSuccess(result: ArrayList<SchoolBean>) {
                   _searchSchoolListResult.value = MyResult(result, null)
                }

                override fun onError(msg: String?, e: Throwable?) {
                   _searchSchoolListResult.value = MyResult(null, msg)
                }
            })
    }


    /**
     * Does not check gradeId; an empty id is forwarded as is, and whatever the repository answers
     * replaces the previous class list.
     */
    fun getClassList(gradeId: String) {
        repository.getClassList(
            gradeId,
            object : OnResultListener<ArrayList<ClassBean>> {
                override fun onSuccess(result: ArrayList<ClassBean>) {
                   _getClassListResult.value = MyResult(result, null)
                }

                override fun onError(msg: String?, e: Throwable?) {
                   _getClassListResult.value = MyResult(null, msg)
                }
            })
    }

    /**
     * All five arguments are Strings passed to the repository in this same order, with relation
     * last after name. Because they share a type, swapped ids still compile.
     */
    fun bindStudent(schoolId: String, gradeId: String, classId: String, name: String, relation: String) {
        repository.bindStudent(schoolId, gradeId, classId, name,relation, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _bindStudentResult.value = MyResult(result, null)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _bindStudentResult.value = MyResult(null, msg)
            }
        });
    }

    /**
     * money stays a String. Nothing here parses or checks it, so "0", "" or "12.50" all reach the
     * repository exactly as given. payType is an Int forwarded unchanged.
     */
    fun recharge(money: String, payType: Int) {
        repository.recharge(money,payType, object : OnResultListener<ExpertPayBean> {
            override fun onSuccess(result: ExpertPayBean) {
               _rechargeResult.value = MyResult(result, null)
            }

            override fun onError(msg: String?, e: Throwable?) {
               _rechargeResult.value = MyResult(null, msg)
            }
        })
    }



    /**
     * Only unbindStudentResult changes; the student list keeps the unbound entry until
     * getStudentList runs again.
     */
    fun unbindStudent(studentId: String) {
        repository.unbindStudent(studentId, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
               _unbindStudentResult.value = MyResult(result, null)
            }

            override fun onError(msg: String?, e: Throwable?) {
               _unbindStudentResult.value = MyResult(null, msg)
            }
        });
    }

    /**
     * A success here does not mark any entry in getStudentListResult as the default. The screen
     * has to re-fetch the list or track the choice itself.
     */
    fun setDefaultStudent(studentId: String) {
        repository.setDefaultStudent(studentId, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _setDefaultStudentResult.value = MyResult(result, null)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _setDefaultStudentResult.value = MyResult(null, msg)
            }
        });
    }

    /**
     * Each call replaces the whole list. Calling it for student A and then student B leaves only
     * B's numbers, with nothing in the value saying which student they belong to.
     */
    fun getFamilyNumberList(studentId: String) {
        repository.getFamilyNumberList(studentId,
            object : OnResultListener<ArrayList<FamilyNumberBean>> {
                override fun onSuccess(result: ArrayList<FamilyNumberBean>) {
                    _getFamilyNumberListResult.value = MyResult(result, null)
                }

                override fun onError(msg: String?, e: Throwable?) {
                    _getFamilyNumberListResult.value = MyResult(null, msg)
                }
            })
    }

    /**
     * studentId, phone and relation are forwarded in that order. phone is not formatted or checked
     * before the call.
     */
    fun addFamilyNumber(studentId: String, phone: String, relation: String) {
        repository.addFamilyNumber(studentId, phone, relation,object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _addFamilyNumberResult.value = MyResult(result, null)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _addFamilyNumberResult.value = MyResult(null, msg)
            }
        });
    }

    /**
     * Takes the id of one family-number entry, not the studentId that getFamilyNumberList and
     * addFamilyNumber use.
     */
    fun deleteFamilyNumber(id: String) {
        repository.deleteFamilyNumber(id, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
               _deleteFamilyNumberResult.value = MyResult(result, null)
            }

            override fun onError(msg: String?, e: Throwable?) {
               _deleteFamilyNumberResult.value = MyResult(null, msg)
            }
        });
    }

    /**
     * A String id is forwarded as is; the outcome lands only on deleteEmpowerResult.
     */
    fun deleteEmpower(id: String) {
        repository.deleteEmpower(id, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _deleteEmpowerResult.value = MyResult(result, null)
            }

            override fun onError(msg: String?, e: Throwable?) {
               _deleteEmpowerResult.value = MyResult(null, msg)
            }
        });
    }

    /**
     * deletePlanData and deletePlan both take a String id but report on different LiveData, so an
     * observer of one never learns about the other.
     */
    fun deletePlanData(id: String) {
        repository.deletePlanData(id, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
               _deletePlanDataResult.value = MyResult(result, null)
            }

            override fun onError(msg: String?, e: Throwable?) {
               _deletePlanDataResult.value = MyResult(null, msg)
            }
        });
    }

    fun deletePlan(id: String) {
        repository.deletePlan(id, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
               _deletePlanResult.value = MyResult(result, null)
            }

            override fun onError(msg: String?, e: Throwable?) {
               _deletePlanResult.value = MyResult(null, msg)
            }
        });
    }

    /**
     * The im value is forwarded unchanged, and the String answer is stored on endConsultPayResult.
     */
    fun endConsultPay(im: String) {
        repository.endConsultPay(im, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
               _endConsultPayResult.value = MyResult(result, null)
            }

            override fun onError(msg: String?, e: Throwable?) {
               _endConsultPayResult.value = MyResult(null, msg)
            }
        });
    }

    /**
     * Needs both the student's id and the entry's id. Both are Strings passed by position, so
     * passing them in the wrong order still compiles.
     */
    fun updateFamilyNumber(
        studentId: String,
        id: String,
        phone: String,
        relation: String
    ) {
        repository.updateFamilyNumber(
            studentId,
            id,
            phone,
            relation,
            object : OnResultListener<String> {
                override fun onSuccess(result: String) {
                    _updateFamilyNumberResult.value = MyResult(result, null)
                }

                override fun onError(msg: String?, e: Throwable?) {
                   _updateFamilyNumberResult.value = MyResult(null, msg)
                }
            })
    }
    /**
     * Takes id before type, while listBindDevice and listBindCard take type before id. All of
     * these are Int, so a swapped call compiles and sends the values in the wrong places.
     */
    fun messageApiSaveMsgRead(id:Int,type:Int) {
        repository.messageApiSaveMsgRead(
            id,
            type,
            object : OnResultListener<String> {
                override fun onSuccess(result: String) {
                    _messageApiSaveMsgReadResult.value = MyResult(result, null)
                }

                override fun onError(msg: String?, e: Throwable?) {
                    _messageApiSaveMsgReadResult.value = MyResult(null, msg)
                }
            })
    }

    /**
     * Each call replaces the stored device list. A later call with a different type or id
     * overwrites the earlier answer, and the value does not say which pair it was for.
     */
    fun listBindDevice(type: Int, id: Int) {
        repository.listBindDevice(
            type,
            id,
            object : OnResultListener<ArrayList<DeviceBean>> {
                override fun onSuccess(result: ArrayList<DeviceBean>) {
                   _listBindDeviceResult.value = MyResult(result, null)
                }

                override fun onError(msg: String?, e: Throwable?) {
                   _listBindDeviceResult.value = MyResult(null, msg)
                }
            })

    }

    /**
     * Same shape as listBindDevice, but the answer goes only to listBindCardResult.
     */
    fun listBindCard(type: Int, id: Int) {
        repository.listBindCard(
            type,
            id,
            object : OnResultListener<ArrayList<DeviceBean>> {
                override fun onSuccess(result: ArrayList<DeviceBean>) {
                   _listBindCardResult.value = MyResult(result, null)
                }

                override fun onError(msg: String?, e: Throwable?) {
                   _listBindCardResult.value = MyResult(null, msg)
                }
            })

    }

    /**
     * The Activity is handed to the repository for this call only. No field in this class stores
     * it, and the listener below does not use it.
     */
    fun updateBindDevice(activity: Activity,text: String, id: Int, type: Int) {
        repository.updateBindDevice(
            activity,
            text,
            id,
            type,
            object : OnResultListener<String> {
                override fun onSuccess(result: String) {
                   _updateBindDeviceResult.value = MyResult(result, null)
                }

                override fun onError(msg: String?, e: Throwable?) {
                   _updateBindDeviceResult.value = MyResult(null, msg)
                }
            })

    }

    /**
     * The annotation declares JSONException for Java callers. The only statement in the method is
     * the repository call, so such an exception can come only from there. It would reach the
     * caller directly and would not become an updateBindFaceResult value.
     */
    @Throws(JSONException::class)
    fun updateBindFace(cardNo: String,image: String,id: Int,type: Int) {
        repository.updateBindFace(
            cardNo,image,
            id,
            type,
            object : OnResultListener<String> {
                override fun onSuccess(result: String) {
                   _updateBindFaceResult.value = MyResult(result, null)
                }

                override fun onError(msg: String?, e: Throwable?) {
                   _updateBindFaceResult.value = MyResult(null, msg)
                }
            })

    }
    /**
     * cardNo is a String; id and type are Ints in the same order as updateBindFace, without the
     * image argument.
     */
    fun updateBindCard(cardNo: String, id: Int, type: Int) {
        repository.updateBindCard(
            cardNo,
            id,
            type,
            object : OnResultListener<String> {
                override fun onSuccess(result: String) {
                   _updateBindCardResult.value = MyResult(result, null)
                }

                override fun onError(msg: String?, e: Throwable?) {
                   _updateBindCardResult.value = MyResult(null, msg)
                }
            })

    }
    /**
     * Takes only the device id. The device list keeps the unbound entry until listBindDevice is
     * called again.
     */
    fun updateUnBindDevice(deviceId: Int) {
        repository.updateUnBindDevice(
            deviceId,
            object : OnResultListener<String> {
                override fun onSuccess(result: String) {
                   _updateUnBindDeviceResult.value = MyResult(result, null)
                }

                override fun onError(msg: String?, e: Throwable?) {
                   _updateUnBindDeviceResult.value = MyResult(null, msg)
                }
            })

    }
    /**
     * Takes only the card id; listBindCardResult is not refreshed by this call.
     */
    fun updateUnBindCard(cardId: Int) {
        repository.updateUnBindCard(
            cardId,
            object : OnResultListener<String> {
                override fun onSuccess(result: String) {
                   _updateUnBindCardResult.value = MyResult(result, null)
                }

                override fun onError(msg: String?, e: Throwable?) {
                   _updateUnBindCardResult.value = MyResult(null, msg)
                }
            })

    }

    /**
     * The token is only posted to getBaiduFaceTokenResult. Because this class keeps no copy,
     * baiduFaceAdd and baiduFacedelete must be given accessToken by the caller on each call.
     */
    fun getBaiduFaceToken() {
        repository.getBaiduFaceToken(object : OnResultListener<BaiduTokenBean> {
            override fun onSuccess(result: BaiduTokenBean) {
               _getBaiduFaceTokenResult.value = MyResult(result, null)
            }

            override fun onError(msg: String?, e: Throwable?) {
               _getBaiduFaceTokenResult.value = MyResult(null, msg)
            }
        });
    }

    /**
     * Argument order is imageUrl, accessToken, groupId, userId. baiduFacedelete instead takes
     * userId and groupId early and accessToken last. All are Strings, so a mix-up compiles. As
     * with updateBindFace, a JSONException from the repository call reaches the caller, not the
     * LiveData.
     */
    @Throws(JSONException::class)
    fun baiduFaceAdd(imageUrl: String, accessToken: String, groupId: String, userId: String) {
        repository.baiduFaceAdd(
            imageUrl, accessToken, groupId, userId,
            object : OnResultListener<BaiduFaceBean> {
                override fun onSuccess(result: BaiduFaceBean) {
                   _baiduFaceAddResult.value = MyResult(result, null)
                }

                override fun onError(msg: String?, e: Throwable?) {
                   _baiduFaceAddResult.value = MyResult(null, msg)
                }
            })
    }

    /**
     * Five String parameters are forwarded in this exact order: logId, userId, groupId, faceToken,
     * accessToken. The compiler cannot catch a swap between them.
     */
    fun baiduFacedelete(
        logId: String,
        userId: String,
        groupId: String,
        faceToken: String,
        accessToken: String
    ) {
        repository.baiduFacedelete(
            logId, userId, groupId, faceToken, accessToken,
            object : OnResultListener<BaiduFaceBean> {
                override fun onSuccess(result: BaiduFaceBean) {
                   _baiduFacedeleteResult.value = MyResult(result, null)
                }

                override fun onError(msg: String?, e: Throwable?) {
                  _baiduFacedeleteResult.value = MyResult(null, msg)
                }
            })
    }

    /**
     * Each page replaces the previous value instead of being appended. After calling with pageNo 1
     * and then 2, the LiveData holds only page 2's list, so a screen showing both pages must keep
     * page 1 itself. No page range is checked here.
     */
    fun listPayWalletRecord(pageNo: Int) {
        repository.listPayWalletRecord(
            pageNo,
            object : OnResultListener<ArrayList<WalletBean>> {
                override fun onSuccess(result: ArrayList<WalletBean>) {
                  _listPayWalletRecordResult.value = MyResult(result, null)
                }

                override fun onError(msg: String?, e: Throwable?) {
                  _listPayWalletRecordResult.value = MyResult(null, msg)
                }
            })
    }
    /**
     * Paged like listPayWalletRecord: every pageNo replaces the stored list, and merging pages is
     * left to the observer.
     */
    fun getStoreEmpowerList(pageNo: Int) {
        repository.getStoreEmpowerList(
            pageNo,
            object : OnResultListener<ArrayList<StoreBean>> {
                override fun onSuccess(result: ArrayList<StoreBean>) {
                    _getStoreEmpowerListResult.value = MyResult(result, null)
                }

                override fun onError(msg: String?, e: Throwable?) {
                    _getStoreEmpowerListResult.value = MyResult(null, msg)
                }
            })
    }
    /**
     * Same paging rule as getStoreEmpowerList, but the answer goes to storeApiGetListResult. So
     * the two store lists never overwrite each other.
     */
    fun storeApiGetList(pageNo: Int) {
        repository.storeApiGetList(
            pageNo,
            object : OnResultListener<ArrayList<StoreBean>> {
                override fun onSuccess(result: ArrayList<StoreBean>) {
                    _storeApiGetListResult.value = MyResult(result, null)
                }

                override fun onError(msg: String?, e: Throwable?) {
                    _storeApiGetListResult.value = MyResult(null, msg)
                }
            })
    }
    /**
     * sceneType and id are both Int and are forwarded in this order. The single WalletDetailBean
     * answer replaces any earlier detail.
     */
    fun getPayWalletRecord(sceneType: Int, id: Int) {
        repository.getPayWalletRecord(
            sceneType,
            id,
            object : OnResultListener<WalletDetailBean> {
                override fun onSuccess(result: WalletDetailBean) {
                   _getPayWalletRecordResult.value = MyResult(result, null)
                }

                override fun onError(msg: String?, e: Throwable?) {
                   _getPayWalletRecordResult.value = MyResult(null, msg)
                }
            })
    }

    /**
     * One check per call; nothing here repeats it. Any polling has to come from the caller calling
     * again with the same payId, and each answer replaces the last.
     */
    fun checkPayment(payId: Int) {
        repository.checkPayment(payId,
            object : OnResultListener<ExpertOrderListBean> {
                override fun onSuccess(result: ExpertOrderListBean) {
                   _checkPaymentResult.value = MyResult(result, null)
                }

                override fun onError(msg: String?, e: Throwable?) {
                    _checkPaymentResult.value = MyResult(null, msg)
                }
            })
    }

    /**
     * Takes an Int id, while baiduFacedelete takes String tokens. The two report on separate
     * LiveData, so a success here says nothing about the face record removed through
     * baiduFacedelete.
     */
    fun deleteBindFace(id: Int) {
        repository.deleteBindFace(id, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _deleteBindFaceResult.value = MyResult(result, null)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _deleteBindFaceResult.value = MyResult(null, msg)
            }
        });
    }


}
