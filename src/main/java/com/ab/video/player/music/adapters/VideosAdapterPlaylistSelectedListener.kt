/*
 * Enables the add-to-playlist button whenever a spinner entry other than the first is chosen, and
 * disables it for the first.
 */
package com.ab.video.player.music.adapters

import android.view.View
import android.widget.AdapterView
import android.widget.ImageButton

class VideosAdapterPlaylistSelectedListener

internal constructor(private val addToPlaylist: ImageButton) : AdapterView.OnItemSelectedListener {
    // The first spinner entry is not a playlist
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        addToPlaylist.isEnabled = position != 0
    }

    // Leaves the button as the last selection set it.
    override fun onNothingSelected(adapterView: AdapterView<*>?) {}
}
