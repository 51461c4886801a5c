/*
 * Feeds a RecyclerView either with folder rows or with the video rows of one folder, chosen by the
 * constructor's type (0 for folders, 1 for videos), and can mix in ad rows that hold a banner from
 * AdManager. A set method rebuilds the backing list for that mode and redraws everything.
 * getItemViewType then reads each entry's own type so onCreateViewHolder can pick the data or the
 * ad layout, and onBindViewHolder fills only data rows. Video rows start PlayerActivity on tap and
 * expose a popup menu and optional row buttons, whose listener classes get the holder and reach
 * back here through its adapter property. Rename and delete need the external storage write
 * permission; they change the file on disk and then the database row before the list is updated.
 */
package com.ab.video.player.music.adapters

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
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
import com.ab.video.player.music.adapters.data.DataSetForFolder
import com.ab.video.player.music.adapters.data.DataSetForFolderVideo
import com.ab.video.player.music.application.App
import com.ab.video.player.music.database.entities.Video
import com.ab.video.player.music.database.helper.MediaHelper
import com.ab.video.player.music.fragments.FoldersFragment
import com.ab.video.player.music.models.FolderData
import com.ab.video.player.music.shareddatabase.Playlists
import com.ab.video.player.music.utils.Helper

import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The type value is fixed for the adapter's lifetime, so only one of folders or videos is ever
 * filled and read; the other stays uninitialized.
 */
