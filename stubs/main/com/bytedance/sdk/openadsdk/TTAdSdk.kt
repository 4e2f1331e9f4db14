// Stand-in for the unserved Pangle ad SDK (com.bytedance.sdk.openadsdk): it never serves ads.
package com.bytedance.sdk.openadsdk

import android.content.Context

/**
 * SDK 配置
 */
class TTAdConfig(val appId: String, val appName: String)

/**
 * SDK 入口：init 后通过 getAdManager 取得广告管理器
 */
object TTAdSdk {
    private var adManager: TTAdManager? = null

    fun init(context: Context, config: TTAdConfig): TTAdManager {
        val manager = TTAdManager(config)
        adManager = manager
        return manager
    }

    fun getAdManager(): TTAdManager =
        adManager ?: throw IllegalStateException("TTAdSdk.init has not been called")
}

class TTAdManager internal constructor(val config: TTAdConfig) {

    fun createAdNative(context: Context): TTAdNative = TTAdNative(context)
}
