/*
 * Shows the saved playlists and, for a chosen name, the videos in that playlist, by switching
 * between two RecyclerViews in the same layout. Two PlaylistAdapter instances, one of the playlist
 * type and one of the files type, share the MediaHelper built in onViewCreated. updateViews
 * reloads the names from Playlists and toggles the empty message. It runs when the view is created
 * while visible, or later when the visibility hint turns true. showFiles and closePlaylist swap
 * which container is shown and keep MainActivity's isPlaylistOpen flag in step.
 */
package com.ab.video.player.music.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ab.video.player.music.R
import com.ab.video.player.music.activities.MainActivity
import com.ab.video.player.music.adapters.PlaylistAdapter
import com.ab.video.player.music.application.App
import com.ab.video.player.music.database.helper.MediaHelper
import com.ab.video.player.music.shareddatabase.Playlists
import kotlin.system.exitProcess

class PlaylistFragment : Fragment() {
    /**
     * Reloaded from Playlists on each updateViews call, and null until the first one.
     */
    private var playlistNames: ArrayList<String>? = null
    private var playlistAdapter: PlaylistAdapter? = null
    private var filesAdapter: PlaylistAdapter? = null
    private lateinit var mediaHelper: MediaHelper
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_playlist, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // showFiles needs this lateinit helper, so calling it before onViewCreated throws, and its
        // catch swallows that.
        mediaHelper = MediaHelper(
            (activity!!.application as App).daoSession
        )
        try {
            playlistAdapter = PlaylistAdapter(PlaylistAdapter.TypePlaylist, this, activity as MainActivity, mediaHelper)
            filesAdapter = PlaylistAdapter(PlaylistAdapter.TypeFiles,this, activity as MainActivity, mediaHelper)
            requireView().findViewById<RecyclerView>(R.id.playlistContainer).adapter = playlistAdapter
            requireView().findViewById<RecyclerView>(R.id.filesContainer).adapter = filesAdapter
            // A failure anywhere in this block is swallowed, which can leave an adapter null. The
            // later null-safe calls then skip it.
            if (userVisibleHint) updateViews()
        } catch (e: Exception) {
        }


        // Exit if the app runs under a different package name
        if (view.context.packageName != "com.ab.video.player.music") exitProcess(0)
    }

    fun updateViews() {
        playlistNames = Playlists.getPlaylists()
        // An empty list shows the noPlaylist text, while one or more names hide it.
        if (playlistNames!!.size == 0)
            requireView().findViewById<TextView>(R.id.noPlaylist).visibility = View.VISIBLE
        else
            requireView().findViewById<TextView>(R.id.noPlaylist).visibility = View.GONE

        // This is skipped when onViewCreated failed before creating the adapter.
        playlistAdapter?.setPlaylist(playlistNames!!)
    }

    fun showFiles(name :String) {
        try{
            requireView().findViewById<RecyclerView>(R.id.filesContainer).visibility=View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.playlistContainer).visibility=View.GONE
            // The names stored for the playlist are resolved to video entities through
            // mediaHelper.
            val playlistSongs = Playlists.getPlaylistSongs(name)
            val videos = mediaHelper.getVideos(playlistSongs)
            filesAdapter?.setFolderVideos(videos,name)
            (activity as MainActivity).isPlaylistOpen = true
        }
        catch (e:Exception){}
    }

    fun closePlaylist(){
        try{
            requireView().findViewById<RecyclerView>(R.id.filesContainer).visibility=View.GONE
            requireView().findViewById<RecyclerView>(R.id.playlistContainer).visibility=View.VISIBLE
            (activity as MainActivity).isPlaylistOpen = false
        }
        catch (e:Exception){}
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The hint can arrive before the view exists, and requireView inside updateViews would
        // then throw.
        if (isVisibleToUser && view != null)
            updateViews()
    }
}
