package com.le4.photovault.bean

/**
 * A launcher icon choice: the mipmap id, its shown name and whether it is the current one.
 */
data class IconBean(
    var iconId: Int = 0,
    var name: String = "",
    var isSelect: Boolean = false
)
