/*
 * Turns touch gestures on the player screen into playback, brightness, volume and controller
 * actions on PlayerActivity. Every handled gesture is ignored while the equalizer, lock, sheet or
 * scaling flag on the activity is set. Scrolling writes feedback into infoText, makes it visible
 * and posts HideInfoRunnable to hide it again one second later, while single taps show or hide the
 * controller.
 */
package com.ab.video.player.music.activities

import android.os.Handler
import android.view.View
import android.widget.TextView
import com.ab.video.player.music.R
import com.ab.video.player.music.background.PlayerService
import com.github.nisrulz.sensey.TouchTypeDetector

class PlayerTouchListener internal constructor(internal val activity: PlayerActivity) : TouchTypeDetector.TouchTypListener {

    override fun onTwoFingerSingleTap() {

    }

    override fun onThreeFingerSingleTap() {

    }

    override fun onSwipe(swipeDirection: Int) {

    }

    override fun onDoubleTap() {
        // Double tap toggles playback by calling playPause with no view.
        if (!activity.isEqualizerOpen && !activity.isScreenLocked && !activity.isSheetOpen && !activity.isScaling) {
            activity.playPause(null)
        }
    }

    override fun onScroll(scrollDirection: Int) {
        try {
            if (!activity.isEqualizerOpen && !activity.isScreenLocked && !activity.isSheetOpen && !activity.isScaling) {
                // Direction 1 raises and 3 lowers brightness on the left side or volume on the
                // right; 2 seeks forward and 4 back by 1000 ms, showing the new position.
                when (scrollDirection) {
                    1 -> {
                        if (activity.isLeftTouch) {
                            // Each step moves brightness by 0.015 and is clamped to 0..1; shown as
                            // a percentage, so 0.5 reads "Brightness 50".
                            activity.currentBrightness = activity.currentBrightness + 0.015f
                            if (activity.currentBrightness > 1f) {
                                activity.currentBrightness = 1f
                            }
                            activity.screenBrightness()
                            activity.findViewById<TextView>(R.id.infoText).text = "Brightness " + ((activity.currentBrightness / 1f) * 100f).toInt()
                        } else {
                            activity.findViewById<TextView>(R.id.infoText).text = "Volume " + activity.volume(true)
                        }
                    }

                    3 -> {
                        if (activity.isLeftTouch) {
                            activity.currentBrightness = activity.currentBrightness - 0.015f
                            if (activity.currentBrightness < 0f) {
                                activity.currentBrightness = 0f
                            }
                            activity.screenBrightness()
                            activity.findViewById<TextView>(R.id.infoText).text = "Brightness " + ((activity.currentBrightness / 1f) * 100f).toInt()
                        } else {
                            activity.findViewById<TextView>(R.id.infoText).text = "Volume " + activity.volume(false)
                        }
                    }

                    2 -> {
                        PlayerService.player!!.forward(1000)
                        activity.findViewById<TextView>(R.id.infoText).text = activity.milliToTime(PlayerService.player!!.currentPosition())
                    }

                    4 -> {
                        PlayerService.player!!.rewind(1000)
                        activity.findViewById<TextView>(R.id.infoText).text = activity.milliToTime(PlayerService.player!!.currentPosition())
                    }
                }
                // Pushes the controller's hide time forward by hideTimeout from now, the same as a
                // single tap does.
                activity.timeToHide = System.currentTimeMillis() + activity.hideTimeout
                activity.findViewById<TextView>(R.id.infoText).visibility = View.VISIBLE
                // The no-argument Handler posts to the current thread's looper; each scroll event
                // posts its own one-second hide.
                Handler().postDelayed(HideInfoRunnable(this), 1000)
            }
        } catch (e: Exception) {
        }
    }

    override fun onSingleTap() {
        if (!activity.isEqualizerOpen && !activity.isScreenLocked && !activity.isSheetOpen && !activity.isScaling) {
            // isButton makes the next tap count as already used: the tap is skipped once and the
            // flag is cleared.
            if (activity.isButton) {
                activity.isButton = false
                return
            }
            activity.timeToHide = System.currentTimeMillis() + activity.hideTimeout
            if (!activity.isControllerShowing) {
                activity.showController()
            } else {
                activity.hideControllerInstantly()
            }
        }
    }

    override fun onLongPress() {
        if (!activity.isEqualizerOpen && !activity.isScreenLocked && !activity.isSheetOpen && !activity.isScaling) {
            // Long press opens the playlist, passing no view.
            activity.playlist(null)
        }
    }

}
