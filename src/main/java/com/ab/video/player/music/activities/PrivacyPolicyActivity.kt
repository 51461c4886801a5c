/*
 * Shows the app's privacy policy as plain text in a scrolling view built in code.
 */
package com.ab.video.player.music.activities

import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ab.video.player.music.utils.Helper

class PrivacyPolicyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Helper.dpToPx turns 16 dp into pixels for this screen's density, used on all four sides.
        val padding = Helper.dpToPx(16)
        val text = TextView(this)
        text.setPadding(padding, padding, padding, padding)
        text.text = POLICY

        // The ScrollView lets the text scroll when it is taller than the screen; a ScrollView
        // holds a single child, here the TextView.
        val scrollView = ScrollView(this)
        scrollView.addView(text)
        setContentView(scrollView)
    }

    companion object {
        /**
         * Blank lines ("\n\n") separate the title and the paragraphs; the text is a compile-time
         * constant.
         */
        private const val POLICY = "Privacy Policy\n\n" +
                "This app keeps its list of your media, your playlists, your favourites and your settings on " +
                "this device only.\n\n" +
                "The app reads the video and audio files on your device only to list them and to play them. " +
                "It changes a file only when you ask it to rename or delete that file."
    }
}
