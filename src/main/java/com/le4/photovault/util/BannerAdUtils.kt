/*
 * Loads one template banner ad from the ad SDK into a caller's container and keeps the shown ad in
 * mTTAd so it can be destroyed later. TTAdManagerHolder.init must have run first, or get() throws.
 * Each successful load destroys the previous ad before showing the new one, and a load error
 * empties the container.
 */
package com.le4.photovault.util

import android.app.Activity
import android.view.ViewGroup

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd

/**
 * 模板 Banner 广告：加载到传入的容器中，无广告时容器保持为空
 */
object BannerAdUtils {

    /**
     * The one ad currently shown, shared by every caller because this is an object; adDestory
     * releases it.
     */
    private var mTTAd: TTNativeExpressAd? = null

    /**
     * @param width  期望的广告宽度，单位 dp
     * @param height 期望的广告高度，单位 dp
     */
    fun initTTSDKConfig(activity: Activity, container: ViewGroup, codeId: String, width: Int, height: Int) {
        val adNative = TTAdManagerHolder.get().createAdNative(activity)
        val adSlot = AdSlot.Builder()
            .setCodeId(codeId)
            .setSupportDeepLink(true)
            .setExpressViewAcceptedSize(width.toFloat(), height.toFloat())
            .build()
        adNative.loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String) {
                container.removeAllViews()
            }

            override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) {
                // An empty result, or an activity that is already finishing, gets no ad, and the
                // container is left as it was.
                if (ads.isEmpty() || activity.isFinishing) {
                    return
                }
                // The previous ad is released before the new one takes its place in the container.
                adDestory()
                mTTAd = ads[0]
                container.removeAllViews()
                container.addView(ads[0].expressAdView)
            }
        })
    }

    /**
     * 释放当前广告
     */
    fun adDestory() {
        mTTAd?.destroy()
        mTTAd = null
    }
}
