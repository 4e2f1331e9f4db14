/*
 * Holds a status code, message, time text and a nested, typed Data payload.
 */
package com.le4.photovault.bean

data class LoginRepository(
    var code: Int,
    var msg: String,
    var time: String,
    var data: Data
) {
    /**
     * Only noads and expires_in are Ints; every other field is a non-null String.
     */
    data class Data(
        var noads: Int,
        var id: String,
        var username: String,
        var nickname: String,
        var mobile: String,
        var avatar: String,
        var score: String,
        var invitecode: String,
        var activecode: String,
        var token: String,
        var user_id: String,
        var createtime: String,
        var expiretime: String,
        var expires_in: Int
    )
}
