/*
 * Accepts only directories, so File.listFiles with this filter drops plain files.
 */
package com.le4.photovault.ui.photo

import java.io.File
import java.io.FileFilter

internal object DirectoryFileFilter : FileFilter {
    override fun accept(file: File): Boolean {
        return file.isDirectory
    }
}
