/*
 * Turns the five equalizer slider positions into band levels on the player. Each slider id selects
 * one band index, and its 0 to 100 progress is mapped linearly onto the player's MIN..MAX range.
 * fromUser is not checked, so progress set in code, as EqualizerPresetListener does, also passes
 * through here and writes the band levels again.
 */
package com.ab.video.player.music.activities

import android.widget.SeekBar
import com.ab.video.player.music.R
import com.ab.video.player.music.background.PlayerService

class SeekChangeListener internal constructor() : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Ids other than seek1 to seek5 fall through and change nothing.
        when (seekBar.id) {
            R.id.seek1 -> {
                // Inverse of the mapping in EqualizerPresetListener: with MIN -1500 and MAX 1500,
                // progress 60 gives -1500 + 3000 * 60 / 100 = 300, then narrowed to Short for the
                // band level.
                val level = PlayerService.player!!.MIN + (PlayerService.player!!.MAX - PlayerService.player!!.MIN) * progress / 100
                PlayerService.player?.setBandLevel(0, level.toShort())
            }
            R.id.seek2 -> {
                val level = PlayerService.player!!.MIN + (PlayerService.player!!.MAX - PlayerService.player!!.MIN) * progress / 100
                PlayerService.player?.setBandLevel(1, level.toShort())
            }
            R.id.seek3 -> {
                val level = PlayerService.player!!.MIN + (PlayerService.player!!.MAX - PlayerService.player!!.MIN) * progress / 100
                PlayerService.player?.setBandLevel(2, level.toShort())
            }
            R.id.seek4 -> {
                val level = PlayerService.player!!.MIN + (PlayerService.player!!.MAX - PlayerService.player!!.MIN) * progress / 100
                PlayerService.player?.setBandLevel(3, level.toShort())
            }
            R.id.seek5 -> {
                val level = PlayerService.player!!.MIN + (PlayerService.player!!.MAX - PlayerService.player!!.MIN) * progress / 100
                PlayerService.player?.setBandLevel(4, level.toShort())
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        // ignore
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // ignore
    }

}
