/*
 * Declares the Retrofit endpoints for an expert's paid consultations: listing them by type and
 * page, fetching one by id, deleting a record, adding minutes and ending a session. Each method
 * returns a Retrofit Call typed as JSONObject, and nothing is sent until the caller executes or
 * enqueues it.
 */
package com.obvera.expert.network

import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

interface ExpertApi {
    /**
     * 获取付费咨询数据
     */
    @GET("information/expert/listConsultPayToExpert/{type}/{pageNo}")
    fun listConsultPayToExpert(@Path("type") type: Int,
                               @Path("pageNo") pageNo: Int): Call<JSONObject>

    /**
     * 按id获取付费咨询数据
     */
    @GET("information/expert/listConsultPayToExpertById/{id}")
    fun listConsultPayToExpertById(@Path("id") id: Int): Call<JSONObject>

    /**
     * 删除付费咨询
     */
    @DELETE("information/expert/deleteConsultPay/{recordId}")
    fun deleteConsultPay(@Path("recordId") recordId: Int): Call<JSONObject>

    /**
     * 延长付费咨询时间
     */
    @PUT("information/expert/addConsultPayTime/{im}/{minute}")
    fun addConsultPayTime(@Path("im") im: String, @Path("minute") minute: Int): Call<JSONObject>

    /**
     * 专家手动结束付费咨询
     */
    @PUT("information/expert/endConsultPay/{im}")
    fun endConsultPay(@Path("im") im: String): Call<JSONObject>
}
