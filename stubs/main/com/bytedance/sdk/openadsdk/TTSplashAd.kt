// Stand-in for the unserved Pangle ad SDK (com.bytedance.sdk.openadsdk): it never serves ads.
package com.bytedance.sdk.openadsdk

import android.view.View

/**
 * 开屏广告
 */
interface TTSplashAd {
    val splashView: View?

    /** 4 为下载类广告 */
    val interactionType: Int

    fun setSplashInteractionListener(listener: AdInteractionListener)

    fun setDownloadListener(listener: TTAppDownloadListener)

    interface AdInteractionListener {
        fun onAdClicked(view: View, type: Int)

        fun onAdShow(view: View, type: Int)

        fun onAdSkip()

        fun onAdTimeOver()
    }
}
