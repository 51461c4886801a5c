/*
 * Carries out a video row's popup-menu choice in FolderAdapter: add to playlist, delete, rename or
 * share, each on the video at the holder's current position. Delete and rename also receive that
 * position.
 */
package com.ab.video.player.music.adapters

import android.view.MenuItem
import android.widget.PopupMenu

import com.ab.video.player.music.R

class FolderAdapterMenuItemClickListener(private val holder: FolderAdapter.VideoViewHolder): PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(menuItem: MenuItem?): Boolean {
        // A stale holder (position -1 or past videos) returns false, leaving the click unhandled.
        if (holder.adapterPosition < 0 || holder.adapterPosition >= holder.adapter.videos.size) return false
        when(menuItem!!.itemId){
            R.id.menuAddPlaylist -> {
                val video = holder.adapter.videos[holder.adapterPosition].data!!
                holder.adapter.addToPlaylist(video)
            }
            R.id.menuDelete -> {
                val video = holder.adapter.videos[holder.adapterPosition].data!!
                holder.adapter.deleteFile(video, holder.adapterPosition)
            }
            R.id.menuRename -> {
                val video = holder.adapter.videos[holder.adapterPosition].data!!
                holder.adapter.renameVideo(video, holder.adapterPosition)
            }
            R.id.menuShare -> {
                val video = holder.adapter.videos[holder.adapterPosition].data!!
                holder.adapter.shareVideo(video)
            }
            else -> {}
        }
        // Returns true for every valid position, even for menu ids the else branch ignores.
        return true
    }

}
