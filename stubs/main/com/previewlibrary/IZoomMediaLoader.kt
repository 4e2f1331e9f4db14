// Stand-in for the unserved library com.previewlibrary (GPreview): the image loader the app supplies.
package com.previewlibrary

import android.content.Context
import android.widget.ImageView

interface IZoomMediaLoader {
    /** Loads the picture at path into imageView. */
    fun displayImage(context: Context, path: String, imageView: ImageView)
}
