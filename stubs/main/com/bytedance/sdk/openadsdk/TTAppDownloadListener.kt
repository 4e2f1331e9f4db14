// Stand-in for the unserved Pangle ad SDK (com.bytedance.sdk.openadsdk): it never serves ads.
package com.bytedance.sdk.openadsdk

/**
 * 下载类广告的下载状态回调
 */
interface TTAppDownloadListener {
    fun onIdle()

    fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String, appName: String)

    fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String, appName: String)

    fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String, appName: String)

    fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String)

    fun onInstalled(fileName: String, appName: String)
}
