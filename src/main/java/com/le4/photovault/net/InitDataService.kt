/*
 * Declares a Retrofit call that posts the token as a form field to api/user/index and parses the
 * reply into InitDataRepository.
 */
package com.le4.photovault.net

import com.le4.photovault.bean.InitDataRepository

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface InitDataService {

    @FormUrlEncoded
    @POST("api/user/index")
    fun sendPosts(
        @Field("token") token: String
    ): Call<InitDataRepository>

}
