/*
 * Enables the add-new-playlist button only while the typed name is longer than three characters:
 * "Jazz" (4) enables it, "Pop" (3) disables it. The other two callbacks do nothing.
 */
package com.ab.video.player.music.adapters

import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageButton

class AudioAdapterPlaylistNameWatcher(private val addNewPlaylist: ImageButton) : TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(editable: Editable) {
        addNewPlaylist.isEnabled = editable.length > 3
    }

}
