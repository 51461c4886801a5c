/*
 * Does the matching on whichever thread runs it and touches the activity only through
 * runOnUiThread. A null searchText passes mediaFiles through unchanged; otherwise the matches keep
 * their original order.
 */
package com.ab.video.player.music.activities

import com.ab.video.player.music.database.entities.Video

// Filters the media files by name and passes the result to applySearch on the UI thread
class SearchFilterRunnable(private val activity: MainActivity, private val searchText: String?, private val applySearch: (List<Video>) -> Unit, private val mediaFiles:List<Video>) :
        Runnable {

    override fun run() {
        if (searchText == null) {
            try {
                activity.runOnUiThread(object :Runnable{
                    override fun run() {
                        applySearch(mediaFiles)
                    }
                })
            } catch (e: Exception) {
            }
        } else {
            // Matches go into a fresh list, so mediaFiles itself is not changed.
            val filterResult = ArrayList<Video>()
            for (video in mediaFiles) {
                // Case-insensitive substring match: searching "cat" keeps "My Cat.mp4"; an empty
                // search keeps every named video, and a video whose name is null never matches.
                val name = video.name?.toLowerCase()
                if (name != null && name.contains(searchText.toLowerCase())) {
                   filterResult.add(video)
                }
            }
            try {
                activity.runOnUiThread(object :Runnable{
                    override fun run() {
                        applySearch(filterResult)

                    }
                })
            } catch (e: Exception) {
            }
        }
    }
}
