/*
 * File filter that accepts directories and rejects every other entry.
 */
package com.le4.photovault.ui.photo

import java.io.File
import java.io.FileFilter

internal object VideoActivityDirectoryFilter: FileFilter {
    override fun accept(file: File): Boolean {
        return file.isDirectory
    }

}
