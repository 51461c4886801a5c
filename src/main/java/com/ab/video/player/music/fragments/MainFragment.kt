/*
 * Home screen with five tiles, each switching MainActivity to a tab: folders 1, videos 2, audios
 * 3, playlist 4, favourite 5. onCreateView inflates the layout and keeps the soft keyboard hidden,
 * and onViewCreated attaches the click handlers.
 */
package com.ab.video.player.music.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.ab.video.player.music.R
import com.ab.video.player.music.activities.MainActivity

class MainFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_main, container, false)
        // If the host is not a MainActivity, the cast failure is swallowed and the keyboard mode
        // stays unchanged.
        try {
            (activity as MainActivity).window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            )
        } catch (e: Exception) {
        }
        // Quit when running under a different package name
        if (container?.context?.packageName != "com.ab.video.player.music") {
            // Also reached when container is null, since the safe-call chain then gives null,
            // which never equals the string.
            System.exit(0)
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each handler casts activity at click time, so a click while detached or hosted elsewhere
        // throws.
        requireView()
            .findViewById<FrameLayout>(R.id.folders)
            .setOnClickListener { (activity as MainActivity).setTab(1) }

        requireView()
            .findViewById<FrameLayout>(R.id.videos)
            .setOnClickListener { (activity as MainActivity).setTab(2) }

        requireView()
            .findViewById<FrameLayout>(R.id.audios)
            .setOnClickListener { (activity as MainActivity).setTab(3) }

        requireView()
            .findViewById<FrameLayout>(R.id.playlist)
            .setOnClickListener { (activity as MainActivity).setTab(4) }


        requireView()
            .findViewById<FrameLayout>(R.id.favourite)
            .setOnClickListener { (activity as MainActivity).setTab(5) }

    }


}
