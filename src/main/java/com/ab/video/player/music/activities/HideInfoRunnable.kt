/*
 * Hides the on-screen info text that PlayerTouchListener shows during scroll gestures.
 */
package com.ab.video.player.music.activities

import android.view.View
import android.widget.TextView
import com.ab.video.player.music.R

/**
 * Keeps the listener only to reach its activity when the delayed run fires.
 */
internal class HideInfoRunnable internal constructor(private val listener: PlayerTouchListener) : Runnable {

    override fun run() {
        listener.activity.findViewById<TextView>(R.id.infoText).visibility = View.GONE
    }
}
