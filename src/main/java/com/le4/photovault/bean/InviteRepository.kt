/*
 * Holds a status code, message, time text and a payload typed only as Any.
 */
package com.le4.photovault.bean

data class InviteRepository(
    var code: Int,
    var msg: String,
    var time: String,
    var data: Any
)
