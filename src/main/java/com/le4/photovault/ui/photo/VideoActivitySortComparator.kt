/*
 * Orders files with directories before plain files, and by name within each group.
 */
package com.le4.photovault.ui.photo

import java.io.File
import java.util.Comparator

/***
 * 比较文件 文件夹放前面
 */
internal object VideoActivitySortComparator: Comparator<File> {
    /**
     * Names compare as case-sensitive strings, so "B" sorts before "a".
     */
    override fun compare(o1: File, o2: File): Int {
        if (o1.isDirectory && !o2.isDirectory) {
            return -1
        } else if (!o1.isDirectory && o2.isDirectory) {
            return 1
        }
        return o1.name.compareTo(o2.name)
    }

}
