/*
 * Lists the videos in a two-column grid, sorted according to stored preferences, and filters them
 * by search. onCreateView builds the MediaHelper and VideosAdapter and then loads the list through
 * updateViews. updateViews picks the query from the "type" preference and the direction from
 * "order". search passes the full list to MainActivity.asyncSearch, and the callback applySearch
 * replaces only what the adapter shows. Calling updateViews again restores the complete list.
 */
package com.ab.video.player.music.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ab.video.player.music.R
import com.ab.video.player.music.activities.MainActivity
import com.ab.video.player.music.adapters.VideosAdapter
import com.ab.video.player.music.application.App
import com.ab.video.player.music.database.entities.Video
import com.ab.video.player.music.database.helper.MediaHelper
import com.pixplicity.easyprefs.library.Prefs
import kotlin.system.exitProcess

class VideoFragment : Fragment() {
    private var layout: View? = null
    /**
     * Holds the full sorted list from the last updateViews. search filters this list rather than
     * the displayed results, and it throws if updateViews never succeeded.
     */
    lateinit var mediaFiles: List<Video>
    private lateinit var adapter: VideosAdapter
    private lateinit var mediaHelper: MediaHelper

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        layout = inflater.inflate(R.layout.fragment_video, container, false)

        mediaHelper = MediaHelper(
            (activity!!.application as App).daoSession
        )

        // The adapter must exist before updateViews runs, because updateViews writes into it.
        adapter = VideosAdapter(context!!, this@VideoFragment, mediaHelper, Color.parseColor("#ffffff"))
        layout?.findViewById<RecyclerView>(R.id.videos)?.layoutManager = GridLayoutManager(context!!, 2)
        layout?.findViewById<RecyclerView>(R.id.videos)?.adapter = adapter

        updateViews()

        // Exit if the app runs under a different package name
        if (container?.context?.packageName != "com.ab.video.player.music") exitProcess(0)

        return layout

    }

    fun updateViews() {

        try {
            // A type of 0 sorts by name, 1 by duration and 2 by size. Any other value, including
            // the default of -1, uses the unsorted mediaHelper.videos. The "order" value defaults
            // to true and goes to each sorted query.
            mediaFiles = when (Prefs.getInt("type", -1)) {
                0 -> mediaHelper.getVideosOrderByName(Prefs.getBoolean("order", true))
                1 -> mediaHelper.getVideosOrderByDuration(
                    Prefs.getBoolean(
                        "order",
                        true
                    )
                )

                2 -> mediaHelper.getVideosOrderBySize(Prefs.getBoolean("order", true))
                else -> mediaHelper.videos
            }
            // An empty result shows noVideo. Any exception in this block is swallowed, which
            // leaves the previous list on screen.
            if (mediaFiles.isEmpty())
                layout?.findViewById<View>(R.id.noVideo)?.visibility = View.VISIBLE
            else
                layout?.findViewById<View>(R.id.noVideo)?.visibility = View.GONE
            adapter.setVideosNoAds(mediaFiles)
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {

        }
    }
    fun search(name: String?) {
        // A detached fragment skips the search entirely.
        if(activity!=null){
            (activity as MainActivity).asyncSearch(name, mediaFiles) { files -> applySearch(files) }
        }

    }
    private fun applySearch(files: List<Video>) {
        // Only the displayed list changes here, and mediaFiles keeps the full set for the next
        // search.
        adapter.setVideosNoAds(files)
        adapter.notifyDataSetChanged()
    }

}
