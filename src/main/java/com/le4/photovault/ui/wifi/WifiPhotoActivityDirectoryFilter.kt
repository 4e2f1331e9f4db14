/*
 * FileFilter that accepts directories only, for example to let File.listFiles return just the
 * sub-folders.
 */
package com.le4.photovault.ui.wifi

import java.io.File
import java.io.FileFilter

internal object WifiPhotoActivityDirectoryFilter : FileFilter {
    override fun accept(file: File): Boolean {
        return file.isDirectory
    }
}
