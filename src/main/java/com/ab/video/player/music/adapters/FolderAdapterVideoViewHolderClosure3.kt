package com.ab.video.player.music.adapters

import android.view.View

import com.ab.video.player.music.adapters.data.DataSetForFolderVideo

class FolderAdapterVideoViewHolderClosure3(private val holder: FolderAdapter.VideoViewHolder): View.OnClickListener {
    override fun onClick(view: View?) {
        val video = (holder.adapter.videos[holder.adapterPosition] as DataSetForFolderVideo).data!!
        holder.adapter.addToPlaylist(video)
    }

}
