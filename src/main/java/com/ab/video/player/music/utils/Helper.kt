/*
 * Static helpers for toasts, dp and pixel conversion and screen size from the system display
 * metrics, plus a MediaStore lookup that turns a video file path into a content URI string.
 */
package com.ab.video.player.music.utils

import android.content.Context
import android.content.res.Resources
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.widget.Toast

class Helper {
    companion object {

        fun showToast(context: Context, message: String) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }

        /**
         * The result is truncated, so 3 dp at density 1.5 gives 4 px.
         */
        fun dpToPx(dp: Int) : Int {
            return (dp * Resources.getSystem().displayMetrics.density).toInt()
        }

        fun pxToDp(px: Int) : Int {
            return (px / Resources.getSystem().displayMetrics.density).toInt()
        }

        fun getScreenWidth() : Int {
            return Resources.getSystem().displayMetrics.widthPixels
        }

        fun getScreenHeight() : Int {
            return Resources.getSystem().displayMetrics.heightPixels
        }

        fun getVideoContentUriFromFilePath(ctx: Context, filePath: String): String? {
            var videoUri: String? = null
            var cursor: Cursor? = null
            try {
                // Asks the external video collection for the _ID of the row whose DATA column
                // equals the given path.
                val videoUriExternal: Uri = MediaStore.Video.Media.getContentUri("external")
                cursor = ctx.contentResolver.query(
                    videoUriExternal,
                    arrayOf(MediaStore.Video.VideoColumns._ID),
                    MediaStore.Video.VideoColumns.DATA + " = ?",
                    arrayOf(filePath),
                    null
                )
                // Only the first matching row is used; with no match the method returns null.
                if (cursor!!.moveToFirst()) {
                    val colVideoID =
                        cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID)
                    val videoID: Long = cursor.getLong(colVideoID)

                    if (videoID != -1L) {
                        // An id of 42 gives the external collection URI followed by "/42".
                        videoUri = videoUriExternal.toString() + "/" + videoID
                    }
                }
            } finally {
                // Runs whether or not the query or read throws, and any exception still
                // propagates.
                if (cursor != null) {
                    cursor.close()
                }
            }
            return videoUri
        }

    }
}
