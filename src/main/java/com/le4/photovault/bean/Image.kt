package com.le4.photovault.bean

import java.io.Serializable

/**
 * One entry of a file list: a photo or video file, or a folder. For a folder, count is the number
 * of files in it and firstImgPath its first file (null when empty); size is in bytes.
 */
data class Image(
    var path: String = "",
    var name: String = "",
    var size: Long = 0,
    var count: Int = 0,
    var isFolder: Boolean = false,
    var isSelect: Boolean = false,
    var firstImgPath: String? = null
) : Serializable
