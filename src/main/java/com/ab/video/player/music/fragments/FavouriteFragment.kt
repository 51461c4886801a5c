/*
 * Shows two fixed favourites entries, audios and videos, and, once one is picked, the files stored
 * under it. Both lists use FavouriteAdapter, one in playlist mode and one in files mode, and they
 * share one MediaHelper built from the App's daoSession. showFiles and closePlaylist swap which
 * RecyclerView is visible and report the state to MainActivity through setFavouriteOpen.
 */
package com.ab.video.player.music.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ab.video.player.music.R
import com.ab.video.player.music.activities.MainActivity
import com.ab.video.player.music.adapters.FavouriteAdapter
import com.ab.video.player.music.application.App
import com.ab.video.player.music.database.helper.MediaHelper
import com.ab.video.player.music.models.FolderData
import com.ab.video.player.music.shareddatabase.Playlists
import kotlin.system.exitProcess

class FavouriteFragment : Fragment() {

    private var folders: ArrayList<FolderData>? = null
    private lateinit var playlistAdapter: FavouriteAdapter
    private lateinit var filesAdapter: FavouriteAdapter
    private lateinit var playlistNames: ArrayList<String>
    private lateinit var mediaHelper: MediaHelper

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_favourite, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        mediaHelper = MediaHelper((activity!!.application as App).daoSession)

        try {
            // Both adapters receive this fragment and the host as MainActivity. They differ only
            // in the type constant that selects playlist or files mode.
            playlistAdapter = FavouriteAdapter(FavouriteAdapter.TypePlaylist, this, (activity as MainActivity),
                mediaHelper)
            filesAdapter = FavouriteAdapter(FavouriteAdapter.TypeFiles, this, (activity as MainActivity),
                mediaHelper)
            requireView().findViewById<RecyclerView>(R.id.playlistContainer).adapter = playlistAdapter
            requireView().findViewById<RecyclerView>(R.id.filesContainer).adapter = filesAdapter
            if (userVisibleHint) updateViews()
        } catch (e: Exception) {
        }
        // Stops the app when it runs under a different package name
        if (view.context.packageName != "com.ab.video.player.music") {
            exitProcess(0)
        }

    }

    /**
     * This rebuilds the two entries on each call. Their order must match showFiles, where position
     * 0 means favourite audios and any other position means favourite videos.
     */
    private fun updateViews() {
        playlistNames = ArrayList()
        playlistNames.add("Favourite Audios")
        playlistNames.add("Favourite Videos")

        playlistAdapter.setPlaylist(playlistNames)
    }

    fun showFiles(position: Int) {
        try {
            requireView().findViewById<RecyclerView>(R.id.filesContainer).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.playlistContainer).visibility = View.GONE
            // Position 0 loads Playlists.favAudio and any other position loads favVideo. The
            // matching FAV_AUDIO or FAV_VIDEO value is passed with the videos to setFolderVideos.
            val videos = mediaHelper.getVideos(if (position == 0) Playlists.getFavAudio() else Playlists.getFavVideo())
            filesAdapter.setFolderVideos(
                videos,
                if (position == 0) Playlists.FAV_AUDIO else Playlists.FAV_VIDEO
            )
            (activity as MainActivity).isFavouriteOpen = true
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Undoes showFiles: it hides the files list, shows the two entries again and reports the
     * favourites view as closed.
     */
    fun closePlaylist() {
        try {
            requireView().findViewById<RecyclerView>(R.id.filesContainer).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.playlistContainer).visibility = View.VISIBLE
            (activity as MainActivity).isFavouriteOpen = false
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * The entries are refilled each time the fragment is marked visible once its view exists, and
     * when onViewCreated, which sets playlistAdapter for updateViews, runs on a visible page.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && view != null)
            updateViews()
    }

}
