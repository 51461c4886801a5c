/*
 * Turns movement of the five band sliders into equalizer band levels on the shared player, picking
 * the band from the slider's view id. Other ids are ignored, and touch start and stop do nothing.
 */
package com.ab.video.player.music.activities

import android.widget.SeekBar
import com.ab.video.player.music.R
import com.ab.video.player.music.background.PlayerService

class SeekChangeListener internal constructor() : SeekBar.OnSeekBarChangeListener {
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * fromUser is ignored, so every progress change that reaches this listener is written to the
     * player.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

        when (seekBar.id) {
            R.id.seek1 -> {
                // Maps slider progress 0..100 linearly onto MIN..MAX, the inverse of the mapping
                // in EqualizerPresetListener; with MIN -1500 and MAX 1500, progress 25 gives -1500
                // + 3000*25/100 = -750, which is then narrowed to Short.
                PlayerService.player!!.setBandLevel(0,
                        (PlayerService.player!!.MIN + (PlayerService.player!!.MAX - PlayerService.player!!.MIN) * progress / 100).toShort())
            }

            R.id.seek2 -> {
                PlayerService.player!!.setBandLevel(1,
                        (PlayerService.player!!.MIN + (PlayerService.player!!.MAX - PlayerService.player!!.MIN) * progress / 100).toShort())
            }
            R.id.seek3 -> {
                PlayerService.player!!.setBandLevel(2,
                        (PlayerService.player!!.MIN + (PlayerService.player!!.MAX - PlayerService.player!!.MIN) * progress / 100).toShort())
            }

            R.id.seek4 -> {
                PlayerService.player!!.setBandLevel(3,
                        (PlayerService.player!!.MIN + (PlayerService.player!!.MAX - PlayerService.player!!.MIN) * progress / 100).toShort())
            }

            R.id.seek5 -> {
                PlayerService.player!!.setBandLevel(4,
                        (PlayerService.player!!.MIN + (PlayerService.player!!.MAX - PlayerService.player!!.MIN) * progress / 100).toShort())
            }
        }
    }

}
