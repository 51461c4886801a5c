/*
 * Shows the audio library in a list. onViewCreated builds a MediaHelper from the App's daoSession
 * and an AudioAdapter, attaches the adapter to the recycler, then calls updateViews to fill it.
 * updateViews loads the audios sorted as Prefs say and shows or hides the empty-state text. search
 * passes the last loaded list to MainActivity.asyncSearch, with applySearch as the callback that
 * receives the matches.
 */
package com.ab.video.player.music.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.ab.video.player.music.R
import com.ab.video.player.music.activities.MainActivity
import com.ab.video.player.music.adapters.AudioAdapter
import com.ab.video.player.music.application.App
import com.ab.video.player.music.database.entities.Video
import com.ab.video.player.music.database.helper.MediaHelper
import com.pixplicity.easyprefs.library.Prefs
import kotlin.system.exitProcess

class AudioFragment : Fragment() {

    private lateinit var adapter:AudioAdapter
    /**
     * Set only by updateViews and used as the source list for search, so search relies on
     * updateViews having assigned it.
     */
    private lateinit var mediaFiles: List<Video>
    private lateinit var mediaHelper: MediaHelper

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_audio, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mediaHelper = MediaHelper((activity!!.application as App).daoSession)
        adapter = AudioAdapter(context!!, mediaHelper)
        requireView().findViewById<RecyclerView>(R.id.recycler).addItemDecoration(DividerItemDecoration(context!!, DividerItemDecoration.VERTICAL))
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        updateViews()

        // Stops the app when it runs under a different package name
        if (view.context.packageName != "com.ab.video.player.music") {
            exitProcess(0)
        }
    }

    fun updateViews() {
        try {
            // Type 0 sorts by name, 1 by duration and 2 by size, each using the order flag
            // (default true) as the direction. The default -1, or any other value, falls back to
            // mediaHelper.audios.
            mediaFiles = when (Prefs.getInt("type", -1)) {
                0 -> mediaHelper.getAudiosOrderByName(Prefs.getBoolean("order", true))
                1 -> mediaHelper.getAudiosOrderByDuration(Prefs.getBoolean("order", true))
                2 -> mediaHelper.getAudiosOrderBySize(Prefs.getBoolean("order", true))
                else -> mediaHelper.audios
            }
            if (mediaFiles.isEmpty()) {
                requireView().findViewById<TextView>(R.id.noAudio).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.noAudio).visibility = View.GONE
            }

            adapter.setAudiosNoAds(mediaFiles)
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {

        }
    }

    fun search(query: String?) {
        // This does nothing once the fragment is detached. The cast assumes the host is
        // MainActivity.
        if (activity != null) {
            (activity as MainActivity).asyncSearch(query, mediaFiles, this::applySearch)
        }
    }

    private fun applySearch(searchedFiles: List<Video>) {
        adapter.setAudiosNoAds(searchedFiles)
        // A full refresh is requested explicitly here, as in updateViews.
        adapter.notifyDataSetChanged()
    }

}
