/*
 * Started service that runs a small NanoHTTPD server on PORT while the service lives. The
 * companion's start and stop start and stop the service, onCreate starts the server and onDestroy
 * stops it. Every request gets the same upload page back. A POST first has its multipart files
 * parsed, and each file with a known image or video extension is copied into the app's external
 * DCIM or WifiVideo folder. If at least one file was stored, an ImageEvent "wifi_add" is posted on
 * the main thread.
 */
package com.le4.photovault.ui.wifi

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log

import com.le4.photovault.event.ImageEvent

import fi.iki.elonen.NanoHTTPD

import org.greenrobot.eventbus.EventBus

import java.io.File
import java.io.IOException

/**
 * WiFi传输服务：在 12345 端口提供上传页面，电脑浏览器上传的图片存入 DCIM，视频存入 WifiVideo
 */
class WebService : Service() {

    private var server: UploadServer? = null

    override fun onCreate() {
        super.onCreate()
        server = UploadServer(this)
        // If the socket cannot be opened, for example because the port is taken, the failure is
        // only logged and the service keeps running without a server.
        try {
            server?.start()
        } catch (e: IOException) {
            Log.e(TAG, "start server failed", e)
        }
    }

    /**
     * Not a bound service; it is only started and stopped.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        // Stopping closes the listening socket so the port is free again.
        server?.stop()
        server = null
        super.onDestroy()
    }

    private class UploadServer(private val context: Context) : NanoHTTPD(PORT) {

        /**
         * This runs on NanoHTTPD's request thread, not the main thread. After a POST the same page
         * is returned, so the browser is ready for another upload.
         */
        override fun serve(session: IHTTPSession): Response {
            if (session.method == Method.POST) {
                receiveFiles(session)
            }
            return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", PAGE)
        }

        private fun receiveFiles(session: IHTTPSession) {
            // 浏览器按页面的 utf-8 发送文件名，NanoHTTPD 默认按 ASCII 读取
            val contentType = session.headers["content-type"]
            // The check ignores case, so a header that already names a charset in any case is left
            // as it is.
            if (contentType != null && !contentType.contains("charset", true)) {
                session.headers["content-type"] = "$contentType; charset=UTF-8"
            }
            // parseBody fills this map: for each file field, the path of the temporary file
            // NanoHTTPD wrote.
            val files = HashMap<String, String>()
            try {
                // On a body that cannot be parsed, nothing is stored and no event is posted; serve
                // still returns the page.
                session.parseBody(files)
            } catch (e: Exception) {
                Log.e(TAG, "parse upload failed", e)
                return
            }
            var stored = 0
            // files: 表单字段 -> 临时文件；parameters: 表单字段 -> 原文件名
            for ((key, tmpPath) in files) {
                // File(...).name keeps only the last path part of the browser-given name, so
                // "dir/a.jpg" becomes "a.jpg". A field with no name gives "" and is skipped.
                val name = File(session.parameters[key]?.firstOrNull() ?: "").name
                if (name.isEmpty()) continue
                // The lower-cased extension picks the folder: "IMG.JPG" goes to DCIM, "clip.mp4"
                // goes to WifiVideo, and "notes.txt" matches neither set and is skipped. A null
                // from getExternalFilesDir also skips the file.
                val dir = when (getExtension(name)) {
                    in IMAGE_EXTENSIONS -> context.getExternalFilesDir(Environment.DIRECTORY_DCIM)
                    in VIDEO_EXTENSIONS -> context.getExternalFilesDir("WifiVideo")
                    else -> null
                } ?: continue
                // A file with the same name already in the target folder is overwritten.
                File(tmpPath).copyTo(File(dir, name), true)
                stored++
            }
            if (stored > 0) {
                // 在主线程通知刷新数量
                Handler(Looper.getMainLooper()).post {
                    EventBus.getDefault().post(ImageEvent("wifi_add", ""))
                }
            }
        }

        private fun getExtension(name: String): String {
            // Returns the text after the last dot, lower-cased. A name without a dot gives "",
            // which is in neither extension set.
            return name.substringAfterLast('.', "").lowercase()
        }
    }

    companion object {
        private const val TAG = "WebService"
        const val PORT = 12345

        /**
         * Extensions are compared after lower-casing, so these sets hold lower-case entries only.
         */
        private val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif")
        private val VIDEO_EXTENSIONS = setOf("mp4", "3gp", "mkv", "avi", "mov", "wmv", "flv", "webm", "m4v", "ts", "mpg", "mpeg", "rmvb")

        // 上传页面
        private const val PAGE = """<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>WiFi传输</title>
</head>
<body>
<h2>WiFi传输</h2>
<p>选择照片或视频上传到手机</p>
<form method="POST" action="/" enctype="multipart/form-data">
<input type="file" name="file" multiple>
<input type="submit" value="上传">
</form>
</body>
</html>
"""

        /**
         * Calling startService on a running service does not create it again, so onCreate, and
         * with it the server, runs once per service instance.
         */
        fun start(context: Context) {
            context.startService(Intent(context, WebService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, WebService::class.java))
        }
    }
}
