/*
 * Pairs a nullable Video with a row type; nothing limits type to 0 or 1.
 */
package com.ab.video.player.music.adapters.data

import com.ab.video.player.music.database.entities.Video

data class DataSetForFolderVideo (var type: Int, var data: Video?){
    companion object{
        const val TYPE_AD = 0
        const val TYPE_DATA = 1
    }
}
