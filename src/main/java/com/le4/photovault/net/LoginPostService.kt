/*
 * Declares a Retrofit call that posts mobile and captcha as form fields to api/user/mobilelogin
 * and parses the reply into LoginRepository.
 */
package com.le4.photovault.net

import com.le4.photovault.bean.LoginRepository

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LoginPostService {

    @FormUrlEncoded
    @POST("api/user/mobilelogin")
    fun sendPosts(
        @Field("mobile") mobile: String,
        @Field("captcha") captcha: String
    ): Call<LoginRepository>

}
