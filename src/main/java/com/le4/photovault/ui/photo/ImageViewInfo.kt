package com.le4.photovault.ui.photo

import android.graphics.Rect
import com.previewlibrary.IThumbViewInfo

/**
 * One picture handed to the previewer: its path and the on-screen bounds of its thumbnail.
 */
class ImageViewInfo(private val url: String) : IThumbViewInfo {
    private var mBounds = Rect()

    override fun getUrl(): String = url

    override fun getBounds(): Rect = mBounds

    override fun setBounds(bounds: Rect) {
        mBounds = bounds
    }
}
