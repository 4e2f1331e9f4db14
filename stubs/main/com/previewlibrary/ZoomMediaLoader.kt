// Stand-in for the unserved library com.previewlibrary (GPreview): holds the registered loader.
package com.previewlibrary

class ZoomMediaLoader private constructor() {
    var loader: IZoomMediaLoader? = null
        private set

    fun init(loader: IZoomMediaLoader) {
        this.loader = loader
    }

    companion object {
        private val instance = ZoomMediaLoader()

        @JvmStatic
        fun getInstance(): ZoomMediaLoader = instance
    }
}
