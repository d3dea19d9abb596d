/*
 * Loads the expert's order list and single orders from HomeRepository and republishes each outcome
 * as a MyResult on LiveData for the screen to observe. listConsultPayToExpert takes a type filter
 * and a page number and delivers the whole page's ArrayList as one value, so any paging or
 * appending is left to the observer. listConsultPayToExpertById delivers a single
 * ExpertOrderListBean.
 */
package com.obvera.expert.home.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obvera.commonutils.network.MyResult
import com.obvera.commonutils.network.OnResultListener
import com.obvera.expert.data.HomeRepository
import com.obvera.expert.network.bean.ExpertOrderListBean

import java.util.ArrayList

class HomeViewModel(private val repository: HomeRepository) : ViewModel() {

    private val _listConsultPayToExpertResult = MutableLiveData<MyResult<ArrayList<ExpertOrderListBean>>>()
    val listConsultPayToExpertResult: MutableLiveData<MyResult<ArrayList<ExpertOrderListBean>>> get() = _listConsultPayToExpertResult
    fun listConsultPayToExpert(type: Int, pageNo: Int) {
        repository.listConsultPayToExpert(type, pageNo, object : OnResultListener<ArrayList<ExpertOrderListBean>> {
            override fun onSuccess(result: ArrayList<ExpertOrderListBean>) {
                // Setting value directly needs this callback on the main thread, and a response
                // for a newer page or filter overwrites whatever an earlier call stored.
                _listConsultPayToExpertResult.value = MyResult(success = result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                // Only msg is kept and the Throwable is dropped, so observers cannot tell error
                // kinds apart beyond the text.
                _listConsultPayToExpertResult.value = MyResult(error = msg)
            }
        })
    }

    private val _listConsultPayToExpertByIdResult = MutableLiveData<MyResult<ExpertOrderListBean>>()
    val listConsultPayToExpertByIdResult: MutableLiveData<MyResult<ExpertOrderListBean>> get() = _listConsultPayToExpertByIdResult
    fun listConsultPayToExpertById(id: Int) {
        repository.listConsultPayToExpertById(id, object : OnResultListener<ExpertOrderListBean> {
            override fun onSuccess(result: ExpertOrderListBean) {
                _listConsultPayToExpertByIdResult.value = MyResult(success = result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _listConsultPayToExpertByIdResult.value = MyResult(error = msg)
            }
        })
    }
}
