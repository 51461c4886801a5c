/*
 * Opens a dialog for creating a playlist: the user types a name and picks Audio or Video in the
 * spinner, and the add button creates it through Playlists.newPlaylist. The add button stays
 * disabled until the name is longer than three characters. Tapping it with no type chosen shows a
 * toast and leaves the dialog open. After a create attempt the dialog closes and, on success, the
 * playlist page refreshes.
 */
package com.ab.video.player.music.activities

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import com.ab.video.player.music.R
import com.ab.video.player.music.fragments.PlaylistFragment
import com.ab.video.player.music.shareddatabase.Playlists

class NewPlaylistClickListener(private val activity: MainActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        val dialogView = View.inflate(activity, R.layout.add_to_playlist, null)
        val playlists = dialogView.findViewById<AppCompatSpinner>(R.id.playlists)
        // The add_to_playlist layout also has an add-to-existing button; hiding it leaves only the
        // create path.
        dialogView.findViewById<ImageButton>(R.id.addToPlaylistButton)
            .visibility = View.GONE
        val newPlaylistName = dialogView.findViewById<EditText>(R.id.newPlaylistName)
        val addNewPlaylistButton = dialogView.findViewById<ImageButton>(R.id.addNewPlaylistButton)
        newPlaylistName
            .setTextColor(Color.parseColor("#ffffff"))
        newPlaylistName
            .setHintTextColor(Color.parseColor("#ffffff"))
        // Spinner positions map to categories at the add button: 0 is the prompt, 1 is audio, 2 is
        // video.
        val options = ArrayList<String>()
        options.add("Select Type")
        options.add("Audio Playlist")
        options.add("Video Playlist")
        val arrayAdapter: ArrayAdapter<*> = ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, options)
        playlists.adapter = arrayAdapter
        // Starts disabled because the name field starts empty; the watcher below turns it on.
        addNewPlaylistButton.isEnabled = false
        newPlaylistName.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable) {
                // The name must be more than three characters: "Rock" (4) enables the button,
                // "Pop" (3) does not.
                addNewPlaylistButton.isEnabled =
                    editable.length > 3
            }
        })
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        builder.setView(dialogView)
        val dialog: AlertDialog = builder.create()
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog.show()
        addNewPlaylistButton.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                val name = newPlaylistName.text.toString()
                // Position 0 is the "Select Type" prompt, so no type has been chosen yet.
                if (playlists.selectedItemPosition == 0) {
                    Toast.makeText(activity, "Please Select a type first",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                } else {
                    val category = if (playlists.selectedItemPosition == 1) Playlists.PLAYLISTS_AUDIO else Playlists.PLAYLISTS_VIDEO
                    // A false result is reported to the user as a playlist of that name already
                    // existing.
                    if (Playlists.newPlaylist(category, name)) {
                        (activity.fragments[4] as PlaylistFragment).updateViews()
                        Toast.makeText(activity, "Playlist created successfully",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    } else {
                        Toast.makeText(activity, "Playlist Already Exists",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                    dialog.dismiss()
                }
            }

        })
    }
}
