/*
 * Click handler that only writes an error-level log entry tagged AB with the message INIT.
 */
package com.ab.video.player.music.activities

import android.util.Log
import android.view.View

internal object EqualizerInitListener : View.OnClickListener {
    override fun onClick(view: View?) {
        Log.e("AB", "INIT")
    }

}
