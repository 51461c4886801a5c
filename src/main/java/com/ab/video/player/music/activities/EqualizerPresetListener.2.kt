/*
 * Applies one of the equalizer's presets when its view is clicked, then reads the resulting levels
 * back from the player and moves the five band sliders and the bass gauge under rootView to match.
 * The sliders use the same 0 to 100 scale that SeekChangeListener converts from, and the gauge
 * uses the same 1000-based bass scale as BassStrengthListener.
 */
package com.ab.video.player.music.activities

import android.view.View
import com.ab.video.player.music.R
import com.ab.video.player.music.background.PlayerService
import com.ab.video.player.music.utils.VerticalSeekBar
import com.tenclouds.gaugeseekbar.GaugeSeekBar

internal class EqualizerPresetListener(private val preset: Int, private val rootView: View) : View.OnClickListener {

    override fun onClick(view: View) {
        val equalizer = PlayerService.player!!.equalizer!!

        equalizer.usePreset(preset.toShort())

        // Maps each band level from MIN..MAX onto 0..100 with integer division, so fractions are
        // dropped; for example MIN -1500 and MAX 1500 turn a level of 300 into 100 * 1800 / 3000 =
        // 60.
        val progress1 = 100 * (equalizer.getBandLevel(0) - PlayerService.player!!.MIN) / (PlayerService.player!!.MAX - PlayerService.player!!.MIN)
        val progress2 = 100 * (equalizer.getBandLevel(1) - PlayerService.player!!.MIN) / (PlayerService.player!!.MAX - PlayerService.player!!.MIN)
        val progress3 = 100 * (equalizer.getBandLevel(2) - PlayerService.player!!.MIN) / (PlayerService.player!!.MAX - PlayerService.player!!.MIN)
        val progress4 = 100 * (equalizer.getBandLevel(3) - PlayerService.player!!.MIN) / (PlayerService.player!!.MAX - PlayerService.player!!.MIN)
        val progress5 = 100 * (equalizer.getBandLevel(4) - PlayerService.player!!.MIN) / (PlayerService.player!!.MAX - PlayerService.player!!.MIN)

        rootView.findViewById<VerticalSeekBar>(R.id.seek1).progress = progress1
        rootView.findViewById<VerticalSeekBar>(R.id.seek2).progress = progress2
        rootView.findViewById<VerticalSeekBar>(R.id.seek3).progress = progress3
        rootView.findViewById<VerticalSeekBar>(R.id.seek4).progress = progress4
        rootView.findViewById<VerticalSeekBar>(R.id.seek5).progress = progress5

        // Bass strength is stored as 1000 times the gauge value, so dividing by 1000 turns 457
        // back into 0.457.
        rootView.findViewById<GaugeSeekBar>(R.id.seek6).progress = PlayerService.player!!.bassBoost!!.roundedStrength.toFloat() / 1000
    }
}
