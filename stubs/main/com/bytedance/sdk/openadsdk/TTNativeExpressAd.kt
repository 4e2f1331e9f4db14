// Stand-in for the unserved Pangle ad SDK (com.bytedance.sdk.openadsdk): it never serves ads.
package com.bytedance.sdk.openadsdk

import android.view.View

/**
 * 模板广告（Banner）
 */
interface TTNativeExpressAd {
    val expressAdView: View

    fun destroy()
}
