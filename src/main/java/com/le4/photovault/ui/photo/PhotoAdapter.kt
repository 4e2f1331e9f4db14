/*
 * Displays Image items in two forms. A folder entry shows a folder icon, its name and an overlaid
 * preview of its first image, and a plain entry shows its own image. A selected item also gets a
 * select marker. setListData either replaces the backing list or appends to it, and the click
 * listener receives the whole current list together with the clicked position. The context is
 * captured in onCreateViewHolder and used when binding.
 */
package com.le4.photovault.ui.photo

import android.content.Context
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
import java.util.ArrayList

class PhotoAdapter : RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder>() {
    var photoList =  ArrayList<Image>()
        private set
    /**
     * With isAdd false, the given list becomes the backing list itself, so later appends also
     * change the caller's list. With isAdd true, its items are appended. Neither path notifies the
     * adapter, so the caller has to trigger a refresh.
     */
    fun setListData(list:ArrayList<Image>, isAdd : Boolean){
        if (!isAdd){
            photoList = list
        }else{
            photoList.addAll(list)
        }
    }
    lateinit var context: Context
    /**
     * Must be set before any item is clicked, because reading an unset lateinit field throws.
     */
    private lateinit var onItemClickListener: OnItemClickListener

    class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var parentView : ConstraintLayout = itemView.findViewById(R.id.add_video_list_view)
        val imageView: ImageView = itemView.findViewById(R.id.add_video_list_image )
        var imagePlay: ImageView =itemView.findViewById(R.id.add_video_list_play)
        var folderName : TextView = itemView.findViewById(R.id.folder_name)
        var imageTop : ImageView  =   itemView.findViewById(R.id.add_video_list_top_image)
    }

    interface OnItemClickListener{
        fun onItemClick(view: View, position: Int, photoList: List<Image>)
    }

    fun setOnItemClickListener(listener: OnItemClickListener){
        onItemClickListener = listener
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : PhotoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.activity_add_video_list, parent, false)
        context = view.context
        return PhotoViewHolder(view)
    }

    override fun getItemCount() = photoList.size

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        val item = photoList[position];

        holder.parentView.setOnClickListener {
            // Passes whatever list photoList refers to at click time, which may differ from the
            // list at bind time if setListData replaced it.
            onItemClickListener.onItemClick(holder.itemView, position, photoList)
        }

        // Both branches set the visibility of folderName and imageTop, because recycled holders
        // keep state from the previous item.
        if (item.isFolder) {
            Glide.with(context).load(R.mipmap.folder).into(holder.imageView)
            holder.folderName.visibility = View.VISIBLE
            holder.folderName.text = item.name

            val imgPath = item.firstImgPath
            if (imgPath != null && imgPath.isNotEmpty()) {
                // The preview goes into imageTop above the folder icon and is loaded straight from
                // the file path, not through a MediaStore URI.
                Glide.with(context).load(File(item.firstImgPath)).centerCrop().into(holder.imageTop)
                holder.imageTop.visibility = View.VISIBLE
            } else {
                holder.imageTop.visibility = View.GONE
            }

        } else {
            Glide.with(context).load(item.path).centerCrop().into(holder.imageView)
            holder.folderName.visibility = View.GONE
            holder.imageTop.visibility = View.GONE
        }

        // imagePlay serves as the selection marker and is hidden for unselected items.
        if (item.isSelect) {
            holder.imagePlay.visibility = View.VISIBLE
            holder.imagePlay.setImageResource(R.mipmap.select)
        } else {
            holder.imagePlay.visibility = View.GONE
        }
    }
}
