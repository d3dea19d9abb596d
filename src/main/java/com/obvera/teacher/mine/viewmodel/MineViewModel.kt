/*
 * Turns MineRepository's callback results into LiveData for observers. Each request method gives
 * the repository an anonymous OnResultListener, which writes a MyResult into that request's
 * private MutableLiveData. Observers read the result through the matching public property. The
 * three requests are independent and share no state.
 */
package com.obvera.teacher.mine.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obvera.commonutils.network.MyResult
import com.obvera.commonutils.network.OnResultListener
import com.obvera.teacher.data.MineRepository
import com.obvera.teacher.network.bean.MyClassBean
import com.obvera.teacher.network.bean.MyPointBean
import com.obvera.teacher.network.bean.MyStudentBean

class MineViewModel (

        private val repository: MineRepository

) :

        ViewModel() {

    private val _getMyClassListResult = MutableLiveData<MyResult<ArrayList<MyClassBean>>>()
    /**
     * Exposes the same object as the private field, typed as MutableLiveData.
     */
    val getMyClassListResult: MutableLiveData<MyResult<ArrayList<MyClassBean>>> =
            _getMyClassListResult

    /**
     * Setting value directly requires the listener to be called on the main thread. A later call
     * replaces the earlier result, so observers see only the latest one.
     */
    fun getMyClassList() {
        repository.getMyClassList(object : OnResultListener<ArrayList<MyClassBean>> {
            override fun onSuccess(result: ArrayList<MyClassBean>) {
                _getMyClassListResult.value = MyResult(result)
            }

            // Only the message is kept; the Throwable is dropped.
            override fun onError(msg: String?, e: Throwable?) {
                _getMyClassListResult.value = MyResult(error = msg)
            }
        })
    }

    //班级学生列表
    private val _getClassStudentListResult = MutableLiveData<MyResult<ArrayList<MyStudentBean>>>()
    val getClassStudentListResult: MutableLiveData<MyResult<ArrayList<MyStudentBean>>> =
            _getClassStudentListResult

    /**
     * Both ids are passed to the repository unchanged, with no check for empty strings.
     */
    fun getClassStudentList(schoolId:String,classId:String) {
        repository.getClassStudentList(schoolId,classId,object : OnResultListener<ArrayList<MyStudentBean>> {
            override fun onSuccess(result: ArrayList<MyStudentBean>) {
                _getClassStudentListResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _getClassStudentListResult.value = MyResult(error = msg)
            }
        })
    }



    //查询积分
    private val _shopGetMyPointResult = MutableLiveData<MyResult<MyPointBean>>()
    val shopGetMyPointResult: MutableLiveData<MyResult<MyPointBean>> =
        _shopGetMyPointResult

    /**
     * Same pattern as getMyClassList, for a single MyPointBean rather than a list.
     */
    fun shopGetMyPoint() {
        repository.shopGetMyPoint(object : OnResultListener<MyPointBean> {
            override fun onSuccess(result: MyPointBean) {
                _shopGetMyPointResult.value = MyResult(result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _shopGetMyPointResult.value = MyResult(error = msg)
            }
        })
    }
}
