/*
 * Declares three Retrofit form posts to the sms endpoints, and each reply is parsed into
 * RegisterRepository. Two of them use api/sms/send and differ only in their fields.
 */
package com.le4.photovault.net

import com.le4.photovault.bean.RegisterRepository

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface RegisterPostService {

    @FormUrlEncoded
    @POST("api/sms/send")
    fun sendPosts(
        @Field("mobile") mobile: String
    ): Call<RegisterRepository>

    /**
     * Uses the same path as sendPosts, but sends token and event instead of mobile.
     */
    @FormUrlEncoded
    @POST("api/sms/send")
    fun sendForgetPasswordCode(
        @Field("token") token: String,
        @Field("event") event: String
    ): Call<RegisterRepository>

    /**
     * Posts to api/sms/check with the token, captcha and event fields.
     */
    @FormUrlEncoded
    @POST("api/sms/check")
    fun sendForgetPasswordVerify(
        @Field("token") token: String,
        @Field("captcha") captcha: String,
        @Field("event") event: String
    ): Call<RegisterRepository>
}
