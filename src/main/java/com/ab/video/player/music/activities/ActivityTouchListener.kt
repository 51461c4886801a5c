/*
 * Turns gestures from the touch detector into player controls for OutSidePlayerActivity. A double
 * tap toggles playback, a single tap shows or hides the controller, and scrolls change brightness,
 * volume or playback position. Every handler reads the activity's flags first and does nothing
 * while the equalizer or a sheet is open, the screen is locked or a scale gesture runs. Scroll
 * feedback goes through the shared infoText view, which is shown for each step and hidden again a
 * second later.
 */
package com.ab.video.player.music.activities

import android.os.Handler
import android.view.View
import android.widget.TextView
import com.ab.video.player.music.R
import com.ab.video.player.music.background.PlayerService
import com.github.nisrulz.sensey.TouchTypeDetector

class ActivityTouchListener(val activity: OutSidePlayerActivity): TouchTypeDetector.TouchTypListener {

    override fun onTwoFingerSingleTap() {
    }

    override fun onThreeFingerSingleTap() {
    }
    override fun onDoubleTap() {
        if(!activity.isEqualizerOpen&&!activity.isScreenLocked&&!activity.isSheetOpen&&!activity.isScaling)
            activity.playPause(null)
    }

    override fun onScroll(scrollDirection: Int) {

        if(!activity.isEqualizerOpen&&!activity.isScreenLocked&&!activity.isSheetOpen&&!activity.isScaling){
            // Scroll directions as reported by the touch detector
            when (scrollDirection) {
                // Direction 3 lowers and direction 1 raises; isLeftTouch decides whether
                // brightness (left side) or volume (right side) is adjusted.
                3 -> {
                    if (activity.isLeftTouch) {
                        // Each event moves brightness by 0.015, clamped to 0..1, so a full sweep
                        // takes about 67 events; a brightness of 0.5 is shown as Brightness 50.
                        activity.currentBrightness -= 0.015f
                        if (activity.currentBrightness < 0) activity.currentBrightness = 0f
                        activity.screenBrightness()
                        activity.findViewById<TextView>(R.id.infoText).text = "Brightness " + ((activity.currentBrightness / 1) * 100).toInt()
                    } else {
                        activity.findViewById<TextView>(R.id.infoText).text = "Volume " + activity.volume(false)
                    }
                }
                1 -> {
                    if (activity.isLeftTouch) {
                        activity.currentBrightness += 0.015f
                        if (activity.currentBrightness > 1) activity.currentBrightness = 1f
                        activity.screenBrightness()
                        activity.findViewById<TextView>(R.id.infoText).text = "Brightness " + ((activity.currentBrightness / 1) * 100).toInt()
                    } else {
                        activity.findViewById<TextView>(R.id.infoText).text = "Volume " + activity.volume(true)
                    }
                }
                // Directions 2 and 4 step playback one second forward or back, do nothing if no
                // player exists, and show the new position.
                2 -> {
                    PlayerService.player?.forward(1000)
                    activity.findViewById<TextView>(R.id.infoText).text = activity.milliToTime(PlayerService.player?.currentPosition())
                }
                4 -> {
                    PlayerService.player?.rewind(1000)
                    activity.findViewById<TextView>(R.id.infoText).text = activity.milliToTime(PlayerService.player?.currentPosition())
                }
            }
            // Pushes the controller's hide deadline forward so it stays up while the user keeps
            // scrolling.
            activity.timeToHide = System.currentTimeMillis() + activity.hideTimeout
            activity.findViewById<TextView>(R.id.infoText).visibility = View.VISIBLE
            // Each scroll posts its own hide after one second, so the text may vanish between slow
            // events and reappear on the next one.
            Handler().postDelayed({
                activity.findViewById<TextView>(R.id.infoText).visibility = View.GONE
            }, 1000)

        }
    }

    override fun onSwipe(swipeDirection: Int) {
    }

    override fun onSingleTap() {
        if(!activity.isEqualizerOpen&&!activity.isScreenLocked&&!activity.isSheetOpen&&!activity.isScaling) {
            // isButton marks a tap already handled by a control; it is cleared here so that the
            // same tap does not also toggle the controller.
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
        if(!activity.isEqualizerOpen&&!activity.isScreenLocked&&!activity.isSheetOpen&&activity.isScaling) {
        }
    }

}
