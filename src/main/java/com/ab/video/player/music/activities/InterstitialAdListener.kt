/*
 * When the interstitial ad finishes loading and the activity isn't paused, shows the showingAd
 * overlay, then 1500 ms later hides it and shows the ad. Handler() posts that delayed step to the
 * current thread's looper.
 */
package com.ab.video.player.music.activities

import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import com.ab.video.player.music.R
import com.google.android.gms.ads.AdListener

class InterstitialAdListener (private val activity: MainActivity): AdListener() {
   override fun onAdLoaded() {
    try {
                if (!activity.isPaused) {
                    activity.findViewById<LinearLayout>(R.id.showingAd).visibility = View.VISIBLE
                    Handler().postDelayed(object :Runnable{
                        override fun run() {
                            activity.findViewById<LinearLayout>(R.id.showingAd).visibility = View.GONE
                            // Checks isPaused again because the activity may have paused during
                            // the 1500 ms wait.
                            if (!activity.isPaused) activity.interstitialAd.show()
                        }
                    }, 1500)
                }
            } catch (e: Exception) {
            }
    }
}
