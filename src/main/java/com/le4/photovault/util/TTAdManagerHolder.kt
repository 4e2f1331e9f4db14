/*
 * Holds the ad SDK's one-time setup. init runs TTAdSdk.init with APP_ID and the app's label as its
 * name, and later calls do nothing. get returns the SDK's ad manager only after init has run.
 */
package com.le4.photovault.util

import android.content.Context

import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk

/**
 * 穿山甲 SDK 初始化，应用启动时调用一次 init，之后通过 get 取得广告管理器
 */
object TTAdManagerHolder {
    private const val APP_ID = "YOUR_TT_APP_ID"

    private var sInit = false

    fun init(context: Context) {
        if (sInit) {
            return
        }
        val appName = context.applicationInfo.loadLabel(context.packageManager).toString()
        TTAdSdk.init(context, TTAdConfig(APP_ID, appName))
        sInit = true
    }

    fun get(): TTAdManager {
        if (!sInit) {
            // Calling get before init throws, for example a banner load that comes before the
            // app's startup call.
            throw RuntimeException("TTAdSdk is not init, please check.")
        }
        return TTAdSdk.getAdManager()
    }
}
