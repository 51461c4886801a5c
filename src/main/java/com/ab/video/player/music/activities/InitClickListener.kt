/*
 * Click handler that only writes an "INIT" entry to the log.
 */
package com.ab.video.player.music.activities

import android.util.Log
import android.view.View

internal object InitClickListener : View.OnClickListener {

    override fun onClick(view: View) {
        Log.e("AB", "INIT")
    }
}
