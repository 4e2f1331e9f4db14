// Stand-in for the unserved library com.previewlibrary (GPreview): starts the full-screen previewer.
package com.previewlibrary

import android.app.Activity
import android.content.Intent

class GPreviewBuilder private constructor(private val activity: Activity) {
    private val intent = Intent(activity, GPreviewActivity::class.java)

    enum class IndicatorType {
        Number  // "n/total" text
    }

    fun setData(list: List<IThumbViewInfo>): GPreviewBuilder {
        intent.putStringArrayListExtra(GPreviewActivity.KEY_URLS, ArrayList(list.map { it.url }))
        return this
    }

    fun setCurrentIndex(index: Int): GPreviewBuilder {
        intent.putExtra(GPreviewActivity.KEY_POSITION, index)
        return this
    }

    /** Single tap closes the previewer. */
    fun setSingleFling(singleFling: Boolean): GPreviewBuilder {
        intent.putExtra(GPreviewActivity.KEY_SINGLE_FLING, singleFling)
        return this
    }

    /** A downward fling closes the previewer. */
    fun setDrag(drag: Boolean): GPreviewBuilder {
        intent.putExtra(GPreviewActivity.KEY_DRAG, drag)
        return this
    }

    fun setType(type: IndicatorType): GPreviewBuilder {
        intent.putExtra(GPreviewActivity.KEY_TYPE, type.name)
        return this
    }

    fun start() {
        activity.startActivity(intent)
    }

    companion object {
        @JvmStatic
        fun from(activity: Activity): GPreviewBuilder = GPreviewBuilder(activity)
    }
}
