/*
 * Orders files for a listing: directories come before files, and within each group entries sort by
 * name. String.compareTo is case-sensitive, so "B" sorts before "a".
 */
package com.le4.photovault.ui.wifi

import java.io.File

internal object WifiPhotoActivitySortComparator : Comparator<File> {
    override fun compare(lhs: File, rhs: File): Int {
        val isDir1 = lhs.isDirectory
        val isDir2 = rhs.isDirectory
        return if (isDir1 && !isDir2) {
            //有一个是目录在前
            -1
        } else if (!isDir1 && isDir2) {
            //有一个是文件在后
            1
        } else {
            //同为文件或同为目录按文件名排序
            lhs.name.compareTo(rhs.name)
        }
    }
}
