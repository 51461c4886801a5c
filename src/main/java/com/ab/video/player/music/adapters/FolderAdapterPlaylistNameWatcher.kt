/*
 * Keeps the add-new-playlist button enabled only for names of four or more characters, so "Rock"
 * enables it but "Pop" does not. Only afterTextChanged acts; the other callbacks are empty.
 */
package com.ab.video.player.music.adapters

import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageButton

class FolderAdapterPlaylistNameWatcher(private val addNewPlaylist: ImageButton):TextWatcher {
    override fun afterTextChanged(text: Editable) {
        addNewPlaylist.isEnabled = (text.length > 3)
    }

    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int){}

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int){}

}
