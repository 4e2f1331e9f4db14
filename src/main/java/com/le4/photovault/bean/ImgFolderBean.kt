package com.le4.photovault.bean

/**
 * A device image folder: its path, the path of its first image (the cover), its name and the
 * number of images in it.
 */
data class ImgFolderBean(
    var dir: String = "",
    var fistImgPath: String = "",
    var name: String = "",
    var count: Int = 0
)
