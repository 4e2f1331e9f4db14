// Stand-in for the app's API server (a sign-in service, not rebuilt): a small HTTP server on
// loopback answering the form-encoded POSTs of the net/ services with JSON in the shapes the bean
// classes read (code 1 for success, msg, time, data). Answers are computed from the requests: the
// SMS code it issues for a number and event is the one it accepts. Used by the tests and the start.
package apiserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import kotlin.random.Random

class ApiServer(
    private val versionName: String = "1.0",
    private val versionCode: String = "1",
    private val apkFile: String = "",
    private val contxt: String = ""
) {
    private class User(val mobile: String, val invitecode: String) {
        val token = UUID.randomUUID().toString()
        var activecode = ""
    }

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val codes = HashMap<String, String>()      // "mobile|event" -> SMS code sent
    private val users = HashMap<String, User>()        // mobile -> user
    private val gson = Gson()

    /** The base URL the app's "api_base_url" setting points at. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> handle(exchange) }
    }

    fun start(): ApiServer = apply { server.start() }

    fun stop() = server.stop(0)

    /** The SMS a phone with this number received last for the event ("" for a plain send). */
    @Synchronized
    fun smsCode(mobile: String, event: String = ""): String? = codes["$mobile|$event"]

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val form = exchange.requestBody.bufferedReader().readText().split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val answer = when (exchange.requestURI.path) {
            "/api/sms/send" -> sendSms(form)
            "/api/sms/check" -> checkSms(form)
            "/api/user/mobilelogin" -> login(form)
            "/api/user/index" -> index(form)
            "/api/user/checkinvite" -> checkInvite(form)
            else -> null
        }
        val body = gson.toJson(answer ?: mapOf("code" to 0, "msg" to "not found")).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (answer == null) 404 else 200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun reply(code: Int, msg: String, data: Any = emptyMap<String, Any>()) =
        mapOf("code" to code, "msg" to msg, "time" to (System.currentTimeMillis() / 1000).toString(), "data" to data)

    private fun userByToken(token: String?) = users.values.firstOrNull { it.token == token }

    private fun sendSms(form: Map<String, String>): Map<String, Any> {
        val event = form["event"] ?: ""
        val mobile = form["mobile"] ?: userByToken(form["token"])?.mobile
        if (mobile.isNullOrEmpty() || !mobile.matches(Regex("1\\d{10}"))) return reply(0, "手机号不正确")
        codes["$mobile|$event"] = Random.nextInt(1000, 10000).toString()
        return reply(1, "发送成功")
    }

    private fun codeMatches(mobile: String, event: String, captcha: String?) =
        !captcha.isNullOrEmpty() && codes["$mobile|$event"] == captcha

    private fun checkSms(form: Map<String, String>): Map<String, Any> {
        val user = userByToken(form["token"]) ?: return reply(0, "请先登录")
        val event = form["event"] ?: ""
        if (!codeMatches(user.mobile, event, form["captcha"])) return reply(0, "验证码不正确")
        codes.remove("${user.mobile}|$event")
        return reply(1, "验证成功")
    }

    private fun login(form: Map<String, String>): Map<String, Any> {
        val mobile = form["mobile"] ?: ""
        if (!codeMatches(mobile, "", form["captcha"])) return reply(0, "验证码不正确")
        codes.remove("$mobile|")
        val user = users.getOrPut(mobile) { User(mobile, (users.size + 100001).toString(36).uppercase()) }
        val now = (System.currentTimeMillis() / 1000).toString()
        return reply(1, "登录成功", mapOf(
            "noads" to 0, "id" to user.invitecode, "username" to mobile, "nickname" to mobile,
            "mobile" to mobile, "avatar" to "", "score" to "0", "invitecode" to user.invitecode,
            "activecode" to user.activecode, "token" to user.token, "user_id" to user.invitecode,
            "createtime" to now, "expiretime" to now, "expires_in" to 2592000
        ))
    }

    private fun index(form: Map<String, String>): Map<String, Any> {
        val token = form["token"] ?: ""
        val user = userByToken(token)
        if (token.isNotEmpty() && user == null) return reply(0, "请先登录")
        return reply(1, "获取成功", mapOf(
            "invitecode" to (user?.invitecode ?: ""), "activecode" to (user?.activecode ?: ""),
            "noads" to 0, "mobile" to (user?.mobile ?: ""),
            "versionname" to versionName, "versioncode" to versionCode, "apkfile" to apkFile, "contxt" to contxt
        ))
    }

    private fun checkInvite(form: Map<String, String>): Map<String, Any> {
        val user = userByToken(form["token"]) ?: return reply(0, "请先登录")
        val code = form["invitecode"] ?: ""
        users.values.firstOrNull { it.invitecode == code && it !== user } ?: return reply(0, "邀请码无效")
        if (user.activecode.isNotEmpty()) return reply(0, "已激活过邀请码")
        user.activecode = code
        return reply(1, "激活成功")
    }
}
