/*
 * Binds a list of Image entries to RecyclerView tiles. Folders get a folder icon, their name and
 * an optional first-image preview. Media items get their thumbnail under a play or selected badge.
 * The owner supplies data through setListData and a listener through setOnItemClickListener, and
 * each tap reports the position and the whole current list.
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

class VideoAdapter: RecyclerView.Adapter<VideoAdapter.VideoViewHolder>() {
    /**
     * Callers can read the list, but only setListData can replace it.
     */
    var videoList = ArrayList<Image>()
        private set
    /**
     * Set from the first inflated view in onCreateViewHolder, which always runs before any bind,
     * and then used for Glide loads.
     */
    lateinit var context: Context
    /**
     * Must be set before any tile is clicked, or the lateinit access throws.
     */
    private lateinit var onItemClickListener: VideoAdapter.OnItemClickListener

    /***
     * 替换列表，isAdd 为 true 时追加
     */
    fun setListData(list: ArrayList<Image>, isAdd: Boolean) {
        // Replacing keeps the caller's list object itself, while appending copies the new items
        // into the current list. Neither sends a change notification.
        if (!isAdd) {
            this.videoList = list
        } else {
            this.videoList.addAll(list)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.activity_add_video_list,parent,false)
        context = view.context
        return VideoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return videoList.size
    }

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, photoList: List<Image>)
    }

    fun setOnItemClickListener(listener: VideoAdapter.OnItemClickListener){
        this.onItemClickListener = listener
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        val image = videoList[position]
        // The listener gets the position captured at bind time along with the whole list, not just
        // the tapped item.
        holder.parentView.setOnClickListener {
            onItemClickListener.onItemClick(holder.itemView,position,videoList)
        }

        // Each branch sets the visibility of folderName, imageTop and imagePlay, so a recycled
        // holder keeps nothing from its previous item.
        if (image.isFolder) {
            Glide.with(context).load(R.mipmap.folder).into(holder.imageView)
            holder.folderName.visibility = View.VISIBLE
            holder.folderName.text = image.name
            // Without a first image both overlays are hidden. The selection check below may show
            // imagePlay again with the select icon.
            if (image.firstImgPath.isNullOrEmpty()) {
                holder.imageTop.visibility = View.GONE
                holder.imagePlay.visibility = View.GONE
            } else {
                Glide.with(context).load(File(image.firstImgPath)).centerCrop().into(holder.imageTop)
                holder.imageTop.visibility = View.VISIBLE
            }
            if (image.isSelect) {
                holder.imagePlay.visibility = View.VISIBLE
                holder.imagePlay.setImageResource(R.mipmap.select)
            } else {
                holder.imagePlay.visibility = View.GONE
            }
        } else {
            // A non-folder always shows the badge: the select icon when chosen, the play icon
            // otherwise.
            Glide.with(context).load(image.path).centerCrop().into(holder.imageView)
            holder.folderName.visibility = View.GONE
            holder.imageTop.visibility = View.GONE
            holder.imagePlay.visibility = View.VISIBLE
            if (image.isSelect) {
                holder.imagePlay.setImageResource(R.mipmap.select)
            } else {
                holder.imagePlay.setImageResource(R.mipmap.play)
            }
        }
    }

    /**
     * Looks up the tile's child views once per holder, so binds don't search the layout again.
     */
    class VideoViewHolder(itemView: View) :RecyclerView.ViewHolder(itemView) {
        var parentView: ConstraintLayout = itemView.findViewById(R.id.add_video_list_view)
        val imageView: ImageView = itemView.findViewById(R.id.add_video_list_image)
        var imagePlay: ImageView = itemView.findViewById(R.id.add_video_list_play)
        var folderName: TextView = itemView.findViewById(R.id.folder_name)
        var imageTop: ImageView = itemView.findViewById(R.id.add_video_list_top_image)
    }
}
