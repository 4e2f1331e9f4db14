package com.le4.photovault.util

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.le4.photovault.bean.Image
import com.le4.photovault.bean.ImgFolderBean
import com.le4.photovault.bean.Video
import java.io.File

/**
 * Reads the device's images and videos from MediaStore (the _data column holds each file path).
 * Entries whose file no longer exists are skipped.
 */
class FileManager private constructor(private var context: Context) {

    companion object {
        private var instance: FileManager? = null

        /** The one FileManager; it always reads through the latest application context given. */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): FileManager {
            val manager = instance ?: FileManager(context.applicationContext)
            manager.context = context.applicationContext
            instance = manager
            return manager
        }
    }

    /** Device image folders in MediaStore order: path, first image, name and image count. */
    val imageFolders: ArrayList<ImgFolderBean>
        get() {
            val folders = LinkedHashMap<String, ImgFolderBean>()
            for (path in queryPaths(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null)) {
                val dir = File(path).parentFile ?: continue
                val folder = folders.getOrPut(dir.absolutePath) {
                    ImgFolderBean(dir.absolutePath, path, dir.name, 0)
                }
                folder.count++
            }
            return ArrayList(folders.values)
        }

    /** All videos on the device. */
    val videos: ArrayList<Video>
        get() {
            val list = ArrayList<Video>()
            for (path in queryPaths(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null)) {
                list.add(Video(path, File(path).name))
            }
            return list
        }

    /** The images directly inside dir (not in its sub-folders). */
    fun getImgListByDir(dir: String): ArrayList<Image> {
        val list = ArrayList<Image>()
        val folder = File(dir).absolutePath
        val selection = MediaStore.MediaColumns.DATA + " like ?"
        for (path in queryPaths(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, arrayOf("$folder/%"))) {
            val file = File(path)
            if (file.parentFile?.absolutePath == folder) {
                list.add(Image(path = path, name = file.name, size = file.length()))
            }
        }
        return list
    }

    private fun queryPaths(uri: Uri, selection: String?, selectionArgs: Array<String>?): List<String> {
        val paths = ArrayList<String>()
        val cursor = context.contentResolver.query(
            uri, arrayOf(MediaStore.MediaColumns.DATA), selection, selectionArgs, null
        ) ?: return paths
        cursor.use {
            val column = it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
            while (it.moveToNext()) {
                val path = it.getString(column) ?: continue
                if (File(path).exists()) paths.add(path)
            }
        }
        return paths
    }
}
