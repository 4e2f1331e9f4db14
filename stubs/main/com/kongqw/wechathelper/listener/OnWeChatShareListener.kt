// Stand-in for the unserved share helper com.kongqw.wechathelper: the share callbacks.
package com.kongqw.wechathelper.listener

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX

interface OnWeChatShareListener {
    fun onWeChatShareStart()

    fun onWeChatShareSuccess(resp: SendMessageToWX.Resp?)

    fun onWeChatShareCancel(resp: SendMessageToWX.Resp?)

    fun onWeChatShareAuthDenied(resp: SendMessageToWX.Resp?)

    fun onWeChatShareError(resp: SendMessageToWX.Resp?)

    /** 请求没能发给微信（例如没有安装微信）时 resp 为 null */
    fun onWeChatShareSentFailed(resp: SendMessageToWX.Resp?)
}
