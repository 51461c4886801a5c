/*
 * Passes a bass gauge value to the player, scaled by 1000 and rounded; for example, 0.4567 becomes
 * 457. Nothing happens while no player exists.
 */
package com.ab.video.player.music.activities

import com.ab.video.player.music.background.PlayerService

internal object BassStrengthListener : Function1<Float, Unit> {
    override fun invoke(strength: Float) {
        PlayerService.player?.setBassStrength(Math.round(strength * 1000))
    }

}
