/*
 * Shows IconBean items as grid tiles, each with an image loaded through Glide, a text label and a
 * frame background chosen by isSelect. setListData either adopts the caller's list or appends to
 * the current one. Taps go to the listener set by setOnItemClickListener, which is lateinit, so it
 * must be set before any tile can be tapped.
 */
package com.le4.photovault.ui.setting

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.le4.photovault.R
import com.le4.photovault.bean.IconBean

class ReplaceIconAdapter : RecyclerView.Adapter<ReplaceIconAdapter.ReplaceIconViewHolder>() {
    lateinit var context: Context
    private lateinit var onItemClickListener: OnItemClickListener
    /**
     * Starts empty, so getItemCount returns 0 before setListData is called.
     */
    var notifIconList: MutableList<IconBean> = mutableListOf();

    fun setListData(iconList: List<IconBean>, isAdd: Boolean) {
        if (!isAdd) {
            // Keeps a reference to the caller's list, not a copy. When the listener changes
            // isSelect on that list, the change shows on the next rebind.
            notifIconList = iconList as MutableList<IconBean>;
        } else {
            notifIconList.addAll(iconList);
        }
    }

    fun getIconList(): List<IconBean> {
        if (notifIconList == null) {
            notifIconList = ArrayList();
        }
        return notifIconList;
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReplaceIconViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.activity_replace_icon_list, parent, false)
        // Glide in onBindViewHolder uses this context. A view holder is always created before it
        // is bound, so the field is set by then.
        context = view.context;
        return ReplaceIconViewHolder(view)
    }

    override fun getItemCount(): Int {
        return notifIconList.size;
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    override fun onBindViewHolder(holder: ReplaceIconViewHolder, position: Int) {
        val iconBean = notifIconList[position];
        Glide.with(context).load(iconBean.iconId).centerCrop().into(holder.icon);
        holder.iconName.text = iconBean.name;

        holder.parentView.setOnClickListener {
            // The position is captured when the holder is bound. The whole backing list is passed
            // so the listener can change selection flags on it directly.
            onItemClickListener.onItemClick(holder.itemView, position, notifIconList)
        }
        // Both branches set a background, so a recycled view never keeps the previous tile's
        // frame.
        if (iconBean.isSelect) {
            holder.parentView.setBackgroundResource(R.mipmap.frame_select);
        } else {
            holder.parentView.setBackgroundResource(R.mipmap.frame_unselect);
        }
    }

    class ReplaceIconViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var parentView: RelativeLayout = itemView.findViewById(R.id.icon_list_view)
        val icon: ImageView = itemView.findViewById(R.id.icon_list_image)
        var iconName: TextView = itemView.findViewById(R.id.icon_list_name)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, iconList: List<IconBean>)
    }
}
