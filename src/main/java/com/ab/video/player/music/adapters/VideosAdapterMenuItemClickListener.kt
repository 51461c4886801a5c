/*
 * Applies a video row's popup-menu choice (delete, rename, add to playlist or share) through
 * VideosAdapter to the video at the holder's current position. Delete and rename also receive that
 * position.
 */
package com.ab.video.player.music.adapters

import android.view.MenuItem
import android.widget.PopupMenu

import com.ab.video.player.music.R

internal class VideosAdapterMenuItemClickListener(private val holder: VideosAdapter.ViewHolder) :
    PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val id = item.itemId
        // Returns false, leaving the click unhandled, when the holder has no valid position; the
        // adapter's videos list is asserted non-null.
        if (holder.adapterPosition < 0 || holder.adapterPosition >= holder.adapter.videos!!.size) return false

        when (id) {
            R.id.menuDelete -> holder.adapter.deleteFile(
                holder.adapter.videos!![holder.adapterPosition].data!!,
                holder.adapterPosition
            )
            R.id.menuRename -> holder.adapter.renameVideo(
                holder.adapter.videos!![holder.adapterPosition].data!!,
                holder.adapterPosition
            )
            R.id.menuAddPlaylist -> holder.adapter.addToPlaylist(
                holder.adapter.videos!![holder.adapterPosition].data!!
            )
            R.id.menuShare -> holder.adapter.shareVideo(holder.adapter.videos!![holder.adapterPosition].data!!)
        }
        // Any other menu id is still reported as handled.
        return true
    }
}
