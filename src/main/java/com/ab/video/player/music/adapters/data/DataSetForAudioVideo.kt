/*
 * Tags a nullable Video with an Int row type, ad or data, for mixed lists.
 */
package com.ab.video.player.music.adapters.data

import com.ab.video.player.music.database.entities.Video

data class DataSetForAudioVideo(var type: Int, var data: Video?) {
    companion object {
        const val TYPE_AD: Int = 0
        const val TYPE_DATA: Int = 1
    }
}
