/*
 * Shows either a list of playlist names or the videos of one playlist in a RecyclerView. The
 * constructor's type fixes the mode for the adapter's whole life. In playlist mode, setPlaylist
 * supplies the names, and tapping a row passes its position to the fragment's showFiles. In files
 * mode, setFolderVideos fills videos and records playlistName, which later decides whether
 * playback and removal treat entries as favourite audio or favourite video. A file tap opens
 * PlayerActivity, or drops the row if its file is gone, and the options menu deletes the entry
 * from Playlists and from the list.
 */
package com.ab.video.player.music.adapters

import android.annotation.SuppressLint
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
import com.ab.video.player.music.fragments.FavouriteFragment
import com.ab.video.player.music.shareddatabase.Playlists
import com.ab.video.player.music.utils.Helper
import java.io.File
import java.util.concurrent.TimeUnit

class FavouriteAdapter(val type: Int, val fragment: FavouriteFragment, val mainActivity: MainActivity, val mediaHelper: MediaHelper) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    internal var playlistName: String? = null
    internal var videos: ArrayList<Video>? = null
    private var playlist: ArrayList<String>? = null

    fun setPlaylist(playlist: ArrayList<String>) {
        this.playlist = playlist
        notifyDataSetChanged()
    }

    /**
     * Copies the given entries into the adapter's own list, so later removals change only that
     * list and not the caller's. File-row clicks need playlistName to be non-null, so this call
     * must come before them.
     */
    fun setFolderVideos(files: List<Video>, name: String) {
        if (videos == null)
            videos = ArrayList()
        else
            videos!!.clear()
        for (video in files)
            videos!!.add(video)
        playlistName = name
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than TypePlaylist gets the file layout, but onBindViewHolder fills rows
        // only for TypeFiles.
        return if (type == TypePlaylist) {
            val v = View.inflate(parent.context, R.layout.recycler_playlist_view, null)
            // A view inflated with a null parent has no layout params, so the row is given full
            // width and a height that wraps its content.
            v.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            PlaylistViewHolder(v)
        } else {
            val v = View.inflate(parent.context, R.layout.recycler_playlist_file, null)
            v.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            FileViewHolder(v)
        }
    }

    override fun getItemCount(): Int {
        return if (type == TypePlaylist)
            // A list that has not been set yet counts as zero rows, so the view shows empty
            // instead of reading a null list.
            if (playlist != null) playlist!!.size else 0
        else
            if (videos != null) videos!!.size else 0

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val color = Color.parseColor("#ffffff")
        if (type == TypePlaylist) {
            val holder1 = holder as PlaylistViewHolder
            holder1.name.text = playlist!![position]
            holder1.image.setColorFilter(color)
        } else if (type == TypeFiles) {
            val holder1 = holder as FileViewHolder
            holder1.name.text = videos!![position].name!!
            holder1.options.setColorFilter(color)
            val time = videos!![position].duration
            val minutes = TimeUnit.MILLISECONDS.toMinutes(time).toString() + " min"
            // Seconds are the total seconds minus whole minutes. For example, 125000 ms gives 2
            // minutes and 125 - 120 = 5 seconds, shown as "2 min5 sec" with no space between the
            // parts.
            val second = (TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))).toString() + " sec"
            val duration = minutes + second
            holder1.duration.text = duration
            val path = videos!![position].thumbnail
            // A null or empty thumbnail falls back to the default icon. Setting the image in both
            // branches also replaces any image left over from a recycled row.
            if (path != null && path != "") {
                val uri = Uri.parse(path)
                holder1.image.setImageURI(uri)
            } else {
                holder1.image.setImageResource(R.drawable.ic_default_music)
            }
        }
    }


    inner class PlaylistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var image: ImageView = itemView.findViewById<ImageView>(R.id.imag)!!
        var name: TextView = itemView.findViewById<TextView>(R.id.name)!!
        internal var options: ImageView = itemView.findViewById<ImageView>(R.id.options)!!

        init {
            // Playlist rows hide the options icon, so the whole row is the only tap target.
            options.visibility = View.GONE
            itemView.setOnClickListener {
                options.setColorFilter(Color.parseColor("#ffffff"))
                fragment.showFiles(adapterPosition)
            }
        }
    }

    inner class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var image: ImageView = itemView.findViewById<ImageView>(R.id.imag)!!
        var name: TextView = itemView.findViewById<TextView>(R.id.name)!!
        var duration: TextView = itemView.findViewById<TextView>(R.id.duration)!!
        var options: ImageView = itemView.findViewById<ImageView>(R.id.options)!!

        init {
            options.setColorFilter(Color.parseColor("#ffffff"))
            options.setOnClickListener(this)
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // One listener serves both the options icon and the whole row, and the clicked view
            // decides which action runs.
            if (view == options) {
                val popup = PopupMenu(mainActivity, options)
                // Reach the hidden popup helper so the menu shows its icons
                try {
                    // Any reflection failure is swallowed, and the menu is then still shown, only
                    // without icons.
                    @SuppressLint("PrivateApi") val field = popup.javaClass.getDeclaredField("mPopup")
                    field.isAccessible = true
                    val menuPopup = field.get(popup)
                    menuPopup.javaClass.getDeclaredMethod("setForceShowIcon", Boolean::class.javaPrimitiveType).invoke(menuPopup, true)
                } catch (e: Exception) {
                }
                popup.inflate(R.menu.playlist_file)
                popup.setOnMenuItemClickListener { menuItem ->
                    when {
                        // The entry is looked up by adapterPosition when the menu item is chosen,
                        // and nothing is removed while playlistName is null.
                        menuItem.itemId == R.id.menuRemove && playlistName != null -> removeFromPlaylist(videos!![adapterPosition])
                    }
                    true
                }
                popup.show()
            } else {
                val video = videos!![adapterPosition]
                // A missing path or file removes the row only from the in-memory list. The
                // Playlists entry stays, so it comes back the next time setFolderVideos loads that
                // playlist.
                if (video.data == null || !File(video.data).exists()) {
                    if (videos != null) videos!!.removeAt(adapterPosition)
                    Helper.showToast(view.context, "File not exists")
                    this@FavouriteAdapter.notifyItemRemoved(adapterPosition)
                } else {
                    val intent = Intent(fragment.activity as MainActivity, PlayerActivity::class.java)
                    intent.putExtra("id", video.id)
                    // A playlist named FAV_AUDIO is played as audio, and any other name as video.
                    // A null playlistName throws here.
                    if (playlistName!! == Playlists.FAV_AUDIO) intent.putExtra("audio", true)
                    else intent.putExtra("video", true)
                    intent.putExtra("isPlaylist", "yes")
                    intent.putExtra("playlist", playlistName)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    fragment.startActivity(intent)
                }
            }
        }
    }

    inner class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Deletes by id from the favourites store that matches playlistName. It then removes the first
     * equal entry from the list and redraws every row.
     */
    internal fun removeFromPlaylist(video: Video) {
        if (playlistName!! == Playlists.FAV_AUDIO) {
            Playlists.delFavAudio(video.id)
        } else {
            Playlists.delFavVideo(video.id)
        }
        videos!!.remove(video)
        notifyDataSetChanged()
    }

    companion object {
        /**
         * Compared against the constructor's type to choose the layout, the binding and the source
         * of the item count.
         */
        var TypePlaylist = 0
        var TypeFiles = 1
    }
}
