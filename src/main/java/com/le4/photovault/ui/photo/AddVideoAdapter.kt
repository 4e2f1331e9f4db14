/*
 * Shows a list of Video items as RecyclerView thumbnails. Glide loads each item's path, and a
 * select or play icon is overlaid depending on the item's isSelect flag. Callers fill the backing
 * list through setListData, which either replaces it or appends to it. Taps arrive through a
 * listener that must be set before any row is clicked, since it is a lateinit field. The context
 * Glide uses is taken from an inflated row, so binding relies on onCreateViewHolder having run
 * first.
 */
package com.le4.photovault.ui.photo

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.le4.photovault.R
import com.le4.photovault.bean.Video

class AddVideoAdapter : RecyclerView.Adapter<AddVideoAdapter.AddVideoViewHolder>() {
    lateinit var context: Context
    private lateinit var onItemClickListener: OnItemClickListener
    var notifyAddVideoList: MutableList<Video> = mutableListOf()

    /**
     * When isAdd is false, the given list object itself becomes the backing list, so later changes
     * to it are seen here. When isAdd is true, its items are appended to the current list.
     */
    fun setListData(list: List<Video>, isAdd: Boolean) {
        if (!isAdd) {
            notifyAddVideoList = list as MutableList<Video>
        } else {
            notifyAddVideoList.addAll(list)
        }
    }

    val videoList: MutableList<Video> get() {
        if (notifyAddVideoList == null) {
            notifyAddVideoList = mutableListOf()
        }
        return notifyAddVideoList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddVideoViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.activity_add_video_list, parent, false)
        context = view.context
        return AddVideoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return notifyAddVideoList.size
    }

    fun setOnItemClickListener(listener: AddVideoAdapter.OnItemClickListener) {
        onItemClickListener = listener
    }

    override fun onBindViewHolder(holder: AddVideoViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val video = notifyAddVideoList[position]
        val path = video.path
        Glide.with(context).load(path).centerCrop().into(holder.imageView)
        holder.parentView.setOnClickListener {
            // The listener gets the whole backing list along with the position, so it can read or
            // change the tapped item.
            onItemClickListener.onItemClick(holder.itemView, position, notifyAddVideoList)
        }

        if (video.isSelect) {
            holder.imagePlay.setImageResource(R.mipmap.select)
        } else {
            holder.imagePlay.setImageResource(R.mipmap.play)
        }
    }

    class AddVideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var parentView: ConstraintLayout = itemView.findViewById(R.id.add_video_list_view)
        val imageView: ImageView = itemView.findViewById(R.id.add_video_list_image)
        var imagePlay: ImageView = itemView.findViewById(R.id.add_video_list_play)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, videoList: List<Video>)
    }
}
