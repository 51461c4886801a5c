/*
 * Runs the popup-menu action chosen for an audio row on the audio at the holder's current
 * position, through the holder's AudioAdapter; rename and delete also receive that position.
 */
package com.ab.video.player.music.adapters

import android.view.MenuItem
import android.widget.PopupMenu
import com.ab.video.player.music.R

internal class AudioAdapterMenuItemClickListener(private val holder: AudioAdapter.ViewHolder) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val id = item.itemId
        // adapterPosition is -1 when the holder is no longer bound; such clicks return false,
        // leaving them unhandled.
        if (holder.adapterPosition < 0 || holder.adapterPosition >= holder.adapter.audios.size) return false
        when (id) {
            R.id.menuShare -> holder.adapter.shareVideo(holder.adapter.audios[holder.adapterPosition].data!!)
            R.id.menuRename -> holder.adapter.renameVideo(holder.adapter.audios[holder.adapterPosition].data!!, holder.adapterPosition)
            R.id.menuDelete -> holder.adapter.deleteFile(holder.adapter.audios[holder.adapterPosition].data!!, holder.adapterPosition)
            R.id.menuAddPlaylist -> holder.adapter.addToPlaylist(holder.adapter.audios[holder.adapterPosition].data!!)
        }
        return true
    }

}
