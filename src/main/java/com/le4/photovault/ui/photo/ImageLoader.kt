/*
 * Image loader for the preview library, which calls displayImage for each picture it shows; Glide
 * loads the path into the given view.
 */
package com.le4.photovault.ui.photo

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.previewlibrary.IZoomMediaLoader

/**
 * Loads the previewer's pictures with Glide.
 */
class ImageLoader : IZoomMediaLoader {
    override fun displayImage(context: Context, path: String, imageView: ImageView) {
        Glide.with(context).load(path).into(imageView)
    }
}
