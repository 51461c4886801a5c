/*
 * A RecyclerView adapter that shows either a list of playlist names or the videos inside one
 * playlist, chosen by comparing the constructor's type with the companion's TypePlaylist and
 * TypeFiles values. The fragment fills the backing lists through setPlaylist or setFolderVideos,
 * and onCreateViewHolder, getItemCount and onBindViewHolder all branch on that same type. Tapping
 * a playlist row asks the fragment to show its files, and tapping a file row starts PlayerActivity
 * with the playlist name. Each row's options menu deletes a playlist or removes a file through the
 * Playlists store and then refreshes the list. In file mode, setFolderVideos has to run before any
 * click, because playlistName is what the player receives and what removal uses.
 */
package com.ab.video.player.music.adapters

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ab.video.player.music.R
import com.ab.video.player.music.activities.MainActivity
import com.ab.video.player.music.activities.PlayerActivity
import com.ab.video.player.music.database.entities.Video
import com.ab.video.player.music.database.helper.MediaHelper
import com.ab.video.player.music.fragments.PlaylistFragment
import com.ab.video.player.music.shareddatabase.Playlists
import com.ab.video.player.music.utils.Helper
import java.io.File
import java.util.concurrent.TimeUnit

class PlaylistAdapter(
    val type: Int,
    val fragment: PlaylistFragment,
    val mainActivity: MainActivity,
    val mediaHelper: MediaHelper
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Used in playlist mode and null until setPlaylist runs, which getItemCount counts as zero
     * rows.
     */
    private var playlist: ArrayList<String>? = null
    /**
     * Used in file mode. It is created once and then cleared and refilled, so its reference never
     * changes after the first fill.
     */
    private var videos: ArrayList<Video>? = null
    /**
     * Set only by setFolderVideos. While it is null, the remove menu item does nothing.
     */
    private var playlistName: String? = null

    /**
     * Keeps the caller's list object, so the remove in deletePlaylist also changes the caller's
     * list.
     */
    fun setPlaylist(playlist: ArrayList<String>) {
        this.playlist = playlist
        notifyDataSetChanged()
    }

    /**
     * Copies every given video into the adapter's own list. For example, if files holds 3 entries
     * and videos held 5, exactly those 3 remain.
     */
    fun setFolderVideos(files: List<Video>, name: String) {
        if (videos == null) {
            videos = ArrayList()
        } else videos!!.clear()
        for (video in files) videos!!.add(video)
        playlistName = name
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        // Both branches inflate with a null parent, so the layout root loses its own params.
        // Setting explicit params makes each row fill the width and wrap its height.
        if (type == TypePlaylist) {
            val view = View.inflate(parent.context, R.layout.recycler_playlist_view, null)
            val layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            view.layoutParams = layoutParams
            viewHolder = PlaylistViewHolder(view)
        } else {
            val view = View.inflate(parent.context, R.layout.recycler_playlist_file, null)
            val layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            view.layoutParams = layoutParams
            viewHolder = FileViewHolder(view)
        }
        return viewHolder
    }

    /**
     * Counts only the list for the active mode.
     */
    override fun getItemCount(): Int {
        return if (type == TypePlaylist) {
            if (playlist == null) 0 else playlist!!.size
        } else {
            if (videos == null) 0 else videos!!.size
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The same white tint goes on the icons at every bind.
        val color = Color.parseColor("#ffffff")
        if (type == TypePlaylist) {
            val viewHolder = holder as PlaylistViewHolder
            viewHolder.name.text = playlist!![position]
            viewHolder.options.setColorFilter(color)
            viewHolder.image.setColorFilter(color)
        } else if (type == TypeFiles) {
            val viewHolder = holder as FileViewHolder
            viewHolder.name.text = videos?.get(position)?.name!!
            viewHolder.options.setColorFilter(color)
            // For 125000 ms the minutes are 2, and the seconds are 125 minus 120, which is 5. The
            // text then reads "2 min5 sec".
            val durationMinutes = (TimeUnit.MILLISECONDS.toMinutes(videos!![position].duration)).toString() + " min"
            val durationSeconds = (TimeUnit.MILLISECONDS.toSeconds(videos!![position].duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(videos!![position].duration))).toString() + " sec"
            viewHolder.duration.text = "$durationMinutes$durationSeconds"
            // A null or empty thumbnail falls back to the default icon, and any other value is
            // parsed as a URI.
            if (videos!![position].thumbnail != null && videos!![position].thumbnail != "") {
                val uri = Uri.parse(videos!![position].thumbnail)
                viewHolder.image.setImageURI(uri)
            } else viewHolder.image.setImageResource(R.drawable.ic_default_music)
        }
    }

    /**
     * Removes the name from the store and then from this list. Refreshing is left to the
     * fragment's updateViews, not to an adapter notify.
     */
    fun deletePlaylist(name: String) {
        Playlists.deletePlaylist(name)
        playlist!!.remove(name)
        fragment.updateViews()
    }

    /**
     * The store removes the entry by media id, while the list removes the matching Video object.
     * After that the whole list is rebound.
     */
    fun removeFromPlaylist(name: String?, video: Video) {
        val idMedia = video.id
        Playlists.removeFromPlaylist(name!!, idMedia)
        videos!!.remove(video)
        notifyDataSetChanged()
    }

    inner class PlaylistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var image: ImageView
        var name: TextView
        var options: ImageView

        init {
            image = itemView.findViewById<ImageView>(R.id.imag)!!
            name = itemView.findViewById<TextView>(R.id.name)!!
            options = itemView.findViewById<ImageView>(R.id.options)!!
            // The name is read at adapterPosition when the tap happens, so a row that shifted
            // after a deletion opens its current playlist.
            itemView.setOnClickListener {
                options.setColorFilter(Color.parseColor("#ffffff"))
                fragment.showFiles(playlist!![adapterPosition])
            }
            options.setOnClickListener {
                val popup = PopupMenu(mainActivity, options)
                // Forces the popup to show the menu item icons
                try {
                    // Reflection reads PopupMenu's private mPopup field and calls
                    // setForceShowIcon(true) on it. If the field or method can't be found, the
                    // exception is ignored and the menu still shows, without icons.
                    val fieldMPopup = popup.javaClass.getDeclaredField("mPopup")
                    fieldMPopup.isAccessible = true
                    val mPopup = fieldMPopup.get(popup)
                    mPopup.javaClass.getDeclaredMethod(
                        "setForceShowIcon",
                        Boolean::class.javaPrimitiveType
                    )
                        .invoke(mPopup, true)
                } catch (e: Exception) {
                }
                popup.inflate(R.menu.playlist_menu)
                popup.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        // Delete is the only handled item. The listener returns true for every
                        // item, which marks the click as consumed.
                        R.id.menuDelete -> deletePlaylist(playlist!![adapterPosition])
                    }
                    true
                }
                popup.show()
            }
        }
    }

    /**
     * A single onClick serves both the row and its options button, and it tells them apart by
     * which view was clicked.
     */
    inner class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        var image: ImageView
        var name: TextView
        var duration: TextView
        var options: ImageView

        init {
            image = itemView.findViewById<ImageView>(R.id.imag)!!
            name = itemView.findViewById<TextView>(R.id.name)!!
            duration = itemView.findViewById<TextView>(R.id.duration)!!
            options = itemView.findViewById<ImageView>(R.id.options)!!
            options.setColorFilter(Color.parseColor("#ffffff"))
            options.setOnClickListener(this)
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            if (view == options) {
                val popup = PopupMenu(mainActivity, options)
                // Forces the popup to show the menu item icons
                try {
                    val fieldMPopup = popup.javaClass.getDeclaredField("mPopup")
                    fieldMPopup.isAccessible = true
                    val mPopup = fieldMPopup.get(popup)
                    mPopup.javaClass.getDeclaredMethod(
                        "setForceShowIcon",
                        Boolean::class.javaPrimitiveType
                    )
                        .invoke(mPopup, true)
                } catch (e: Exception) {
                }
                popup.inflate(R.menu.playlist_file)
                popup.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        // Removal needs a playlist name, so nothing happens until setFolderVideos
                        // has run.
                        R.id.menuRemove -> {
                            if (playlistName != null) removeFromPlaylist(
                                playlistName,
                                videos!![adapterPosition]
                            )
                        }
                    }
                    true
                }
                popup.show()
            } else {
                // This decides whether the intent carries the "audio" extra or the "video" extra.
                val isAudioPlaylist = Playlists.isAudioPlaylist(playlistName)
                val activity = fragment.activity as MainActivity
                val intent = Intent(activity, PlayerActivity::class.java)
                val video = videos!![adapterPosition]
                // The player starts only when the video's data path points to a file that exists
                // on disk.
                if (video.data != null && File(video.data).exists()) {
                    intent.putExtra("id", video.id!!)
                    if (isAudioPlaylist) intent.putExtra("audio", true) else intent.putExtra(
                        "video",
                        true
                    )
                    intent.putExtra("isPlaylist", "yes")
                    intent.putExtra("playlist", playlistName)
                    // If PlayerActivity is already in the task, the activities above it are
                    // cleared and it receives this intent.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    fragment.startActivity(intent)
                } else {
                    // The stale entry is dropped from the list before notifyItemRemoved.
                    // adapterPosition still gives the old index here because the adapter hasn't
                    // been notified yet.
                    if (videos != null) videos!!.removeAt(adapterPosition)
                    Helper.showToast(view.context, "File not exists")
                    notifyItemRemoved(adapterPosition)
                }
            }
        }
    }

    inner class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * These are vars, so reassigning one would change how every adapter branches on its type.
     */
    companion object {
        public var TypePlaylist = 0
        public var TypeFiles = 1
    }
}
