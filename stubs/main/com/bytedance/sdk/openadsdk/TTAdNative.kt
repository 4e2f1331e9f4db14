// Stand-in for the unserved Pangle ad SDK (com.bytedance.sdk.openadsdk): it never serves ads,
// every load answers "no ad" on the main looper, as a network answer would arrive.
package com.bytedance.sdk.openadsdk

import android.content.Context
import android.os.Handler
import android.os.Looper

class TTAdNative internal constructor(val context: Context) {

    private val handler = Handler(Looper.getMainLooper())

    /**
     * 开屏广告：无广告填充
     */
    fun loadSplashAd(adSlot: AdSlot, listener: SplashAdListener, timeout: Int) {
        handler.post { listener.onError(NO_AD_CODE, NO_AD_MESSAGE) }
    }

    /**
     * 模板 Banner 广告：无广告填充
     */
    fun loadBannerExpressAd(adSlot: AdSlot, listener: NativeExpressAdListener) {
        handler.post { listener.onError(NO_AD_CODE, NO_AD_MESSAGE) }
    }

    interface SplashAdListener {
        fun onError(code: Int, message: String)

        fun onTimeout()

        fun onSplashAdLoad(ad: TTSplashAd)
    }

    interface NativeExpressAdListener {
        fun onError(code: Int, message: String)

        fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>)
    }

    companion object {
        const val NO_AD_CODE = 20001
        const val NO_AD_MESSAGE = "no ad"
    }
}
