/*
 * On click, cancels the given dialog, which also triggers its cancel listener.
 */
package com.ab.video.player.music.activities

import android.view.View
import androidx.appcompat.app.AlertDialog

class RateUsCancelClickListener(private val dialog: AlertDialog): View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.cancel()
    }
}
