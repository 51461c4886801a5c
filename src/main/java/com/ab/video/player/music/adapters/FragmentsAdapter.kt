/*
 * Serves a supplied fragment array to a FragmentPagerAdapter, one page per entry, each labelled
 * from a fixed title list by position.
 */
package com.ab.video.player.music.adapters

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class FragmentsAdapter(fragmentManager: FragmentManager, private val context: Context, private val fragments: Array<Fragment>): FragmentPagerAdapter(fragmentManager) {
    /**
     * The title at index i labels the fragment at index i, so both orders must match.
     */
    private val TITLES = arrayOf("Home", "Folders", "Videos", "Audios", "Playlist", "Favourite")
    override fun getItem(position: Int): Fragment {
        // Returns the supplied instance instead of creating one.
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return TITLES[position]
    }
}
