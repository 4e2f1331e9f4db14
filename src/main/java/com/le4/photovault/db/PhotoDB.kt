package com.le4.photovault.db

import org.litepal.crud.LitePalSupport

/**
 * One photo copied into the vault: its file name, where it came from and where the copy is.
 */
class PhotoDB : LitePalSupport() {
    var name: String = ""
    var oldPath: String = ""
    var newPath: String = ""
}
