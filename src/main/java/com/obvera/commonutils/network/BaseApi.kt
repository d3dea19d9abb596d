/*
 * Retrofit endpoint declarations; every method returns a Call<JSONObject>, the body type that
 * MyCallBack handles.
 */
package com.obvera.commonutils.network

import okhttp3.MultipartBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface BaseApi {

    @POST("login/refreshLoginToken")
    fun refreshToken(): Call<JSONObject>

    /**
     * The file goes as a multipart part, fileType fills the path segment and the token travels as
     * a query parameter.
     */
    @Multipart
    @POST("user/uploadFile/image/{type}")
    fun uploadImage(@Path("type") fileType:String, @Query("token") token: String,
                    @Part file: MultipartBody.Part): Call<JSONObject>

    /**
     * versionCode fills the path segment and map adds any extra query parameters.
     */
    @GET("others/version/android/{code}")
    fun getVersionInfo(@Path("code") versionCode:String, @QueryMap map: Map<String, String>): Call<JSONObject>
}
