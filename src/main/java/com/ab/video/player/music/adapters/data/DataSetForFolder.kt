/*
 * Tags a nullable FolderData with an Int row type, TYPE_AD or TYPE_DATA.
 */
package com.ab.video.player.music.adapters.data

import com.ab.video.player.music.models.FolderData

data class DataSetForFolder(var type: Int, var data: FolderData?) {
    companion object {
        const val TYPE_AD: Int = 0
        const val TYPE_DATA: Int = 1
    }
}
