// Stand-in for the unserved Pangle ad SDK (com.bytedance.sdk.openadsdk): it never serves ads.
package com.bytedance.sdk.openadsdk

/**
 * 广告位请求参数
 */
class AdSlot private constructor(
    val codeId: String,
    val isSupportDeepLink: Boolean,
    val imgAcceptedWidth: Int,
    val imgAcceptedHeight: Int,
    val expressViewAcceptedWidth: Float,
    val expressViewAcceptedHeight: Float
) {
    class Builder {
        private var codeId = ""
        private var supportDeepLink = false
        private var imgWidth = 0
        private var imgHeight = 0
        private var expressWidth = 0f
        private var expressHeight = 0f

        fun setCodeId(codeId: String) = apply { this.codeId = codeId }

        fun setSupportDeepLink(support: Boolean) = apply { supportDeepLink = support }

        fun setImageAcceptedSize(width: Int, height: Int) = apply {
            imgWidth = width
            imgHeight = height
        }

        fun setExpressViewAcceptedSize(width: Float, height: Float) = apply {
            expressWidth = width
            expressHeight = height
        }

        fun build() = AdSlot(codeId, supportDeepLink, imgWidth, imgHeight, expressWidth, expressHeight)
    }
}
