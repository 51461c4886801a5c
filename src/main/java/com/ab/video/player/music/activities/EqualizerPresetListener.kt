/*
 * Applies a built-in equalizer preset to the shared player when its view is clicked. It then reads
 * the resulting band levels and bass-boost strength back so that the five band sliders and the
 * bass gauge under the given root view show the new settings. All state lives in
 * PlayerService.player, whose equalizer and bassBoost must already exist, since every access is
 * force-unwrapped.
 */
package com.ab.video.player.music.activities

import android.view.View
import com.ab.video.player.music.R
import com.ab.video.player.music.background.PlayerService
import com.ab.video.player.music.utils.VerticalSeekBar
import com.tenclouds.gaugeseekbar.GaugeSeekBar

/**
 *
 * On equalizer listener for equalizer buttons
 */
internal class EqualizerPresetListener(private val presetIndex: Int, private val rootView: View) : View.OnClickListener {
    override fun onClick(view: View) {
        // The preset must be applied before the reads below, which sample the levels it sets.
        PlayerService.player!!.equalizer!!.usePreset(presetIndex.toShort())
        // Converts each band level from the MIN..MAX range to a 0..100 slider position using
        // integer division; for example, with MIN -1500 and MAX 1500, a level of 300 gives
        // (300+1500)*100/3000 = 60.
        val progress1 = (PlayerService.player!!.equalizer!!.getBandLevel(0) - PlayerService.player!!.MIN) * 100 / (PlayerService.player!!.MAX - PlayerService.player!!.MIN)
        val progress2 = (PlayerService.player!!.equalizer!!.getBandLevel(1) - PlayerService.player!!.MIN) * 100 / (PlayerService.player!!.MAX - PlayerService.player!!.MIN)
        val progress3 = (PlayerService.player!!.equalizer!!.getBandLevel(2) - PlayerService.player!!.MIN) * 100 / (PlayerService.player!!.MAX - PlayerService.player!!.MIN)
        val progress4 = (PlayerService.player!!.equalizer!!.getBandLevel(3) - PlayerService.player!!.MIN) * 100 / (PlayerService.player!!.MAX - PlayerService.player!!.MIN)
        val progress5 = (PlayerService.player!!.equalizer!!.getBandLevel(4) - PlayerService.player!!.MIN) * 100 / (PlayerService.player!!.MAX - PlayerService.player!!.MIN)
        rootView.findViewById<VerticalSeekBar>(R.id.seek1).setProgress(progress1)
        rootView.findViewById<VerticalSeekBar>(R.id.seek2).setProgress(progress2)
        rootView.findViewById<VerticalSeekBar>(R.id.seek3).setProgress(progress3)
        rootView.findViewById<VerticalSeekBar>(R.id.seek4).setProgress(progress4)
        rootView.findViewById<VerticalSeekBar>(R.id.seek5).setProgress(progress5)
        val gaugeSeekBar = rootView.findViewById<GaugeSeekBar>(R.id.seek6)
        val strength = PlayerService.player!!.bassBoost!!.roundedStrength.toFloat()
        // The gauge works on a fraction of 1000, so a strength of 500 shows as 0.5.
        gaugeSeekBar.setProgress(strength / 1000)

    }

}
