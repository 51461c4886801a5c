/*
 * Feeds a RecyclerView with device videos, optionally mixed with banner ad rows, and provides
 * per-video actions to play, share, rename, delete or add to a playlist. setVideos or
 * setVideosNoAds builds the videos list of typed rows. getItemViewType, onCreateViewHolder and
 * onBindViewHolder then choose a layout and holder for each row from its type and the
 * isBottomSheet flag. ViewHolder sends row taps to PlayerActivity, and sends option taps to a
 * popup menu and to listener classes built around the holder. Rename and delete change the file on
 * disk first, then the database record through a MediaHelper, and refresh the list only when both
 * steps succeed.
 */
package com.ab.video.player.music.adapters

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Handler
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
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
import com.ab.video.player.music.fragments.VideoFragment
import com.ab.video.player.music.shareddatabase.Playlists
import com.ab.video.player.music.utils.Helper
import com.google.android.gms.ads.AdView

import java.io.File
import java.util.concurrent.TimeUnit

/**
 * color tints each row's options icon and the new-playlist text. fragment is used only to refresh
 * the screen after a successful delete.
 */
class VideosAdapter(
    val context: Context,
    private val fragment: VideoFragment?,
    val mediaHelper: MediaHelper,
    val color: Int
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Null until one of the setters runs. getItemCount returns 0 then, but the other overrides
     * dereference it with !! and assume it has been set.
     */
    var videos: ArrayList<DataSetForAudioVideo>? = null
    /**
     * When true, onCreateViewHolder ignores the view type and gives every row the sheet layout and
     * a ViewHolder.
     */
    var isBottomSheet = false
    /**
     * Banner views are cached by adapter position, so rebinding an ad row reuses its AdView
     * instead of requesting a new one. The map outlives calls to setVideos, so a position keeps
     * its banner when the list is replaced.
     */
    var ads = HashMap<Int, AdView?>()

    fun setVideos(videosList: List<Video>) {
        val listOfAudioVideo = ArrayList<DataSetForAudioVideo>()

// Calculate the final length of listOfAudioVideo, one ad per 15 videos
        val adsSize = (videosList.size) / 15
        val finalLength = videosList.size + adsSize

// Track the current index in the videos list
        var currentIndex = 0

        // The inclusive range yields finalLength + 1 rows. With s = 15k + r videos (r < 15), that
        // is k + 1 ad rows at 0, 16, ..., 16k and exactly s data rows, so currentIndex never
        // passes the end of videosList. For 30 videos, rows 0..32 hold ads at 0, 16 and 32 plus
        // all 30 videos. An empty list yields a single ad row.
        for (i in 0..finalLength) {
            if (i % 16 == 0) {
                // Every 16th position holds an ad
                listOfAudioVideo.add(DataSetForAudioVideo(DataSetForAudioVideo.TYPE_AD, null))
            } else {
                // Add the next video from the original list
                listOfAudioVideo.add(DataSetForAudioVideo(DataSetForAudioVideo.TYPE_DATA, videosList[currentIndex]))
                // Increment the current index for videos
                currentIndex++
            }
        }

        this.videos = listOfAudioVideo
        // Every position can shift when ads are interleaved, so the whole list is refreshed.
        notifyDataSetChanged()
    }

    /**
     * Wraps each video as a data row with no ad rows. Unlike setVideos, it does not notify the
     * RecyclerView here.
     */
    fun setVideosNoAds(videosList: List<Video>) {
        val listOfAudioVideo = ArrayList<DataSetForAudioVideo>()
        for (i in videosList.indices) {
            listOfAudioVideo.add(DataSetForAudioVideo(DataSetForAudioVideo.TYPE_DATA, videosList[i]))
        }
        this.videos = listOfAudioVideo

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        // Bottom sheet mode is checked before the view type, so ad rows in this mode still get a
        // ViewHolder.
        if (isBottomSheet) {
            view = View.inflate(parent.context, R.layout.recycler_video_sheet_view, null)
            view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            return ViewHolder(view)
        }
        // Ad rows get a bare container layout that onBindViewHolder fills with a banner.
        if (viewType == DataSetForAudioVideo.TYPE_AD) {
            view = View.inflate(parent.context, R.layout.recycler_ad_view, null)
            view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            return AdViewHolder(view)
        }
        view = View.inflate(parent.context, R.layout.recycler_video_view, null)
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (videos!![position].type == DataSetForAudioVideo.TYPE_DATA) {
            (holder as ViewHolder).name.text = videos!![position].data!!.name

            // Builds an mm:ss string, padding each part below 10 with a leading zero. Seconds are
            // what remains after whole minutes, and minutes are never folded into hours. For
            // example, 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, shown as "02:05",
            // while 3720000 ms shows as "62:00".
            holder.duration.text =
                (if (TimeUnit.MILLISECONDS.toMinutes(videos!![position].data!!.duration) < 10) "0${
                    TimeUnit.MILLISECONDS.toMinutes(
                        videos!![position].data!!.duration
                    )
                }" else "${TimeUnit.MILLISECONDS.toMinutes(videos!![position].data!!.duration)}") + ":" +
                        if (TimeUnit.MILLISECONDS.toSeconds(videos!![position].data!!.duration) - TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(videos!![position].data!!.duration)
                            ) < 10
                        ) "0${
                            TimeUnit.MILLISECONDS.toSeconds(videos!![position].data!!.duration) - TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(
                                    videos!![position].data!!.duration
                                )
                            )
                        }"
                        else "${
                            TimeUnit.MILLISECONDS.toSeconds(videos!![position].data!!.duration) - TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(
                                    videos!![position].data!!.duration
                                )
                            )
                        }"
            // Only a non-null, non-empty thumbnail string is parsed as a URI; any other value
            // falls back to the default drawable.
            if (videos!![position].data!!.thumbnail != null && videos!![position].data!!.thumbnail != "") {
                holder.image
                    .setImageURI(Uri.parse(videos!![position].data!!.thumbnail))
            } else {
                holder.image.setImageResource(R.drawable.ic_default_music)
            }
            // Converts bytes to megabytes with two decimals in the default locale: 5242880 bytes
            // shows as "5.00 MB".
            holder.size.text = String.format(
                "%.2f", videos!![position].data!!.size.toDouble() / 1024 / 1024
            ) + " MB"
        } else if (videos!![position].type == DataSetForAudioVideo.TYPE_AD) {
            // The first bind of an ad position creates its banner through AdManager and caches it.
            if (!ads.containsKey(position)) {
                ads[position] = AdManager.getBannerAdRecycler(context)
            }
            // A View can have only one parent, and adding one that still has a parent throws. So
            // the cached banner is first detached from whichever LinearLayout held it, and this
            // holder's old content is cleared, before the banner is added.
            if (ads[position]?.parent != null) {
                (ads[position]?.parent as LinearLayout).removeAllViews()
            }
            ((holder as AdViewHolder).itemView as LinearLayout).removeAllViews()
            (holder.itemView as LinearLayout).addView(
                ads[position])
        }

    }

    override fun getItemViewType(position: Int): Int {
        // The type stored in each row also serves as the RecyclerView view type that
        // onCreateViewHolder tests against the DataSetForAudioVideo constants.
        return videos!![position].type
    }

    override fun getItemCount(): Int {
        return if (videos != null) videos!!.size else 0
    }

    internal fun shareVideo(video: Video) {
        // Handler() binds to the calling thread's Looper, so the share runs as a later message on
        // that thread instead of inline. Helper turns the file path into a URI string, which is
        // parsed for EXTRA_STREAM.
        Handler().post {
            val path = Helper.getVideoContentUriFromFilePath(context, video.data)
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Title")
            shareIntent.type = "video/*"
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path))
            try {
                context.startActivity(
                    Intent.createChooser(
                        shareIntent,
                        "Upload video via:"
                    )
                )
            } catch (error: ActivityNotFoundException) {
                // Reached when no activity can handle the chooser intent.
                Toast.makeText(
                    context,
                    "Couldn't find sharing intent for Video Files",
                    Toast.LENGTH_LONG
                )
                    .show()
            }
        }
    }

    internal fun renameVideo(video: Video, position: Int) {
        // Without write permission, this requests read and write access with request code 1 and
        // returns without a dialog, so rename must be triggered again after access is granted. On
        // this path the context must be a MainActivity, otherwise the cast throws
        // ClassCastException.
        if (ActivityCompat.checkSelfPermission(
                context,
                WRITE_EXTERNAL_STORAGE
            ) != PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                context as MainActivity,
                arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE),
                1

            )
            return
        }
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Enter New Name")
        val editText = EditText(context)
        editText.isSingleLine = true
        editText.hint = "Type Here..."
        // Prefills the name without its last extension ("clip.final.mp4" becomes "clip.final"); a
        // name with no dot stays whole. renameFile adds the original extension back.
        editText.setText(
            video.name.substringBeforeLast(".")
        )
        val container = LinearLayout(context)
        container.orientation = LinearLayout.VERTICAL
        val editTextLayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        editTextLayoutParams.setMargins(
            Helper.dpToPx(20), Helper.dpToPx(5),
            Helper.dpToPx(15), Helper.dpToPx(5)
        )
        editText.layoutParams = editTextLayoutParams
        editText.gravity = Gravity.START or Gravity.TOP
        editText.inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        editText.setLines(1)
        editText.maxLines = 1
        container.addView(editText, editTextLayoutParams)
        builder.setView(container)
        // The position captured when the dialog opened is the one later passed to
        // notifyItemChanged.
        builder.setPositiveButton("SAVE") { _, _ ->
            renameFile(video, editText.text.toString(), position)
        }

        builder.setNegativeButton("CANCEL", null)
        val mAlertDialog = builder.create()
        // This custom title view replaces the title set on the builder.
        val allowTitle = TextView(context)
        allowTitle.text = "Enter New Name"
        allowTitle.textSize = 18f
        allowTitle.setTextColor(Color.BLACK)
        allowTitle.setPadding(
            Helper.dpToPx(16), Helper.dpToPx(8),
            Helper.dpToPx(16), Helper.dpToPx(8)
        )
        mAlertDialog.setCustomTitle(allowTitle)
        mAlertDialog.show()
        // getButton returns null until the dialog is shown, so both buttons are colored after
        // show() with the theme's colorSelectTheme value.
        val selectTheme = TypedValue()
        context.theme.resolveAttribute(R.attr.colorSelectTheme, selectTheme, true)
        mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(selectTheme.data)
        mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(selectTheme.data)
    }

    private fun renameFile(video: Video, name: String, position: Int) {
        // The new file keeps the old directory and extension: "/x/a.mp4" renamed to "b" becomes
        // "/x/b.mp4". With no extension, the typed name is used as is.
        val file = File(video.data)
        val currDir = file.parentFile
        val fileName = file.name
        val extension = getFileExtension(file)
        val oldFile = File(currDir, fileName)
        val newFileName = if (extension.isEmpty()) name else "$name.$extension"
        val newFile = File(currDir, newFileName)
        // A missing source file or an existing target name stops the rename before anything on
        // disk changes.
        if (!oldFile.exists()) {
            Toast.makeText(context, "Couldn't rename the file", Toast.LENGTH_SHORT).show()
            return
        }
        if (newFile.exists()) {
            Toast.makeText(context, "This Name Already Exists", Toast.LENGTH_SHORT).show()
            return
        }

        // renameTo reports failure by returning false instead of throwing. On success, the Video
        // object is updated in place and saved through a MediaHelper built on App's daoSession.
        // The row is redrawn only if that update returns true.
        if (oldFile.renameTo(newFile)) {
            video.name = newFile.name
            video.data = newFile.path
            if (MediaHelper(
                    (context.applicationContext as App)
                        .daoSession
                ).update(video)
            ) {
                notifyItemChanged(position)
            }
        } else {
            Toast.makeText(context, "Couldn't rename file!", Toast.LENGTH_SHORT).show()
        }
    }

    private fun getFileExtension(file: File): String {
        val fileName = file.name
        // "a.mp4" gives "mp4", "archive.tar.gz" gives "gz", and "movie" gives the supplied default
        // "".
        return try {
            fileName.substringAfterLast(".", "")
        } catch (e: Exception) {
            ""
        }

    }

    internal fun deleteFile(video: Video, position: Int) {
        // Uses the same permission gate and MainActivity requirement as renameVideo.
        if (ActivityCompat.checkSelfPermission(
                context,
                WRITE_EXTERNAL_STORAGE
            ) != PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                context as MainActivity,
                arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE),
                1

            )
            return
        }
        val builder = AlertDialog.Builder(context)
        builder.setMessage("Are you sure you want to delete \"" + video.name + "\" from your device?")
        // Cancel sits on the positive button with no action and Delete on the negative one; both
        // get the theme color below.
        builder.setPositiveButton("Cancel", null)
        builder.setNegativeButton("Delete") { _, _ ->
            try {
                // Deletes the file first and the database record second. The screen is refreshed
                // through fragment.updateViews only when both succeed, which requires fragment to
                // be non-null here. Any exception on this path is reported with a toast and a
                // stack trace.
                val file = File(video.data)
                if (file.delete()) {
                    if (MediaHelper((context.applicationContext as App).daoSession).delete(
                            video
                        )
                    ) {
                        fragment!!.updateViews()
                    }
                } else {
                    Toast.makeText(
                        context,
                        "Something went wrong while deleting this file",
                        Toast.LENGTH_LONG
                    ).show()
                }
            } catch (ex: Exception) {
                Toast.makeText(
                    context,
                    "Something went wrong while deleting this file",
                    Toast.LENGTH_LONG
                ).show()
                ex.printStackTrace()
            }
        }
        val mAlertDialog = builder.create()
        mAlertDialog.show()
        val selectTheme = TypedValue()
        context.theme.resolveAttribute(R.attr.colorSelectTheme, selectTheme, true)
        mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(selectTheme.data)
        mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(selectTheme.data)
    }

    internal fun addToPlaylist(video: Video) {
        val layout = View.inflate(context, R.layout.add_to_playlist, null)

        val playlistSpinner = layout.findViewById<AppCompatSpinner>(R.id.playlists)
        val addToPlaylistButton = layout.findViewById<ImageButton>(R.id.addToPlaylistButton)
        val newPlaylistText = layout.findViewById<EditText>(R.id.newPlaylistName)
        val addNewPlaylistButton = layout.findViewById<ImageButton>(R.id.addNewPlaylistButton)

        newPlaylistText.setTextColor(color)
        newPlaylistText.setHintTextColor(color)
        // Names of the video playlists. When there are none, the spinner, its add button and its
        // title are hidden, leaving only the new-playlist row.
        val items = Playlists.getPlaylists(Playlists.PLAYLISTS_VIDEO)
        if (items.size == 0) {
            playlistSpinner.visibility = View.GONE
            addToPlaylistButton.visibility = View.GONE
            val title: View = layout.findViewById(R.id.title1)
            title.visibility = View.GONE
        } else {
            // Inserts a placeholder at index 0 of the returned list so the spinner starts on a
            // prompt.
            items.add(0, "Select Playlist")
            playlistSpinner.adapter = ArrayAdapter(
                context,
                android.R.layout.simple_spinner_dropdown_item,
                items
            )
        }

        // Both buttons start disabled. The text watcher and the selection listener each receive
        // the button they control.
        addNewPlaylistButton.isEnabled = false
        newPlaylistText.addTextChangedListener(VideosAdapterPlaylistNameWatcher(addNewPlaylistButton))

        addToPlaylistButton.isEnabled = false
        playlistSpinner.onItemSelectedListener =
            VideosAdapterPlaylistSelectedListener(addToPlaylistButton)

        val builder = AlertDialog.Builder(context)
        builder.setView(layout)
        val dialog = builder.create()
        // Clears the dialog window's default background.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        // newPlaylist creates the named playlist with this video's id; a false result is reported
        // as the name already existing. The dialog closes either way.
        addNewPlaylistButton.setOnClickListener {
            if (Playlists.newPlaylist(
                    Playlists.PLAYLISTS_VIDEO,
                    newPlaylistText.text.toString(), video.id
                )
            ) {
                Toast.makeText(context, "Playlist created successfully", Toast.LENGTH_SHORT)
                    .show()
            } else {
                Toast.makeText(context, "Playlist Already Exists", Toast.LENGTH_SHORT)
                    .show()
            }
            dialog.dismiss()
        }
        addToPlaylistButton.setOnClickListener {
            // The selected spinner text is used as the playlist name.
            if (Playlists.addToPlaylist(playlistSpinner.selectedItem.toString(), video.id)) {
                Toast.makeText(context, "Added successfully", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, "Already Exists", Toast.LENGTH_SHORT).show()
            }
            dialog.dismiss()
        }
    }

    /**
     * Holds only the LinearLayout root that onBindViewHolder fills with a banner; it registers no
     * click handling.
     */
    inner class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    /**
     * Serves both the normal and the sheet layout. The three action buttons are nullable because
     * findViewById returns null when the inflated layout lacks them, and the ?. calls then skip
     * their listeners.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val name: TextView
        val duration: TextView
        var image: ImageView
        var size: TextView
        var options: ImageView
        var renameButton: View? = null
        var shareButton: View? = null
        var addToPlaylistButton: View? = null
        /**
         * Exposes the enclosing adapter to the listener classes constructed with this holder.
         */
        val adapter get() = this@VideosAdapter

        init {
            name = itemView.findViewById(R.id.name)
            duration = itemView.findViewById(R.id.duration)
            image = itemView.findViewById(R.id.imag)
            size = itemView.findViewById(R.id.size)
            options = itemView.findViewById(R.id.options)
            renameButton = itemView.findViewById(R.id.renameButton)
            shareButton = itemView.findViewById(R.id.shareButton)
            addToPlaylistButton = itemView.findViewById(R.id.addToPlaylistButton)

            // The options icon takes the adapter's tint. This holder handles both option taps and
            // whole-row taps.
            options.setColorFilter(color)
            options.setOnClickListener(this)
            itemView.setOnClickListener(this)
            renameButton?.setOnClickListener(VideosAdapterRenameClickListener(this))
            shareButton?.setOnClickListener(VideosAdapterShareClickListener(this))
            addToPlaylistButton?.setOnClickListener(VideosAdapterAddToPlaylistClickListener(this))
        }

        override fun onClick(v: View) {
            if (v == options) {
                val popupMenu = PopupMenu(context, options)
                // Force the popup to show the menu icons
                try {
                    // Reflection reaches the popup's private mPopup helper and calls
                    // setForceShowIcon(true). Any failure is swallowed, and the menu then shows
                    // without icons.
                    val popup = popupMenu.javaClass.getDeclaredField("mPopup")
                    popup.isAccessible = true
                    val menu = popup.get(popupMenu)
                    menu.javaClass
                        .getDeclaredMethod("setForceShowIcon", Boolean::class.javaPrimitiveType)
                        .invoke(menu, true)
                } catch (e: Exception) {
                }
                popupMenu.inflate(R.menu.file_menu)
                popupMenu.setOnMenuItemClickListener(VideosAdapterMenuItemClickListener(this))
                popupMenu.show()
            } else if (adapterPosition >= 0 && adapterPosition < videos!!.size) {
                val currVideo = videos!![adapterPosition]
                // Plays the video only if the row holds one and its file still exists.
                // PlayerActivity receives the id, a video flag and "no" for isPlaylist, with
                // FLAG_ACTIVITY_CLEAR_TOP.
                if (currVideo.data != null && File(currVideo.data!!.data).exists()) {
                    val intent = Intent(context, PlayerActivity::class.java)
                    intent.putExtra("id", currVideo.data!!.id!!)
                    intent.putExtra("video", true)
                    intent.putExtra("isPlaylist", "no")
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    context.startActivity(intent)
                } else {
                    // Otherwise the row is dropped from the list and from the RecyclerView, but
                    // not from the database.
                    videos?.removeAt(adapterPosition)
                    Helper.showToast(v.context, "File not exists")
                    notifyItemRemoved(adapterPosition)
                }
            }
        }
    }
}
