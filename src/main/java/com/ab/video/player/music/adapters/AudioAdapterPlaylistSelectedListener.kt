/*
 * Enables the add-to-playlist button for any spinner choice except the first (position 0); when
 * nothing is selected the button keeps its state.
 */
package com.ab.video.player.music.adapters

import android.view.View
import android.widget.AdapterView
import android.widget.ImageButton

class AudioAdapterPlaylistSelectedListener(private val addToPlaylist: ImageButton) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        addToPlaylist.isEnabled = position != 0
    }

    override fun onNothingSelected(adapterView: AdapterView<*>?) {}
}
