/*
 * On click, asks the adapter to rename the video at the holder's current position, passing the
 * position too; invalid positions are ignored.
 */
package com.ab.video.player.music.adapters

import android.view.View

class FolderAdapterRenameClickListener(private val holder: FolderAdapter.VideoViewHolder):View.OnClickListener {
    override fun onClick(view: View?) {
        if (holder.adapterPosition < 0 || holder.adapterPosition >= holder.adapter.videos.size) return
        val video = holder.adapter.videos[holder.adapterPosition].data!!
        holder.adapter.renameVideo(video, holder.adapterPosition)
    }

}
