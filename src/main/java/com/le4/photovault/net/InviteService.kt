/*
 * Declares a Retrofit call that posts token and invitecode as form fields to api/user/checkinvite.
 * Nothing is sent until the caller executes or enqueues the Call.
 */
package com.le4.photovault.net

import com.le4.photovault.bean.InviteRepository

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface InviteService {

    @FormUrlEncoded
    @POST("api/user/checkinvite")
    fun sendPosts(
        @Field("token") token: String,
        @Field("invitecode") invitecode: String
    ): Call<InviteRepository>

}
