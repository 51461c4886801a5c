/*
 * Forwards bass gauge changes to the player as a whole-number strength.
 */
package com.ab.video.player.music.activities

import com.ab.video.player.music.background.PlayerService

internal object BassStrengthListener : Function1<Float, Unit> {

    override operator fun invoke(strength: Float) {
        // Rounds 1000 times the gauge value, so 0.4567 becomes 457; nothing happens while no
        // player exists.
        PlayerService.player?.setBassStrength(Math.round(1000 * strength))
    }
}
