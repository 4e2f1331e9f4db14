package com.le4.photovault.bean

data class InitDataRepository(
    var code: Int,
    var msg: String,
    var time: String,
    var data: Data
) {
    /**
     * Everything arrives as a string except noads, which is Int.
     */
    data class Data(
        var invitecode: String,
        var activecode: String,
        var noads: Int,
        var mobile: String,
        var versionname: String,
        var versioncode: String,
        var apkfile: String,
        var contxt: String
    )
}
