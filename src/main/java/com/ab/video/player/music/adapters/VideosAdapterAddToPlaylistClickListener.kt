/*
 * On click, adds the video at the holder's current position to a playlist via the adapter;
 * out-of-range positions are ignored.
 */
package com.ab.video.player.music.adapters

import android.view.View

internal class VideosAdapterAddToPlaylistClickListener(private val holder: VideosAdapter.ViewHolder) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        if (holder.adapterPosition < 0 || holder.adapterPosition >= holder.adapter.videos!!.size) return
        holder.adapter.addToPlaylist(holder.adapter.videos!![holder.adapterPosition].data!!)
    }
}
