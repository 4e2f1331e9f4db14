/*
 * Shows Image items in a RecyclerView, loading each item's path with Glide and overlaying a select
 * icon on items whose isSelect is true. The caller fills the backing list through setListData and
 * reads the same list back through photoList. A tap on a row is passed to the registered listener
 * with that row's position and the whole list.
 */
package com.le4.photovault.ui.photo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.le4.photovault.R
import com.le4.photovault.bean.Image

class AddPhotoAdapter : RecyclerView.Adapter<AddPhotoAdapter.AddPhotoViewHolder>(){
    private var notifyAddPhotoList: MutableList<Image> = mutableListOf()

    lateinit var context: Context
    private lateinit var onItemClickListener: AddPhotoAdapter.OnItemClickListener

    /**
     * When isAdd is false, the given list itself becomes the backing list, not a copy, so the
     * caller and the adapter share one object. When isAdd is true, its items are appended to the
     * current list.
     */
    fun setListData(addPhotoList: List<Image>, isAdd: Boolean) {
        if (!isAdd) {
            notifyAddPhotoList = addPhotoList as MutableList<Image>
        } else {
            notifyAddPhotoList.addAll(addPhotoList)
        }
    }

    val photoList: MutableList<Image> get() {
        if (notifyAddPhotoList == null) {
            notifyAddPhotoList = mutableListOf()
        }
        return notifyAddPhotoList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddPhotoViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.activity_add_photo_list, parent, false)
        // The context is kept for the Glide call in onBindViewHolder, which always runs after at
        // least one holder has been created.
        context = view.context
        return AddPhotoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return notifyAddPhotoList.size
    }

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, list: List<Image>)
    }

    /**
     * 设置点击监听器
     */
    fun setOnItemClickListener(listener: AddPhotoAdapter.OnItemClickListener) {
        onItemClickListener = listener
    }

    override fun onBindViewHolder(holder: AddPhotoViewHolder, position: Int) {
        val data = notifyAddPhotoList[position]
        Glide.with(context)
            .load(data.path)
            .centerCrop()
            .into(holder.imageView)
        // The listener is lateinit, so setOnItemClickListener must be called before any row is
        // tapped. The position passed is the one captured when the row was bound.
        holder.parentView.setOnClickListener { onItemClickListener.onItemClick(holder.itemView, position, notifyAddPhotoList) }
        if (data.isSelect) {
            holder.imagePlay.visibility = View.VISIBLE
            holder.imagePlay.setImageResource(R.mipmap.select)
        } else {
            // Holders are recycled and may still show the icon from an earlier item, so it is
            // hidden explicitly.
            holder.imagePlay.visibility = View.GONE
        }
    }

    class AddPhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var parentView: ConstraintLayout = itemView.findViewById(R.id.add_photo_list_view)
        val imageView: ImageView = itemView.findViewById(R.id.add_photo_list_image)
        var imagePlay: ImageView = itemView.findViewById(R.id.add_photo_list_play)
    }
}
