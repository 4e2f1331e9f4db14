// Stand-in for the unserved share helper com.kongqw.wechathelper: hands the share on to the
// WeChat SDK (com.tencent.mm.opensdk).
package com.kongqw.wechathelper

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import com.kongqw.wechathelper.enums.Scene
import com.kongqw.wechathelper.listener.OnWeChatShareListener
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WeChatHelper private constructor(private val context: Context) {

    companion object {
        // 微信开放平台的 AppID（项目没有，占位）
        const val APP_ID = "YOUR_WECHAT_APP_ID"

        private const val TAG = "WeChatHelper"
        // 缩略图边长，缩小后才能在微信的缩略图大小限制以内
        private const val THUMB_SIZE = 150

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: WeChatHelper? = null

        fun getInstance(context: Context): WeChatHelper =
            instance ?: synchronized(this) {
                instance ?: WeChatHelper(context.applicationContext).also { instance = it }
            }
    }

    private lateinit var api: IWXAPI

    private var isDebug = false

    /**
     * 创建 IWXAPI 并注册到微信
     */
    fun init(isDebug: Boolean) {
        this.isDebug = isDebug
        api = WXAPIFactory.createWXAPI(context, APP_ID, true)
        api.registerApp(APP_ID)
    }

    /**
     * 分享网页
     */
    fun shareWebPage(bitmap: Bitmap, scene: Scene, url: String, title: String, description: String,
                     listener: OnWeChatShareListener) {
        val message = WXMediaMessage(WXWebpageObject(url))
        message.title = title
        message.description = description
        message.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true))

        val req = SendMessageToWX.Req()
        req.transaction = "webpage" + System.currentTimeMillis()
        req.message = message
        req.scene = when (scene) {
            Scene.Session -> SendMessageToWX.Req.WXSceneSession
            Scene.Timeline -> SendMessageToWX.Req.WXSceneTimeline
            Scene.Favorite -> SendMessageToWX.Req.WXSceneFavorite
        }

        listener.onWeChatShareStart()
        val sent = api.sendReq(req)
        if (isDebug) {
            Log.d(TAG, "sendReq scene=$scene sent=$sent")
        }
        // 没有安装微信等情况下请求发不出去
        if (!sent) {
            listener.onWeChatShareSentFailed(null)
        }
    }
}
