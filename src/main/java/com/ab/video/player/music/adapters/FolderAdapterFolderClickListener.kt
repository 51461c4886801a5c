/*
 * On click, opens the clicked folder's videos through the adapter's fragment showVideos, doing
 * nothing when the holder's position is -1 or past folders.
 */
package com.ab.video.player.music.adapters

import android.view.View

class FolderAdapterFolderClickListener(private val holder: FolderAdapter.FolderViewHolder) : View.OnClickListener {
    override fun onClick(view: View?) {
        if(holder.adapterPosition >= 0 && holder.adapterPosition < holder.adapter.folders.size) {
            val folder = holder.adapter.folders[holder.adapterPosition].data!!
            holder.adapter.fragment.showVideos(folder)
        }
    }

}
