/*
 * Exposes three expert consult-payment actions to the UI. Each public method passes its arguments
 * to ExpertRepository and turns the listener callback into a MyResult on its own LiveData. On
 * success, the repository's string goes into success. On failure, only the message goes into error
 * and the Throwable is dropped. The public getters return the same mutable object as the private
 * backing field, so each result stream is shared state that every later call overwrites.
 */
package com.obvera.expert.home.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obvera.commonutils.network.MyResult
import com.obvera.commonutils.network.OnResultListener
import com.obvera.expert.data.ExpertRepository

class ExpertViewModel(private val repository: ExpertRepository) : ViewModel() {

    private val _addConsultPayTimeResult = MutableLiveData<MyResult<String>>()
    val addConsultPayTimeResult: MutableLiveData<MyResult<String>> get() = _addConsultPayTimeResult
    fun addConsultPayTime(im: String, minute: Int) {
        repository.addConsultPayTime(im, minute, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                // Setting value rather than posting requires the repository to call back on the
                // main thread. Overlapping calls are not matched to their requests, so observers
                // keep whichever callback arrives last.
                _addConsultPayTimeResult.value = MyResult(success = result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _addConsultPayTimeResult.value = MyResult(error = msg)
            }
        })
    }

    private val _deleteConsultPayResult = MutableLiveData<MyResult<String>>()
    val deleteConsultPayResult: MutableLiveData<MyResult<String>> get() = _deleteConsultPayResult
    fun deleteConsultPay(recordId: Int) {
        repository.deleteConsultPay(recordId, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _deleteConsultPayResult.value = MyResult(success = result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _deleteConsultPayResult.value = MyResult(error = msg)
            }
        })
    }

    private val _endConsultPayResult = MutableLiveData<MyResult<String>>()
    val endConsultPayResult: MutableLiveData<MyResult<String>> get() = _endConsultPayResult
    fun endConsultPay(im: String) {
        repository.endConsultPay(im, object : OnResultListener<String> {
            override fun onSuccess(result: String) {
                _endConsultPayResult.value = MyResult(success = result)
            }

            override fun onError(msg: String?, e: Throwable?) {
                _endConsultPayResult.value = MyResult(error = msg)
            }
        })
    }
}
