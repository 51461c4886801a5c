package com.ab.video.player.music.adapters

import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageButton

class FolderAdapterPlaylistNameWatcher(private val addNewPlaylist: ImageButton):TextWatcher {
    override fun afterTextChanged(text: Editable) {
        addNewPlaylist.isEnabled = (text.length > 3)
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int){}

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int){}

}
