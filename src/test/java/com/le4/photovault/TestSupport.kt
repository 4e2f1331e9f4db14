package com.le4.photovault

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import apiserver.ApiServer
import com.blankj.utilcode.util.SPStaticUtils
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Shared steps of the tests: the app, started screens, the main looper and the API stand-in. */
object TestSupport {
    val app get() = RuntimeEnvironment.getApplication() as PhotoApplication

    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** The next activity the app started, or null. */
    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** Launches the activity the app started last, as the system would. */
    fun launchNext(): Activity {
        val intent = nextStarted() ?: throw AssertionError("no activity was started")
        return launch(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
    }

    /** The latest toast's text; utilcode's ToastUtils puts it on the toast's own view. */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
        ?: ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Starts the API stand-in and points the app's API setting at it. */
    fun apiServer(server: ApiServer = ApiServer()): ApiServer {
        server.start()
        SPStaticUtils.put("api_base_url", server.baseUrl)
        return server
    }

    /** Draws a pattern through the given cells (0..8, row by row) of a pattern view, then lifts. */
    fun drawPattern(view: View, vararg cells: Int) {
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 300, 300)
        val time = SystemClock.uptimeMillis()
        fun point(cell: Int) = floatArrayOf(50f + 100f * (cell % 3), 50f + 100f * (cell / 3))
        fun send(action: Int, cell: Int) {
            val (x, y) = point(cell).let { it[0] to it[1] }
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        }
        send(MotionEvent.ACTION_DOWN, cells.first())
        cells.forEach { send(MotionEvent.ACTION_MOVE, it) }
        send(MotionEvent.ACTION_UP, cells.last())
        idle()
    }
}