class FolderAdapter(
    val type: Int, val fragment: FoldersFragment,
    val mainActivity: MainActivity,
    val mediaHelper: MediaHelper
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for folder mode; it is reassigned, not cleared, by each set call, so it must be
     * set before the RecyclerView asks for rows.
     */
    lateinit var folders: ArrayList<DataSetForFolder>

    /**
     * Mode constants compared against type; folder mode is 0 and video mode is 1.
     */
    private var folder = 0
    private var video = 1

    /**
     * Builds the folder list with an ad row at position 0 and at every 16th position after it, so
     * each run of up to 15 folders follows an ad.
     */
    fun setFolders(folderData: List<FolderData>) {
        folders = ArrayList()
        // The range is inclusive and grows by one extra slot per 15 items to make room for the
        // ads. Example: 15 folders give 0..16, which is 17 rows with ads at 0 and 16; 0 folders
        // give a single ad row.
        for (x in 0..((folderData.size + (folderData.size / 15))))
            // For a data row, subtracting the number of ads up to and including this position maps
            // back to the source index. Example: x = 17 gives 17 - (1 + 1) = 15, the 16th folder.
            if (x % 16 == 0) folders.add(DataSetForFolder(DataSetForFolder.TYPE_AD, null))
            else folders.add(DataSetForFolder(DataSetForFolder.TYPE_DATA, folderData[x - ((x / 16) + 1)]))
        // A full refresh is needed because every position may have shifted.
        notifyDataSetChanged()
    }

    /**
     * Same list shape as setFolders but with no ad rows, so positions match folderData indices one
     * to one.
     */
    fun setFoldersNoAds(folderData: List<FolderData>) {
        folders = ArrayList()
        for (x in folderData.indices)
            folders.add(DataSetForFolder(DataSetForFolder.TYPE_DATA, folderData[x]))
        notifyDataSetChanged()
    }

    /**
     * Same ad layout as setFolders, applied to the video list: an ad at position 0 and at every
     * 16th position.
     */
    fun setFolderVideos(folderData: List<Video>) {
        videos = ArrayList()
        for (x in 0..((folderData.size + (folderData.size / 15))))
            if (x % 16 == 0) videos.add(DataSetForFolderVideo(DataSetForFolderVideo.TYPE_AD, null))
            else videos.add(DataSetForFolderVideo(DataSetForFolderVideo.TYPE_DATA, folderData[x - ((x / 16) + 1)]))
        notifyDataSetChanged()
    }

    /**
     * Fills the video list with data rows only, so adapter positions equal folderData indices.
     */
    fun setFolderVideosNoAds(folderData: List<Video>) {
        videos = ArrayList()
        for (vid in folderData)
            videos.add(DataSetForFolderVideo(DataSetForFolderVideo.TYPE_DATA, vid))
        notifyDataSetChanged()
    }

    /**
     * Backing list for video mode; entries are also removed in place by deleteFile and by taps on
     * missing files.
     */
    lateinit var videos: ArrayList<DataSetForFolderVideo>

    /**
     * The outer branch picks the mode and the inner one picks data or ad. Any view type other than
     * TYPE_DATA gets the ad layout.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        if (type == folder)
            return if (viewType == DataSetForFolder.TYPE_DATA) {
                // Inflating with a null parent drops layout params from the XML, so full-width
                // params are set by hand.
                val view = View.inflate(parent.context, R.layout.recycler_folder_view, null)
                view.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                FolderViewHolder(view)
            } else {
                // The ad layout root must be a LinearLayout, because the banner view from
                // AdManager is appended to it.
                val view = View.inflate(parent.context, R.layout.recycler_ad_view, null)
                view.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                (view as LinearLayout).addView(AdManager.getBannerAdRecycler(fragment.activity as MainActivity))
                AdViewHolder(view)
            }
        else
            return if (viewType == DataSetForFolderVideo.TYPE_DATA) {
                val view = View.inflate(parent.context, R.layout.recycler_video_view, null)
                view.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                VideoViewHolder(view)
            } else {
                val view = View.inflate(parent.context, R.layout.recycler_ad_view, null)
                view.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                (view as LinearLayout).addView(AdManager.getBannerAdRecycler(fragment.activity as MainActivity))
                AdViewHolder(view)
            }
    }

    /**
     * Reading a lateinit list before a set call throws, and catching that reports 0 rows instead
     * of crashing the first layout pass.
     */
    override fun getItemCount(): Int {
        return try {
            if (type == folder) folders.size
            else videos.size
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Returns the row's own type, the TYPE_DATA or TYPE_AD value stored in its entry, which
     * onCreateViewHolder switches on.
     */
    override fun getItemViewType(position: Int): Int {
        return if (type == folder) folders[position].type else videos[position].type
    }

    /**
     * Ad rows need no binding. The casts rely on onCreateViewHolder having made the matching
     * holder class for TYPE_DATA rows.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (type == folder && folders[position].type == DataSetForFolder.TYPE_DATA) {
            (holder as FolderViewHolder).count.text = folders[position].data!!.videos.size.toString()
            holder.name.text = folders[position].data!!.name
        }

        if (type == video && videos[position].type == DataSetForFolderVideo.TYPE_DATA) {
            (holder as VideoViewHolder).name.text = videos[position].data!!.name
            // Shows whole minutes plus the leftover seconds. Example: 125000 ms gives 2 minutes,
            // then 125 - 120 = 5 seconds.
            holder.duration.text = "${TimeUnit.MILLISECONDS.toMinutes(videos[position].data!!.duration)} min" +
                    "${TimeUnit.MILLISECONDS.toSeconds(videos[position].data!!.duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(videos[position].data!!.duration))} sec"
            // A null or empty thumbnail path falls back to the default icon.
            if (videos[position].data!!.thumbnail != null && videos[position].data!!.thumbnail != "") {
                holder.image.setImageURI(Uri.parse(videos[position].data!!.thumbnail))
            } else holder.image.setImageResource(R.drawable.ic_default_music)
            // Converts bytes to megabytes with two decimals. Example: 5242880 bytes gives "5.00
            // MB".
            holder.size.text =
                "${String.format("%.2f", videos[position].data!!.size.toDouble() / 1024 / 1024)} MB"
        }
    }

    /**
     * Shares one video through the system chooser, using a content URI built from the file path
     * rather than a raw file path.
     */
    internal fun shareVideo(video: Video) {
        // A no-argument Handler posts to the current thread's looper, so the chooser opens after
        // the current event finishes.
        Handler().post {
            val uri = Helper.getVideoContentUriFromFilePath(mainActivity, video.data)
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_SUBJECT, "Title")
            intent.type = "video/*"
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri))
            try {
                fragment.startActivity(Intent.createChooser(intent, "Upload video via:"))
            } catch (ignored: ActivityNotFoundException) {
                Toast.makeText(
                    mainActivity, "Couldn't find sharing intent for Video Files", Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Without write permission this only asks for read and write access under request code 1 and
     * returns. The user must start the rename again after granting it.
     */
    internal fun renameVideo(video: Video, position: Int) {
        //check permission
        if (ActivityCompat.checkSelfPermission(
                mainActivity,
                WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                mainActivity,
                arrayOf(
                    READ_EXTERNAL_STORAGE,
                    WRITE_EXTERNAL_STORAGE
                ),
                1
            )
        } else {
            val builder = AlertDialog.Builder(mainActivity)
            val title = TextView(mainActivity)
            title.isSingleLine = true
            title.text = "Enter New Name"
            title.textSize = 20f
            title.setTextColor(Color.WHITE)
            builder.setCustomTitle(title)
            val input = EditText(mainActivity)
            input.isSingleLine = true
            input.hint = "Type Here..."
            input.setText(
                video.name.substringBeforeLast(".")
            )
            val container = LinearLayout(mainActivity)
            container.orientation = LinearLayout.VERTICAL
            val params =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            params.setMargins(
                Helper.dpToPx(20), Helper.dpToPx(5), Helper.dpToPx(15), Helper.dpToPx(5)
            )
            input.layoutParams = params
            input.gravity = Gravity.TOP or Gravity.START
            input.inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            input.setLines(1)
            input.maxLines = 1
            container.addView(input, params)
            builder.setView(container)
            builder.setPositiveButton("SAVE") { _, _ ->
                renameFile(
                    video,
                    input.text.toString(),
                    position
                )
            }
            // CANCEL only closes the dialog.
            builder.setNegativeButton("CANCEL", null)
            val dialog = builder.create()
            val dTitle = TextView(mainActivity)
            dTitle.text = "Enter New Name"
            dTitle.textSize = 18f
            dTitle.setTextColor(Color.BLACK)
            dTitle.setPadding(
                Helper.dpToPx(16),
                Helper.dpToPx(8), Helper.dpToPx(16), Helper.dpToPx(8)
            )
            // This title replaces the white title given to the builder, since the dialog's own
            // title is set last.
            dialog.setCustomTitle(dTitle)
            dialog.show()
            // Button colors are set after show() because AlertDialog creates its buttons when
            // first shown, and getButton returns null before that.
            val typedValue = TypedValue()
            mainActivity.theme.resolveAttribute(R.attr.colorSelectTheme, typedValue, true)
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(typedValue.data)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(typedValue.data)
        }
    }

    /**
     * Checks run in order: a missing source file stops with a toast, then an existing target name
     * stops with a toast, and only then is the rename tried.
     */
    private fun renameFile(video: Video, name: String, position: Int) {
        val file = File(video.data)
        val parentFile = file.parentFile
        val fileName = file.name
        // The original extension is kept. Example: "clip.mp4" renamed to "holiday" becomes
        // "holiday.mp4", while a file with no dot takes the typed name as is.
        val fileExtension = getFileExtension(file)
        val fileToRename = File(parentFile, fileName)
        val newFile = File(parentFile, if (fileExtension.isEmpty()) name else "$name.$fileExtension")
        if (!fileToRename.exists()) {
            Toast.makeText(mainActivity, "Couldn't rename the file", Toast.LENGTH_SHORT).show()
        } else if (newFile.exists()) Toast.makeText(
            mainActivity,
            "This Name Already Exists",
            Toast.LENGTH_SHORT
        ).show()
        else {
            // The Video fields are updated only after the disk rename succeeds, and the row is
            // redrawn only if the database update also reports success.
            if (fileToRename.renameTo(newFile)) {
                video.name = newFile.name
                video.data = newFile.path
                if (MediaHelper((mainActivity.application as App).daoSession).update(video))
                    notifyItemChanged(position)
            } else Toast.makeText(mainActivity, "Couldn't rename file!", Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Returns the text after the last dot, or an empty string when there is no dot. Example:
     * "a.b.mp4" gives "mp4" and "video" gives "".
     */
    private fun getFileExtension(file: File): String {
        val fileName = file.name
        return try {
            fileName.substringAfterLast(".", "")
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Like renameVideo, a missing permission triggers a request with code 1 and no dialog.
     */
    internal fun deleteFile(video: Video, position: Int) {
        //check permission
        if (ActivityCompat.checkSelfPermission(
                mainActivity,
                WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                mainActivity,
                arrayOf(
                    READ_EXTERNAL_STORAGE,
                    WRITE_EXTERNAL_STORAGE
                ),
                1
            )
        } else {
            val builder = AlertDialog.Builder(mainActivity)
            builder.setMessage("Are you sure you want to delete \"${video.name}\" from your device?")
            // The positive button is labeled Cancel and does nothing. The negative button labeled
            // Delete does the work.
            builder.setPositiveButton("Cancel", null)
            builder.setNegativeButton("Delete") { _, _ ->

                try {
                    // The file is deleted from disk first. The database row is then removed, and
                    // the list changes only if both steps succeed.
                    if (File(video.data).delete()) {
                        if (MediaHelper(((mainActivity.application) as App).daoSession).delete(video)) {
                            notifyItemRemoved(position)
                            videos.removeAt(position)
                        }
                    } else Toast.makeText(
                        mainActivity,
                        "Something went wrong while deleting this file",
                        Toast.LENGTH_LONG
                    ).show()
                } catch (e: Exception) {
                    Toast.makeText(
                        mainActivity, "Something went wrong while deleting this file",
                        Toast.LENGTH_LONG
                    ).show()
                    e.printStackTrace()
                }
            }
            val dialog = builder.create()
            dialog.show()
            val typedValue = TypedValue()
            mainActivity.theme.resolveAttribute(R.attr.colorSelectTheme, typedValue, true)
            // Colored after show() for the same reason as in renameVideo.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(typedValue.data)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(typedValue.data)
        }
    }

    /**
     * Builds a dialog that either adds the video to an existing video playlist or creates a new
     * playlist containing it.
     */
    internal fun addToPlaylist(video: Video) {
        val view = View.inflate(mainActivity, R.layout.add_to_playlist, null)
        val playlistSpinner = view.findViewById<AppCompatSpinner>(R.id.playlists)
        val addToPlaylistButton = view.findViewById<ImageButton>(R.id.addToPlaylistButton)
        val newPlaylistText = view.findViewById<EditText>(R.id.newPlaylistName)
        val addNewPlaylistButton = view.findViewById<ImageButton>(R.id.addNewPlaylistButton)
        newPlaylistText.setTextColor(Color.parseColor("#ffffff"))
        newPlaylistText.setHintTextColor(Color.parseColor("#ffffff"))
        val playlistsArrayList = Playlists.getPlaylists(Playlists.PLAYLISTS_VIDEO)
        // With no playlists, the selection controls and their title are hidden, leaving only the
        // new-playlist field.
        if (playlistsArrayList.size == 0) {
            playlistSpinner.visibility = View.GONE
            addToPlaylistButton.visibility = View.GONE
            view.findViewById<View>(R.id.title1).visibility = View.GONE
        } else {
            // A placeholder goes first so nothing real is selected at the start; it is inserted
            // into the list returned by Playlists.
            playlistsArrayList.add(0, "Select Playlist")
            val playlistsAdapter = ArrayAdapter(mainActivity, android.R.layout.simple_spinner_dropdown_item, playlistsArrayList)
            playlistSpinner.adapter = playlistsAdapter
        }
        // Both buttons start disabled, and the watcher and selection listener built with them
        // govern them afterwards.
        addNewPlaylistButton.isEnabled = false
        newPlaylistText.addTextChangedListener(FolderAdapterPlaylistNameWatcher(addNewPlaylistButton))
        addToPlaylistButton.isEnabled = false
        playlistSpinner.onItemSelectedListener = FolderAdapterPlaylistSelectedListener(addToPlaylistButton)
        val builder = AlertDialog.Builder(mainActivity)
        builder.setView(view)
        val dialog = builder.create()
        // A transparent window background lets the inflated layout draw its own shape.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        addNewPlaylistButton.setOnClickListener {
            // A false result is shown as the name already existing. The dialog closes either way.
            if (Playlists.newPlaylist(
                    Playlists.PLAYLISTS_VIDEO, newPlaylistText.text.toString(), video.id
                )
            ) Toast.makeText(
                mainActivity, "Playlist created successfully",
                Toast.LENGTH_SHORT
            ).show()
            else Toast.makeText(
                mainActivity, "Playlist Already Exists",
                Toast.LENGTH_SHORT
            ).show()
            dialog.dismiss()
        }
        addToPlaylistButton.setOnClickListener {
            // Uses the spinner's selected text as the playlist name; a false result is shown as
            // the video already being in it.
            if (Playlists.addToPlaylist(
                    playlistSpinner.selectedItem.toString(),
                    video.id
                )
            ) Toast.makeText(
                mainActivity, "Added successfully",
                Toast.LENGTH_SHORT
            ).show()
            else Toast.makeText(
                mainActivity, "Already Exists",
                Toast.LENGTH_SHORT
            ).show()
            dialog.dismiss()
        }
    }

    /**
     * Holds one folder row. The click is handled by a separate listener class that gets this
     * holder.
     */
    inner class FolderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var count = itemView.findViewById<TextView>(R.id.videosCount)!!
        var name = itemView.findViewById<TextView>(R.id.name)!!
        /**
         * Gives outside listener classes access to the enclosing adapter.
         */
        val adapter get() = this@FolderAdapter

        init {
            itemView.setOnClickListener(FolderAdapterFolderClickListener(this))
        }
    }

    /**
     * Holds one video row. It handles the options icon and row taps itself and passes the optional
     * buttons to separate listener classes.
     */
    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        var image = itemView.findViewById<ImageView>(R.id.imag)!!
        var name = itemView.findViewById<TextView>(R.id.name)!!
        var duration = itemView.findViewById<TextView>(R.id.duration)!!
        var size = itemView.findViewById<TextView>(R.id.size)!!
        var options = itemView.findViewById<ImageView>(R.id.options)!!
        /**
         * These three views may be absent from the layout, so they stay nullable and get listeners
         * only when found.
         */
        var renameButton: View? = itemView.findViewById<View>(R.id.renameButton)
        var shareButton: View? = itemView.findViewById<View>(R.id.shareButton)
        var addToPlaylistButton: View? = itemView.findViewById<View>(R.id.addToPlaylistButton)
        val adapter get() = this@FolderAdapter

        init {
            options.setOnClickListener(this)
            itemView.setOnClickListener(this)
            renameButton?.setOnClickListener(FolderAdapterRenameClickListener(this))
            shareButton?.setOnClickListener(FolderAdapterShareClickListener(this))
            addToPlaylistButton?.setOnClickListener(FolderAdapterAddToPlaylistClickListener(this))
        }

        override fun onClick(view: View) {
            // The options icon opens the file menu; any other click on the row plays the video.
            if (view == options) {
                val popupMenu = PopupMenu(mainActivity, options)
                // force the popup to show menu icons
                try {
                    // Reflection reaches PopupMenu's internal popup to turn on icons. Any failure
                    // is ignored and the menu just shows without icons.
                    val fieldMPopup = popupMenu.javaClass.getDeclaredField("mPopup")
                    fieldMPopup.isAccessible = true
                    val mPopup = fieldMPopup.get(popupMenu)
                    mPopup.javaClass
                        .getDeclaredMethod("setForceShowIcon", Boolean::class.java)
                        .invoke(mPopup, true)
                } catch (e: Exception) {
                }
                popupMenu.inflate(R.menu.file_menu)
                popupMenu.setOnMenuItemClickListener(
                    FolderAdapterMenuItemClickListener(this)
                )
                popupMenu.show()
            } else {
                // Plays only when the entry has data and its file still exists on disk.
                if (videos[adapterPosition].data != null && File(videos[adapterPosition].data!!.data).exists()) {
                    // The extras tell PlayerActivity which video id to load and that it is a video
                    // outside any playlist. CLEAR_TOP reuses an existing player instance in the
                    // task.
                    val intent = Intent(fragment.activity as MainActivity, PlayerActivity::class.java)
                    intent.putExtra("id", videos[adapterPosition].data!!.id)
                    intent.putExtra("video", true)
                    intent.putExtra("isPlaylist", "no")
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    fragment.startActivity(intent)
                } else {
                    // A missing file drops the row from the list right away and tells the user.
                    videos.removeAt(adapterPosition)
                    Helper.showToast(view.context, "File not exists")
                    notifyItemRemoved(adapterPosition)
                }
            }
        }

    }

    /**
     * Plain holder for ad rows, whose banner is already attached in onCreateViewHolder.
     */
    inner class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
