package com.ab.video.player.music.adapters

import android.view.View
import android.widget.AdapterView
import android.widget.ImageButton

class FolderAdapterPlaylistSelectedListener(private val addToPlaylist: ImageButton) :AdapterView.OnItemSelectedListener {
    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long){
        addToPlaylist.isEnabled = (position != 0)
    }

    override fun onNothingSelected(p0: AdapterView<*>?){}

}
