/*
 * Fetches advertise lists and an invitation QR code through the repository and publishes each
 * outcome on its own LiveData. It also keeps a local JSON copy of the user's advertise list under
 * the sp_advertise_data key. handlerAdvData merges a freshly fetched result into that copy after
 * dropping entries outside their time window. getMaxAdvID reads the same copy back to find the
 * highest stored id, and getAvailableAdvData is the time filter they share.
 */
package com.obvera.commonui.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obvera.commonui.data.AdvertiseRepository
import com.obvera.commonui.network.bean.AdvertiseBean
import com.obvera.commonui.network.bean.AdvertiseResult
import com.obvera.commonui.network.bean.InvitateBean
import com.obvera.commonutils.network.MyResult
import com.obvera.commonutils.network.OnResultListener
import com.obvera.commonutils.utils.SpUtils
import com.google.gson.Gson

class AdvertiseViewModel(private val repository: AdvertiseRepository) : ViewModel() {
    /**
     * Success wraps the result, while failure stores null with the listener's message and drops
     * the throwable. Because value is set directly, the repository must invoke the listener on the
     * main thread.
     */
    private val _getAdvertiseListResult = MutableLiveData<MyResult<AdvertiseResult>>()
    val getAdvertiseListResult: MutableLiveData<MyResult<AdvertiseResult>> =
        _getAdvertiseListResult

    private val _openGetAdvListResult = MutableLiveData<MyResult<AdvertiseResult>>()
    val openGetAdvListResult: MutableLiveData<MyResult<AdvertiseResult>> =
        _openGetAdvListResult

    private val _getQrcodeResult = MutableLiveData<MyResult<InvitateBean>>()
    val getQrcodeResult: MutableLiveData<MyResult<InvitateBean>> =
        _getQrcodeResult

    /**
     * 获取教学广告列表 type为0时忽略 广告位类型（1学校上传广告，2平台发布广告）
     */
    fun getAdvertiseList(pageNo: Int, type: Int, coverType: Int, pageSize: Int, id: String) {
        repository.getAdvertiseList(pageNo,
            type,
            coverType,
            pageSize,
            id,
            object : OnResultListener<AdvertiseResult> {
                override fun onSuccess(result: AdvertiseResult) {
                    _getAdvertiseListResult.value = MyResult(result)
                }

                override fun onError(msg: String?, e: Throwable?) {
                    _getAdvertiseListResult.value = MyResult(null, msg)
                }
            })
    }

    /**
     * Returns "0" when nothing is stored or the stored list is empty. For stored ids 3, 12 and 7,
     * the sorted array is [3, 7, 12] and "12" is returned.
     */
    fun getMaxAdvID(): String {
        var maxId = "0"
        val advertiseData = SpUtils.getStringNotSp("sp_advertise_data")
        if (!TextUtils.isEmpty(advertiseData)) {
            val result = Gson().fromJson(advertiseData, AdvertiseResult::class.java)
            if (result.list.isNotEmpty()) {
                val ids = IntArray(result.list.size)
                for (i in result.list.indices) {
                    // Ids are compared as integers after toInt, so 12 ranks above 7, where a
                    // string comparison would put "7" first.
                    ids[i] = result.list[i].id.toInt()
                }
                ids.sort()
                maxId = ids[ids.size - 1].toString()
            }
        }
        return maxId
    }

    /**
     * 获取在有效期内的广告列表
     */
    fun getAvailableAdvData(list: ArrayList<AdvertiseBean>): ArrayList<AdvertiseBean> {
        val availableList: ArrayList<AdvertiseBean> = ArrayList()
        for (bean in list) {
            // Both times are compared with the current time in seconds, so they hold epoch
            // seconds. Both bounds are strict: with start 100 and end 200, an entry is kept at 150
            // but dropped at exactly 100 or 200.
            if (bean.startTime.toLong() < (System.currentTimeMillis() / 1000) && bean.endTime.toLong() > System.currentTimeMillis() / 1000) {
                availableList.add(bean)
            }
        }
        return availableList
    }

    /**
     * 处理用户广告信息
     */
    fun handlerAdvData(advertiseResult: AdvertiseResult) {
        //新加的用户广告
        val newAdvList = getAvailableAdvData(advertiseResult.list)
        //原有的用户广告
        val advertiseData = SpUtils.getStringNotSp("sp_advertise_data")
        // With no stored copy, or a stored copy whose list is empty, the filtered new entries
        // replace the stored data outright. The !! is reached only after isEmpty has ruled out
        // null.
        if (TextUtils.isEmpty(advertiseData) || advertiseData!!.contains("\"list\":[]")) {
            // This rewrites the caller's advertiseResult in place, so after the call its list
            // holds only in-window entries.
            advertiseResult.list.clear()
            advertiseResult.list.addAll(newAdvList)
            val result = Gson().toJson(advertiseResult)
            SpUtils.putNotSp("sp_advertise_data", result)
        } else {
            val result = Gson().fromJson(advertiseData, AdvertiseResult::class.java)
            // Stored entries are filtered again too, so ads that expired since the last save are
            // pruned on every merge.
            val oldAdvList = getAvailableAdvData(result.list)
            result.list.clear()
            result.list.addAll(oldAdvList)
            // Surviving old entries come first, followed by the new ones.
            result.list.addAll(newAdvList)
            val advData = Gson().toJson(result)
            SpUtils.putNotSp("sp_advertise_data", advData)
        }
    }

    /**
     * 开屏广告列表
     */
    fun openGetAdvList(pageNo: Int, type: Int, port: Int, pageSize: Int) {
        // Follows the same wrapping as getAdvertiseList but publishes on its own LiveData, so the
        // two requests never overwrite each other's result.
        repository.openGetAdvList(pageNo,
            type,
            port,
            pageSize,
            object : OnResultListener<AdvertiseResult> {
                override fun onSuccess(result: AdvertiseResult) {
                    _openGetAdvListResult.value = MyResult(result)
                }

                override fun onError(msg: String?, e: Throwable?) {
                    _openGetAdvListResult.value = MyResult(null, msg)
                }
            })
    }

    /**
     * 获取邀请二维码
     */
    fun getQrcode(classId: String, gradeId: String, schoolId: String) {
        repository.getQrcode(classId, gradeId, schoolId, object : OnResultListener<InvitateBean> {
            override fun onSuccess(result: InvitateBean) {
                _getQrcodeResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getQrcodeResult.value = MyResult(null, msg)
            }
        })
    }
}
