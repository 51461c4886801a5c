/*
 * Feeds a RecyclerView with a list of audio files. It can mix banner ad rows in between, and it
 * runs the per-file actions: play, share, rename, delete and add to playlist. Rows come from
 * audios, which must be filled by setAudios or setAudiosNoAds before the adapter is asked for its
 * size. ViewHolder sends taps on the options icon to a popup menu, whose listener gets the adapter
 * through its adapter property. Row taps open PlayerActivity. Rename and delete change the file on
 * disk first, then the database entry through a MediaHelper, and only then notify the
 * RecyclerView.
 */
package com.ab.video.player.music.adapters

import android.Manifest
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.provider.MediaStore
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView

import com.ab.video.player.music.R
import com.ab.video.player.music.activities.MainActivity
import com.ab.video.player.music.activities.PlayerActivity
import com.ab.video.player.music.ad.AdManager
import com.ab.video.player.music.adapters.data.DataSetForAudioVideo
import com.ab.video.player.music.application.App
import com.ab.video.player.music.database.entities.Video
import com.ab.video.player.music.database.helper.MediaHelper
import com.ab.video.player.music.shareddatabase.Playlists
import com.ab.video.player.music.utils.Helper
import com.google.android.gms.ads.AdView

import java.io.File
import java.lang.reflect.Field

