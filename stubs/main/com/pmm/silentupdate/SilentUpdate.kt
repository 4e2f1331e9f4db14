// Stand-in for the unserved update library com.pmm.silentupdate: no dialogs; when the prompt
// interval has passed it downloads the new apk with Android's DownloadManager.
package com.pmm.silentupdate

import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment

/**
 * 服务端返回的更新信息
 */
class UpdateInfo {
    var apkUrl: String = ""
    var latestVersion: String = ""
    var msg: String = ""
    /** 强制更新：不受提示间隔限制 */
    var force: Boolean = false
    var extra: HashMap<String, Any>? = null
}

object SilentUpdate {
    private const val SP_NAME = "silent_update"
    private const val KEY_LAST_TIME = "last_prompt_time"
    private const val DAY_MILLIS = 24 * 60 * 60 * 1000L

    private lateinit var application: Application

    // 两次提示之间至少间隔的天数
    private var intervalDay = 7

    fun init(application: Application) {
        this.application = application
    }

    fun setIntervalDay(days: Int) {
        intervalDay = days
    }

    fun update(receive: UpdateInfo.() -> Unit) {
        val info = UpdateInfo().apply(receive)
        val sp = application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        // 第一次总是下载，之后要过了间隔天数
        if (!info.force && sp.contains(KEY_LAST_TIME)
            && now - sp.getLong(KEY_LAST_TIME, 0L) < intervalDay * DAY_MILLIS) {
            return
        }
        val uri = Uri.parse(info.apkUrl)
        val request = DownloadManager.Request(uri)
            .setTitle(info.latestVersion)
            .setDescription(info.msg)
            .setDestinationInExternalFilesDir(application, Environment.DIRECTORY_DOWNLOADS,
                uri.lastPathSegment ?: "${info.latestVersion}.apk")
        val downloadManager = application.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadManager.enqueue(request)
        sp.edit().putLong(KEY_LAST_TIME, now).apply()
    }
}
