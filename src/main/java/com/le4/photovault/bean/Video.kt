package com.le4.photovault.bean

import java.io.Serializable

/**
 * A video on the device (from MediaStore): its file path and file name.
 */
data class Video(
    var path: String = "",
    var name: String = "",
    var isSelect: Boolean = false
) : Serializable
