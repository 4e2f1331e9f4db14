package com.le4.photovault.ui.password

import android.content.Context
import android.os.CountDownTimer
import android.widget.Button
import com.le4.photovault.R

/**
 * Locks the button while counting down, showing the seconds left, then gives back its text.
 */
class CountTimer(
    private val context: Context,
    private val button: Button,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {

    private val originalText: CharSequence = button.text

    override fun onTick(millisUntilFinished: Long) {
        button.isEnabled = false
        // 向上取整，开始时显示完整秒数
        button.text = context.getString(R.string.count_timer_tick, (millisUntilFinished + 999) / 1000)
    }

    override fun onFinish() {
        button.text = originalText
        button.isEnabled = true
    }
}
