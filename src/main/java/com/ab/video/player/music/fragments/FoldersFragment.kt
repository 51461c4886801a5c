/*
 * Groups the videos returned by MediaHelper into folders by parent directory and shows them as a
 * folder list or, after a folder is picked, as that folder's videos. onViewCreated builds a
 * MediaHelper from the application's DaoSession, creates one adapter for folders and one for
 * videos, and calls updateViews to fill the folders field. showVideos and closeVideos swap which
 * RecyclerView is visible and store the open state and folder index on MainActivity. search reads
 * that state to decide which list to filter. updateViews must have run before search or
 * showVideos, since both read folders.
 */
package com.ab.video.player.music.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ab.video.player.music.R
import com.ab.video.player.music.activities.MainActivity
import com.ab.video.player.music.adapters.FolderAdapter
import com.ab.video.player.music.application.App
import com.ab.video.player.music.database.entities.DaoSession
import com.ab.video.player.music.database.entities.Video
import com.ab.video.player.music.database.helper.MediaHelper
import com.ab.video.player.music.models.FolderData
import java.io.File
import java.util.Locale

class FoldersFragment : Fragment() {

    private lateinit var mediaHelper: MediaHelper
    private lateinit var mediaFiles: List<Video>
    /**
     * Replaced with a new list on every updateViews call, so an index saved in
     * MainActivity.folderPosition refers to the list at the time showVideos ran.
     */
    private lateinit var folders: ArrayList<FolderData>
    private lateinit var folderAdapter: FolderAdapter
    private lateinit var videoAdapter: FolderAdapter
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_folders, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            (activity as MainActivity).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        } catch (e: Exception) {
        }


        // The !! throws if the fragment is no longer attached to an activity.
        val daoSession: DaoSession = (activity!!.application as App).daoSession

        mediaHelper = MediaHelper(daoSession)
        try {


            requireView().findViewById<RecyclerView>(R.id.videosContainer).layoutManager = GridLayoutManager(view.context, 2)
            // The two adapters differ only in the first argument; folderAdapter is given folder
            // lists and videoAdapter the videos of one folder.
            folderAdapter = FolderAdapter(0, this, activity as MainActivity, mediaHelper)
            videoAdapter = FolderAdapter(1, this, activity as MainActivity, mediaHelper)
            val foldersContainer = requireView().findViewById<RecyclerView>(R.id.foldersContainer)
            foldersContainer.adapter = folderAdapter
            val videosContainer = requireView().findViewById<RecyclerView>(R.id.videosContainer)
            videosContainer.adapter = videoAdapter
            // Must come after both adapters exist, because updateViews calls folderAdapter and
            // also sets folders, which the next line reads. Any exception in this block is
            // swallowed, so later lateinit reads can still fail.
            updateViews()
            folderAdapter.setFoldersNoAds(folders)
            folderAdapter.notifyDataSetChanged()
        } catch (e: Exception) {

        }

        // Quit when running under a different package name
        if (view.context.packageName != "com.ab.video.player.music") {
            System.exit(0)
        }

    }

    /**
     * A null query restores the unfiltered list for whichever view is open. Otherwise it keeps
     * entries whose name contains the query, ignoring case, so "cam" matches a folder named
     * "Camera".
     */
    fun search(search: String?) {
        // Every branch below casts activity, so a detached fragment stops here.
        if (activity == null) return
        if (search == null) {
            if (!(activity as MainActivity).isVideosOpen) {
                folderAdapter.setFoldersNoAds(folders)
                folderAdapter.notifyDataSetChanged()
            } else if ((activity as MainActivity).folderPosition != -1) {

                // Only runs when showVideos recorded a folder index; -1 means none is open, so
                // nothing is reset.
                videoAdapter.setFolderVideosNoAds(folders[(activity as MainActivity).folderPosition].videos)
            }
            return
        }
        if (!(activity as MainActivity).isVideosOpen) {

            val matchingFolders = folders.filter {
                it.name!!.lowercase(Locale.getDefault())
                    .contains(search.lowercase(Locale.getDefault()))
            }
            folderAdapter.setFoldersNoAds(matchingFolders)
        } else if ((activity as MainActivity).folderPosition != -1) {

            val videosFolder =
                folders[(activity as MainActivity).folderPosition].videos.filter {
                    it.name.lowercase(Locale.getDefault())
                        .contains(search.lowercase(Locale.getDefault()))
                }

            videoAdapter.setFolderVideosNoAds(videosFolder)
        }
    }

    /**
     * Builds folders in the order each directory is first seen, scanning the existing folders for
     * every video.
     */
    fun updateViews() {
        mediaFiles = mediaHelper.videos
        folders = ArrayList<FolderData>()

        for (video in mediaFiles) {

            val path = video.data.split("/")
            // The display name is the second-to-last path segment;
            // "/storage/emulated/0/DCIM/clip.mp4" gives "DCIM".
            val folder = path[path.size - 2]
            val parent = File(video.data).parent

            var isFolderAdded = false
            var position = -1

            for (i in folders.indices) {
                // Each folder is created with one video, so index 0 always exists and holds that
                // folder's parent path.
                if (File(folders[i].videos[0].data).parent == parent) {
                    isFolderAdded = true
                    position = i
                    break
                }
            }

            if (!isFolderAdded) {
                val data = FolderData(folder)
                data.videos.add(video)
                folders.add(data)
            } else if (position != -1) {
                folders[position].videos.add(video)
            }
        }

        // The empty-state label depends on the video count, not the folder count.
        if (mediaFiles.isEmpty()) {
            requireView().findViewById<TextView>(R.id.noFolder).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.noFolder).visibility = View.GONE
        }

        // No notifyDataSetChanged here; onViewCreated calls it after this returns.
        folderAdapter.setFoldersNoAds(folders)
    }

    /**
     * Hides the folder grid and shows the videos of the chosen folder. The stored position comes
     * from indexOf and is -1 when folderData is not in folders, which search then treats as no
     * open folder.
     */
    fun showVideos(folderData: FolderData) {
        requireView().findViewById<RecyclerView>(R.id.videosContainer).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.foldersContainer).visibility = View.GONE

        videoAdapter.setFolderVideosNoAds(folderData.videos)

        (activity as MainActivity).isVideosOpen = true
        (activity as MainActivity).folderPosition = folders.indexOf(folderData)
    }

    /**
     * The visibility swap is wrapped because requireView throws once the view is destroyed; the
     * state reset below still runs while the fragment is attached.
     */
    fun closeVideos() {
        try {
            requireView().findViewById<RecyclerView>(R.id.videosContainer).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.foldersContainer).visibility =
                View.VISIBLE
        } catch (ex: Exception) {

        }
        if (activity != null) {
            (activity as MainActivity).isVideosOpen = false
            (activity as MainActivity).folderPosition = -1
        }
    }

}
