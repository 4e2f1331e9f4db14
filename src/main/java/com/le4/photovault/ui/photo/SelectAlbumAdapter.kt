/*
 * Binds a list of image folders to rows that show the folder's first image, its name and its
 * count, and forwards row taps to a listener. Glide loads each thumbnail from a MediaStore content
 * URI that getImageContentUri finds for the file path, or creates by inserting a row. The context
 * saved in onCreateViewHolder is reused in onBindViewHolder, and setOnItemClickListener must be
 * called before any row is tapped.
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
import com.le4.photovault.bean.ImgFolderBean
import java.io.File

class SelectAlbumAdapter(private val selectAlbumList: List<ImgFolderBean>) :
    RecyclerView.Adapter<SelectAlbumAdapter.SelectAlbumViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectAlbumViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.activity_select_album_list, parent, false)
        // Saved for Glide and the content resolver in onBindViewHolder.
        context = itemView.context
        return SelectAlbumViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return selectAlbumList.size
    }

    lateinit var context: Context

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    /**
     * Stays uninitialized until setOnItemClickListener runs; a tap before that throws.
     */
    private lateinit var onItemClickListener: OnItemClickListener

    override fun onBindViewHolder(holder: SelectAlbumViewHolder, position: Int) {
        val imgFolderBean = selectAlbumList[position]
        Glide.with(context)
            .load(getImageContentUri(context, imgFolderBean.fistImgPath))
            .centerCrop()
            .into(holder.imageView)
        holder.name.text = imgFolderBean.name
        // Concatenating with an empty string turns the count into text, so setText does not treat
        // it as a resource id.
        holder.number.text = "" + imgFolderBean.count
        holder.parentView.setOnClickListener {
            // The position is fixed when the row is bound.
            onItemClickListener.onItemClick(holder.itemView, position)
        }
    }

    private fun getImageContentUri(context: Context, path: String): Uri? {
        var uri: Uri? = null
        val cursor = context.contentResolver
            .query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media._ID),
                MediaStore.Images.Media.DATA + "=? ",
                arrayOf(path), null
            )
        if (cursor != null && cursor.moveToFirst()) {
            val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
            val baseUri = Uri.parse("content://media/external/images/media")
            uri = Uri.withAppendedPath(baseUri, "" + id)
        } else {
            // Otherwise an existing file is registered with MediaStore by inserting its path; a
            // missing file leaves the result null.
            if (File(path).exists()) {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, path)
                uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            }
        }
        cursor?.close()
        return uri
    }

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    class SelectAlbumViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var parentView: ConstraintLayout = itemView.findViewById(R.id.select_album_list_view)
        val imageView: ImageView = itemView.findViewById(R.id.select_album_list_image)
        val name: TextView = itemView.findViewById(R.id.select_album_list_name)
        val number: TextView = itemView.findViewById(R.id.select_album_list_number)

    }
}
