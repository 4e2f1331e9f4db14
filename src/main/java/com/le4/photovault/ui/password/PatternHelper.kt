/*
 * Gesture-pattern logic kept apart from any view. Callers pass the indices of the touched cells
 * and then read message, isOk and isFinish. A pattern is stored as its indices joined by commas
 * under KEY_PATTERN through SPStaticUtils: setting writes that string and checking compares
 * against it. Message texts come from string resources through the application context.
 */
package com.le4.photovault.ui.password

import androidx.annotation.StringRes
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.Utils
import com.le4.photovault.R

/**
 * Checks drawn patterns. Setting needs the same pattern (4+ points) drawn twice and then saves it;
 * checking compares with the saved one. After each call message, isOk and isFinish describe the
 * result.
 */
class PatternHelper {
    var message: String = ""
        private set
    var isOk = false
        private set
    var isFinish = false
        private set

    // 第一次绘制的图案，等待第二次确认
    private var tmpPassword: String? = null

    /**
     * Setting takes two steps. A first drawing of MIN_SIZE or more cells is kept in tmpPassword,
     * and an identical second drawing is saved. For example, 6,7,8,5 twice stores "6,7,8,5" and
     * sets isFinish. A different second drawing drops the first, so the user starts over. A
     * too-short drawing returns early and leaves tmpPassword as it was.
     */
    fun validateForSetting(hitIndexList: List<Int>) {
        isOk = false
        if (hitIndexList.size < MIN_SIZE) {
            message = getString(R.string.pattern_msg_too_short)
            return
        }
        val password = convert(hitIndexList)
        val first = tmpPassword
        when {
            first == null -> {
                tmpPassword = password
                message = getString(R.string.pattern_msg_draw_again)
                isOk = true
            }
            first == password -> {
                SPStaticUtils.put(KEY_PATTERN, password)
                message = getString(R.string.pattern_msg_set_ok)
                isOk = true
                isFinish = true
            }
            else -> {
                // 两次不一致，从头再来
                tmpPassword = null
                message = getString(R.string.pattern_msg_not_same)
            }
        }
    }

    fun validateForChecking(hitIndexList: List<Int>) {
        val saved = SPStaticUtils.getString(KEY_PATTERN, "")
        // An empty saved value, meaning no pattern has been set yet, never matches, not even an
        // empty drawing that would also convert to "".
        isOk = saved.isNotEmpty() && saved == convert(hitIndexList)
        message = getString(
            if (isOk) R.string.pattern_msg_check_ok else R.string.pattern_msg_check_wrong
        )
    }

    /**
     * Order matters here: 0,1,2 and 2,1,0 give different strings.
     */
    private fun convert(hitIndexList: List<Int>) = hitIndexList.joinToString(",")

    private fun getString(@StringRes id: Int) = Utils.getApp().getString(id)

    companion object {
        const val MIN_SIZE = 4
        // 保存图案的 SharedPreferences 键，值如 "0,1,2,5"
        const val KEY_PATTERN = "gesture_pattern"
    }
}
