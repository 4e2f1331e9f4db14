/*
 * Same shape as InviteRepository: code, message, time text and a payload typed only as Any.
 */
package com.le4.photovault.bean

data class RegisterRepository(
    var code: Int,
    var msg: String,
    var time: String,
    var data: Any
)
