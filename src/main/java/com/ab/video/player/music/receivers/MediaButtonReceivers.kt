/*
 * Handles broadcast actions for playback controls by acting on static state shared through
 * PlayerService: its player, its videos list and its currentPosition index. The action string is
 * compared against each known action in turn. Play, pause, rewind and forward call straight into
 * the player, back and next move the index with wraparound, and open or close start an activity.
 * Any exception, including a null player or list hit through the !! operator, is caught and
 * printed, so a failed action just stops.
 */
package com.ab.video.player.music.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.ab.video.player.music.activities.MainActivity
import com.ab.video.player.music.activities.OutSidePlayerActivity
import com.ab.video.player.music.activities.PlayerActivity
import com.ab.video.player.music.background.BackgroundPlayer
import com.ab.video.player.music.background.PlayerService
import com.ab.video.player.music.player.Player

class MediaButtonReceivers : BroadcastReceiver() {

    /**
     * Holds the context of the most recent onReceive call; it is assigned before any action is
     * handled.
     */
    lateinit var context: Context
    
    override fun onReceive(context: Context, intent: Intent?) {
        this.context = context
        try {
            if (intent == null) return

            if (intent.action == "rewind") {
                PlayerService.player!!.rewind()
                return
            }

            if (intent.action == "play_pause") {
                context.sendBroadcast(Intent("Update_Notification"))
                PlayerService.player!!.playPause()
                return
            }

            if (intent.action == "forward") {
                PlayerService.player!!.forward()
                return
            }


            if (intent.action == "open_player") {
                // PlayerService.isOutSide picks which player screen to show. REORDER_TO_FRONT
                // raises an existing instance of that activity instead of stacking a new one, and
                // NEW_TASK is needed because a receiver's context is not an activity.
                if (PlayerService.isOutSide) {
                    val playerIntent = Intent(context, OutSidePlayerActivity::class.java)
                    playerIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                    playerIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(playerIntent)
                } else {
                    val playerIntent = Intent(context, PlayerActivity::class.java)
                    playerIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                    playerIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(playerIntent)
                }
                return
            }

            if (intent.action=="close_player") {
                // The background service is stopped only when BackgroundPlayer reports it is
                // running. PlayerService.closeService is set before MainActivity is started.
                if (BackgroundPlayer.isRunning) {
                    context.stopService(Intent(context, BackgroundPlayer::class.java))
                }

                val mainIntent = Intent(context, MainActivity::class.java)
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PlayerService.closeService=true
                context.startActivity(mainIntent)
                return
            }

            if (intent.action=="back") {
                try {
                    // Restart the current video if more than five seconds have played
                    if (PlayerService.player!!.currentPosition()>5000) {
                        PlayerService.player!!.seekTo(0)
                        return
                    }

                    // Steps to the previous item and wraps from the first to the last: with 4
                    // videos, index 0 becomes -1 and is then reset to 3.
                    PlayerService.currentPosition--
                    if (PlayerService.currentPosition < 0)
                        PlayerService.currentPosition = PlayerService.videos!!.size - 1
                    context.sendBroadcast(Intent("Update_Notification"))
                    PlayerService.player!!.setVideo(Uri.parse(PlayerService.videos!![PlayerService.currentPosition].data))
                } catch (e1: Exception) {
                    try {
                        e1.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }


            }

            if (intent.action=="next") {
                try {
                    // Steps forward and wraps to the start: with 4 videos, index 3 becomes 4,
                    // which is not below the size, so it resets to 0.
                    PlayerService.currentPosition++
                    if (PlayerService.currentPosition >= PlayerService.videos!!.size)
                        PlayerService.currentPosition = 0
                    // The notification refresh is sent after the index has moved, and before the
                    // new video is set on the player.
                    context.sendBroadcast(Intent("Update_Notification"))
                    PlayerService.player!!.setVideo(Uri.parse(PlayerService.videos!![PlayerService.currentPosition].data))
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }


            }
        } catch (e1: Exception) {
            // This outer catch is the only handler for the transport actions, the activity
            // launches and the close action.
            e1.printStackTrace()
        }
    }

}
