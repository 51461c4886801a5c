/*
 * Enables the add-new-playlist button only while the watched name field holds a long enough name;
 * the other two callbacks do nothing.
 */
package com.ab.video.player.music.adapters

import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageButton

class VideosAdapterPlaylistNameWatcher

internal constructor(private val addNewPlaylist: ImageButton) : TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

    }

    // A new playlist name must be longer than three characters
    override fun afterTextChanged(editable: Editable) {
        // Example: "Mix" (3 characters) leaves the button disabled, and "Mix1" (4) enables it.
        addNewPlaylist.isEnabled = editable.length > 3
    }
}
