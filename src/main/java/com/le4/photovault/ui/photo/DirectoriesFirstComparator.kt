/*
 * Orders files so that every directory comes before every non-directory, and files of the same
 * kind are sorted by name using case-sensitive String.compareTo.
 */
package com.le4.photovault.ui.photo

import java.io.File
import java.util.Comparator

internal object DirectoriesFirstComparator : Comparator<File> {
    override fun compare(file1: File, file2: File): Int {
        return when {
            file1.isDirectory && !file2.isDirectory -> -1
            !file1.isDirectory && file2.isDirectory -> 1
            else -> file1.name.compareTo(file2.name)
        }
    }
}
