/*
 * Holds a folder name together with the list of videos grouped under it.
 */
package com.ab.video.player.music.models

import com.ab.video.player.music.database.entities.Video

class FolderData(var name: String) {
    var videos: ArrayList<Video> = ArrayList()
}
