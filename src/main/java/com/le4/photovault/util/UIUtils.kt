/*
 * Screen width and height in dp, from pixels divided by density: 1080 px at density 3.0 gives 360
 * dp.
 */
package com.le4.photovault.util

import android.content.Context

/**
 * 屏幕尺寸（dp）
 */
object UIUtils {

    fun getScreenWidthDp(context: Context): Float {
        val metrics = context.resources.displayMetrics
        return metrics.widthPixels / metrics.density
    }

    fun getHeight(context: Context): Float {
        val metrics = context.resources.displayMetrics
        return metrics.heightPixels / metrics.density
    }
}
