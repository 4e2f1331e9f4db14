// Stand-in for the device's media provider, which Robolectric lacks: answers MediaStore queries on
// the images and video tables from the image and video files under external storage (as the
// device's scanner would index them), and takes inserts of rows for given paths. The tests and
// the start register it under the "media" authority.
package mediastore

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File

class MediaStoreProvider : ContentProvider() {
    private val imageTypes = mapOf("jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png",
        "gif" to "image/gif", "webp" to "image/webp", "bmp" to "image/bmp")
    private val videoTypes = mapOf("mp4" to "video/mp4", "3gp" to "video/3gpp", "mkv" to "video/x-matroska",
        "webm" to "video/webm", "avi" to "video/avi", "mov" to "video/quicktime")
    private val ids = LinkedHashMap<String, Long>()   // path -> row id, stable for the provider's life

    override fun onCreate() = true

    private fun typesOf(uri: Uri) = if (uri.pathSegments.contains("video")) videoTypes else imageTypes

    /** Files of the table's kind under external storage, skipping app-private Android/ folders. */
    private fun scan(types: Map<String, String>): List<File> {
        val root = Environment.getExternalStorageDirectory()
        val found = root.walkTopDown().onEnter { it.name != "Android" || it.parentFile != root }
            .filter { it.isFile && it.extension.lowercase() in types }.toMutableList()
        ids.keys.map { File(it) }.filter { it.extension.lowercase() in types && it !in found }.forEach { found.add(it) }
        return found.sortedBy { it.path }
    }

    private fun idOf(path: String) = ids.getOrPut(path) { ids.size + 1L }

    private fun row(file: File, types: Map<String, String>): Map<String, Any?> = mapOf(
        MediaStore.MediaColumns._ID to idOf(file.path),
        MediaStore.MediaColumns.DATA to file.path,
        MediaStore.MediaColumns.DISPLAY_NAME to file.name,
        MediaStore.MediaColumns.TITLE to file.nameWithoutExtension,
        MediaStore.MediaColumns.SIZE to file.length(),
        MediaStore.MediaColumns.MIME_TYPE to types[file.extension.lowercase()],
        MediaStore.MediaColumns.DATE_ADDED to file.lastModified() / 1000,
        MediaStore.MediaColumns.DATE_MODIFIED to file.lastModified() / 1000,
        MediaStore.MediaColumns.BUCKET_ID to file.parent?.lowercase()?.hashCode(),
        MediaStore.MediaColumns.BUCKET_DISPLAY_NAME to file.parentFile?.name,
        MediaStore.MediaColumns.DURATION to 0L,
        MediaStore.MediaColumns.WIDTH to 0,
        MediaStore.MediaColumns.HEIGHT to 0
    )

    /** Selections are "column = ?" or "column like ?" terms joined by AND, values bound in order. */
    private fun matches(row: Map<String, Any?>, selection: String?, args: Array<out String>?): Boolean {
        if (selection.isNullOrBlank()) return true
        val terms = selection.split(Regex("(?i)\\s+and\\s+"))
        return terms.withIndex().all { (i, term) ->
            val like = Regex("(?i)\\s+like\\s+").find(term)
            val column = (if (like != null) term.substring(0, like.range.first) else term.substringBefore("=")).trim()
            val value = row[column]?.toString() ?: return@all false
            val arg = args?.getOrNull(i) ?: return@all false
            if (like == null) value == arg
            else Regex(arg.split("%").joinToString(".*") { Regex.escape(it) }, RegexOption.IGNORE_CASE).matches(value)
        }
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val types = typesOf(uri)
        val id = uri.lastPathSegment?.toLongOrNull()
        val rows = scan(types).map { row(it, types) }
            .filter { (id == null || it[MediaStore.MediaColumns._ID] == id) && matches(it, selection, selectionArgs) }
        val columns = projection ?: rows.firstOrNull()?.keys?.toTypedArray() ?: arrayOf(MediaStore.MediaColumns._ID)
        val ordered = if (sortOrder?.contains("date_added", true) == true && sortOrder.contains("desc", true))
            rows.sortedByDescending { it[MediaStore.MediaColumns.DATE_ADDED] as Long } else rows
        return MatrixCursor(columns).apply { ordered.forEach { r -> addRow(columns.map { r[it] }) } }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val path = values?.getAsString(MediaStore.MediaColumns.DATA) ?: return null
        return ContentUris.withAppendedId(uri, idOf(path))
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        val id = uri.lastPathSegment?.toLongOrNull()
        val path = ids.entries.firstOrNull { it.value == id }?.key ?: return null
        return ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
