package com.ab.video.player.music.adapters

import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageButton

class AudioAdapterPlaylistNameWatcher(private val addNewPlaylist: ImageButton) : TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
    override fun afterTextChanged(editable: Editable) {
        addNewPlaylist.isEnabled = editable.length > 3
    }

}
