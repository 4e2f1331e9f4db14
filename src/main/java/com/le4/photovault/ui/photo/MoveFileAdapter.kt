/*
 * Shows a list of Image entries as rows with a thumbnail, a name and a count, and reports row
 * clicks to a listener. onCreateViewHolder stores the inflated view's context. onBindViewHolder
 * then uses that context for Glide and for string lookup, so binding relies on creation having run
 * first. For the thumbnail, the first image path is turned into a MediaStore content URI, either
 * by finding an existing row or by inserting a new one.
 */
package com.le4.photovault.ui.photo

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.le4.photovault.R
import com.le4.photovault.bean.Image

import java.io.File

class MoveFileAdapter(private val moveFileList: List<Image>) : RecyclerView.Adapter<MoveFileAdapter.MoveFileViewHolder>() {
    lateinit var context: Context
    /**
     * Must be set through setOnItemClickListener before any row is clicked, because reading an
     * unset lateinit field throws.
     */
    private lateinit var onItemClickListener: OnItemClickListener

    class MoveFileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var parentView : ConstraintLayout = itemView.findViewById(R.id.move_file_list_view)
        val imageView: ImageView = itemView.findViewById(R.id.move_file_list_image )
        val name: TextView = itemView.findViewById(R.id.move_file_list_name)
        val number: TextView = itemView.findViewById(R.id.move_file_list_number)
    }
    interface OnItemClickListener{
        fun onItemClick(view: View, position: Int)
    }
    fun setOnItemClickListener(listener: OnItemClickListener){
        onItemClickListener = listener
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : MoveFileViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.activity_move_file_list, parent, false)
        context = view.context
        return MoveFileViewHolder(view)
    }

    override fun onBindViewHolder(holder: MoveFileViewHolder, position: Int) {
        val item = moveFileList[position];
        val imgPath = item.firstImgPath
        // A null or empty path skips the image load entirely.
        if (imgPath != null && imgPath.isNotEmpty()) {
            Glide.with(context)
                .load(getImageContentUri(context, imgPath))
                .centerCrop()
                .into(holder.imageView)
        }
        holder.name.text = item.name
        // The count is followed directly by the localized unit string, with no separator added
        // here.
        holder.number.text = "${item.count}${context.getString(R.string.pieces)}"

        holder.parentView.setOnClickListener {
            // Reports the position captured when this row was bound, together with the row's root
            // view.
            onItemClickListener.onItemClick(holder.itemView, position)
        }
    }

    override fun getItemCount() = moveFileList.size

    private fun getImageContentUri(context: Context, path: String): Uri? {
        val cursor = context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media._ID),
            MediaStore.Images.Media.DATA + "=? ",
            arrayOf(path),
            null
        )
        // A null cursor and an empty result both fall through to the insert-or-null branch; when
        // there are matches, only the first row is used.
        val uri = if (cursor != null && cursor.moveToFirst()) {
            val id = cursor.getInt(
                cursor.getColumnIndex(
                    MediaStore.MediaColumns._ID
                )
            )
            val baseUri =
                Uri.parse("content://media/external/images/media")
            Uri.withAppendedPath(baseUri, "" + id)
        } else {
            if (File(path).exists()) {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, path)
                context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            } else {
                null
            }
        }
        // The cursor is closed after the URI is computed in every branch, including the insert
        // branch.
        cursor?.close()
        return uri
    }
}