class AudioAdapter(val context: Context, val mediaHelper: MediaHelper) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backs every row, ad rows included, so positions count ad slots. Calling getItemCount before
     * either setter runs throws UninitializedPropertyAccessException.
     */
    lateinit var audios: ArrayList<DataSetForAudioVideo>
    fun setAudios(videosList: List<Video>) {
        val audioList = ArrayList<DataSetForAudioVideo>()
        // One extra ad is planned per full 15 files. For example, 15 files give adsCount 1 and 30
        // files give 2, while 10 files give 0.
        val adsCount: Int = videosList.size / 15

        // every 16th row is an ad slot
        run {
            var i: Int
            var j = 0
            i = 0
            // The bound is inclusive, so the loop makes videosList.size + adsCount + 1 rows, and
            // index 0 is always an ad. With 15 files, i runs 0..16: ads land at 0 and 16, and
            // files fill 1..15, so j ends at 15. With no files, the list holds a single ad row.
            while (i <= videosList.size + adsCount) {
                if (i % 16 == 0) {
                    audioList.add(DataSetForAudioVideo(DataSetForAudioVideo.TYPE_AD, null))
                } else {
                    // j only moves on data rows, so it stays behind i by the number of ads already
                    // placed.
                    audioList.add(DataSetForAudioVideo(DataSetForAudioVideo.TYPE_DATA, videosList[j]))
                    j++
                }
                // This break ends the loop on the last index instead of letting the while
                // condition run one more time.
                if (i == videosList.size + adsCount) {
                    break
                } else {
                    i++
                }
            }
        }
        audios = audioList
        notifyDataSetChanged()
    }

    /**
     * Builds one data row per file with no ad rows, so adapter positions match indexes in
     * videosList.
     */
    fun setAudiosNoAds(videosList: List<Video>) {
        val videoList = ArrayList<DataSetForAudioVideo>()
        var i = 0
        while (i < videosList.size) {
            videoList.add(DataSetForAudioVideo(DataSetForAudioVideo.TYPE_DATA, videosList[i]))
            i++
        }
        audios = videoList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        val holder: RecyclerView.ViewHolder
        if (viewType == DataSetForAudioVideo.TYPE_DATA) {
            // The view is inflated with no parent, so layout params are set by hand to make the
            // row span the list's width.
            view = View.inflate(parent.context, R.layout.recycler_audio_view, null)
            view.setLayoutParams(LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            holder = ViewHolder(view)
        } else {
            view = View.inflate(parent.context, R.layout.recycler_ad_view, null)
            view.setLayoutParams(LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            // Each ad holder gets its own new banner, added once at creation. onBindViewHolder
            // therefore has nothing to bind for ad rows.
            val adView: AdView = AdManager.getBannerAdRecycler(context)
            (view as LinearLayout).addView(adView)
            holder = AdViewHolder(view)
        }
        return holder
    }

    override fun getItemCount(): Int {
        return audios.size
    }

    override fun getItemViewType(position: Int): Int {
        // The type stored in each row decides which of the two holders onCreateViewHolder builds.
        return audios[position].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only the file name is bound. The options icon and the click handling are set up once in
        // ViewHolder's init.
        if (audios[position].type == DataSetForAudioVideo.TYPE_DATA) {
            val videoHolder = holder as ViewHolder
            videoHolder.name.text = audios[position].data!!.name
        }
    }

    fun shareVideo(video: Video?) {
        // The whole lookup and the chooser are posted to the current thread's looper, so they run
        // after the caller returns.
        Handler().post {
            // Finds the MediaStore row whose DATA column equals the file's path and builds a
            // content URI from its _ID. When nothing matches, or the query returns null, audioUri
            // is null and the intent is sent with a null stream.
            val audioUri = context.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Audio.Media._ID),
                    MediaStore.Audio.Media.DATA + " = ?", arrayOf(video?.data), null)?.use {
                if (it.moveToFirst()) ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, it.getLong(0)) else null
            }
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "audio/*"
            shareIntent.putExtra(Intent.EXTRA_STREAM, audioUri)
            try {
                context.startActivity(Intent.createChooser(shareIntent, "Share Sound File"))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "Couldn't find sharing intent for Audio Files", Toast.LENGTH_LONG)
                        .show()
            }
        }
    }

    fun renameVideo(video: Video?, position: Int) {
        // Without write permission, the method asks for read and write storage permission and
        // stops. The user has to start the rename again after granting it. context must be a
        // MainActivity here, or the cast throws.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((context as MainActivity), arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
            return
        }
        val dialog = AlertDialog.Builder(context)
        dialog.setTitle("Enter New Name")
        val nameEditText = EditText(context)
        nameEditText.setSingleLine(true)
        nameEditText.hint = "Type Here..."
        // Prefills the name without its last extension, so "song.mp3" shows as "song". renameFile
        // adds the extension back.
        nameEditText.setText(video!!.name.substringBeforeLast("."))
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val params = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        params.setMargins(Helper.dpToPx(20), Helper.dpToPx(5), Helper.dpToPx(15), Helper.dpToPx(5))
        nameEditText.layoutParams = params
        nameEditText.gravity = Gravity.TOP or Gravity.START
        nameEditText.inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        nameEditText.setLines(1)
        nameEditText.maxLines = 1
        layout.addView(nameEditText, params)
        dialog.setView(layout)
        // Whatever text is in the field is passed on unchanged, and renameFile decides whether the
        // rename can happen.
        dialog.setPositiveButton("SAVE") { _, _ -> renameFile(video, nameEditText.text.toString(), position) }
        dialog.setNegativeButton("CANCEL", null)
        val dialogCreated = dialog.create()
        val title = TextView(context)
        title.text = "Enter New Name"
        title.textSize = 18f
        title.setTextColor(Color.BLACK)
        title.setPadding(Helper.dpToPx(16), Helper.dpToPx(8), Helper.dpToPx(16), Helper.dpToPx(8))
        dialogCreated.setCustomTitle(title)
        dialogCreated.show()
        val value = TypedValue()
        // Button colors are applied after show(), once the dialog has created its buttons. The
        // color comes from the theme's colorSelectTheme attribute.
        context.theme.resolveAttribute(R.attr.colorSelectTheme, value, true)
        dialogCreated.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(value.data)
        dialogCreated.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(value.data)
    }

    private fun renameFile(video: Video, newName: String, position: Int) {
        val oldFile = File(video.data)
        val parent: File? = oldFile.parentFile
        val oldFileName: String = oldFile.name
        // The old extension is kept with its dot. Renaming "song.mp3" to "track" produces
        // "track.mp3". A name with no dot gives an empty extension, so the new name is used as
        // typed.
        val oldFileExtension = getFileExtension(oldFile).let { if (it.isEmpty()) it else ".$it" }
        val fileToRename = File(parent, oldFileName)
        val renamedFile = File(parent, newName + oldFileExtension)
        if (fileToRename.exists()) {
            // Refuses to overwrite an existing file of the same name in the same folder.
            if (renamedFile.exists()) {
                Toast.makeText(context, "This Name Already Exists", Toast.LENGTH_SHORT).show()
            } else {
                if (fileToRename.renameTo(renamedFile)) {
                    // The entity gets the new name and path only after the rename on disk
                    // succeeds. It is saved through a MediaHelper built from the application's
                    // daoSession, and the row is redrawn only if that update reports success.
                    video.name = renamedFile.name
                    video.data = renamedFile.path
                    if (MediaHelper((context.applicationContext as App).daoSession).update(video)) notifyItemChanged(position)
                } else {
                    Toast
                            .makeText(context, "Couldn't rename file!", Toast.LENGTH_SHORT)
                            .show()
                }
            }
        } else {
            Toast.makeText(context, "Couldn't rename the file", Toast.LENGTH_SHORT).show()
        }
    }

    private fun getFileExtension(file: File): String {
        val filename = file.name
        return try {
            // When the name has no dot, the second argument, an empty string, is returned.
            filename.substringAfterLast(".", "")
        } catch (e: Exception) {
            ""
        }
    }

    fun deleteFile(video: Video?, position: Int) {
        // Works like the permission check in renameVideo. When permission is missing, the request
        // is made and the user must choose delete again.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((context as MainActivity), arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
            return
        }
        val dialog = AlertDialog.Builder(context)
        dialog.setMessage("Are you sure you want to delete \"" + video!!.name + "\" from your device?")
        dialog.setPositiveButton("Cancel", null)
        // The destructive action sits on the negative button, and the positive button only closes
        // the dialog.
        dialog.setNegativeButton("Delete") { _, _ ->
            try {
                val file = File(video.data)
                // The file is deleted first, and the database entry only if that works. The row
                // leaves audios only when both succeed. position is the one passed in by the
                // caller.
                if (file.delete()) {
                    if (MediaHelper((context.applicationContext as App).daoSession).delete(video)) {
                        notifyItemRemoved(position)
                        audios.removeAt(position)
                    }
                } else {
                    Toast.makeText(context, "Something went wrong while deleting this file", Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                Toast.makeText(context, "Something went wrong while deleting this file", Toast.LENGTH_LONG).show()
                e.printStackTrace()
            }
        }
        val dialogCreated = dialog.create()
        dialogCreated.show()
        val value = TypedValue()
        context.theme.resolveAttribute(R.attr.colorSelectTheme, value, true)
        dialogCreated.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(value.data)
        dialogCreated.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(value.data)
    }

    fun addToPlaylist(video: Video) {
        val view: View = View.inflate(context, R.layout.add_to_playlist, null)
        val playlistSpinner: AppCompatSpinner = view.findViewById<AppCompatSpinner>(R.id.playlists)
        val addToPlaylistButton: ImageButton = view.findViewById<ImageButton>(R.id.addToPlaylistButton)
        val newPlaylistText: EditText = view.findViewById<EditText>(R.id.newPlaylistName)
        val newPlaylistAddButton: ImageButton = view.findViewById<ImageButton>(R.id.addNewPlaylistButton)
        val textColor: Int = Color.parseColor("#ffffff")
        newPlaylistText.setTextColor(textColor)
        newPlaylistText.setHintTextColor(textColor)
        // Only audio playlists are listed. This list is also handed to the spinner's ArrayAdapter,
        // so the placeholder added below becomes its first entry.
        val playlists = Playlists.getPlaylists(Playlists.PLAYLISTS_AUDIO)
        // With no playlists yet, the "pick an existing playlist" part of the layout is hidden,
        // leaving only the create-new controls.
        if (playlists.size == 0) {
            playlistSpinner.visibility = View.GONE
            addToPlaylistButton.visibility = View.GONE
            val title1: View = view.findViewById(R.id.title1)
            title1.visibility = View.GONE
        } else {
            // Index 0 is a placeholder so that no real playlist is selected when the dialog opens.
            playlists.add(0, "Select Playlist")
            val arrayAdapterPlaylistSpinner = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, playlists)
            playlistSpinner.adapter = arrayAdapterPlaylistSpinner
        }
        // Both action buttons start disabled. The text watcher and the spinner selection listener
        // are what turn them on.
        newPlaylistAddButton.isEnabled = false
        newPlaylistText.addTextChangedListener(AudioAdapterPlaylistNameWatcher(newPlaylistAddButton))
        addToPlaylistButton.isEnabled = false
        playlistSpinner.onItemSelectedListener = AudioAdapterPlaylistSelectedListener(addToPlaylistButton)
        val dialogAddToPlaylist = AlertDialog.Builder(context)
        dialogAddToPlaylist.setView(view)
        val dialog = dialogAddToPlaylist.create()
        // A transparent window background lets the inflated layout's own background show as the
        // dialog's look.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        // Click handlers are attached after show() because they capture the created dialog in
        // order to dismiss it.
        newPlaylistAddButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Creates the playlist with this file already in it. A false result is reported as
                // the name already existing.
                val created: Boolean = Playlists.newPlaylist(Playlists.PLAYLISTS_AUDIO, newPlaylistText.text.toString(), video.id)
                if (created) {
                    Toast.makeText(context, "Playlist created successfully", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, "Playlist Already Exists", Toast.LENGTH_SHORT).show()
                }
                dialog.dismiss()
            }
        })
        addToPlaylistButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The spinner's selected text is used as the playlist name.
                val added: Boolean = Playlists.addToPlaylist(playlistSpinner.selectedItem.toString(), video.id)
                if (added) {
                    Toast.makeText(context, "Added successfully", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, "Already Exists", Toast.LENGTH_SHORT).show()
                }
                dialog.dismiss()
            }
        })
    }

    /**
     * One click listener serves both the options icon and the whole row. The two are told apart by
     * comparing the clicked view to options.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var options: ImageView = itemView.findViewById(R.id.options)
        var name: TextView = itemView.findViewById(R.id.name)
        /**
         * Gives code that only has the holder, such as the menu item listener, a way back to this
         * adapter.
         */
        val adapter get() = this@AudioAdapter
        override fun onClick(view: View) {
            if (view === options) {
                val popupMenu = PopupMenu(context, options)
                // force the popup to show the menu icons
                try {
                    // Reaches PopupMenu's private mPopup field through reflection and calls
                    // setForceShowIcon(true) on it. Any failure is ignored, and the menu then
                    // opens without icons.
                    val popup: Field = PopupMenu::class.java.getDeclaredField("mPopup")
                    popup.isAccessible = true
                    val menu: Any = popup.get(popupMenu)
                    menu.javaClass.getDeclaredMethod("setForceShowIcon", Boolean::class.javaPrimitiveType).invoke(menu, true)
                } catch (e: Exception) {
                }
                popupMenu.inflate(R.menu.file_menu)
                popupMenu.setOnMenuItemClickListener(AudioAdapterMenuItemClickListener(this))
                popupMenu.show()
            } else {
                // adapterPosition can be NO_POSITION (-1) while the list is updating. The range
                // check then makes the tap do nothing.
                val position = adapterPosition
                if (position in 0 until audios.size) {
                    val video = audios[position]
                    // Ad rows have null data and are never opened. A file that has gone from disk
                    // is dropped from the list instead of being played.
                    if (video.data != null && File(video.data!!.data).exists()) {
                        val intent = Intent(context, PlayerActivity::class.java)
                        // PlayerActivity receives the file's id, a flag marking it as audio, and
                        // "no" for isPlaylist.
                        intent.putExtra("id", video.data!!.id)
                        intent.putExtra("audio", true)
                        intent.putExtra("isPlaylist", "no")
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        context.startActivity(intent)
                    } else {
                        audios.removeAt(position)
                        Helper.showToast(view.context, "File not exists")
                        notifyItemRemoved(position)
                    }
                }
            }
        }

        init {
            // Tints the options icon white and registers this holder as the click listener for
            // both the icon and the row.
            options.setColorFilter(Color.parseColor("#ffffff"))
            options.setOnClickListener(this)
            itemView.setOnClickListener(this)
        }
    }

    /**
     * Has no fields of its own, because the banner was already added to its layout in
     * onCreateViewHolder.
     */
    inner class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
