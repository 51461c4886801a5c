/*
 * Hosts the app's main screen: a six-page ViewPager driven by a bottom navigation bar, with a
 * shared search box, a playback shortcut button and overflow menus. The fragments array is shared
 * state, and its index order (0 main, 1 folders, 2 video, 3 audio, 4 playlist, 5 favourite) is
 * relied on by the navigation mapping, search routing, broadcast handling and back handling, which
 * all cast by position. The isVideosOpen, isPlaylistOpen and isFavouriteOpen flags are read on
 * page changes and back presses so any open nested view is closed first. Storage permission is
 * checked on every start, and VideoFinderService is started only once it is granted; local
 * broadcasts then refresh the list fragments.
 */
package com.ab.video.player.music.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.ab.video.player.music.R
import com.ab.video.player.music.ad.AdManager
import com.ab.video.player.music.adapters.FragmentsAdapter
import com.ab.video.player.music.application.App
import com.ab.video.player.music.background.BackgroundPlayer
import com.ab.video.player.music.background.PlayerService
import com.ab.video.player.music.background.VideoFinderService
import com.ab.video.player.music.database.entities.Video
import com.ab.video.player.music.fragments.AudioFragment
import com.ab.video.player.music.fragments.FavouriteFragment
import com.ab.video.player.music.fragments.FoldersFragment
import com.ab.video.player.music.fragments.MainFragment
import com.ab.video.player.music.fragments.PlaylistFragment
import com.ab.video.player.music.fragments.VideoFragment
import com.ab.video.player.music.utils.Helper
import com.eftimoff.viewpagertransformers.AccordionTransformer
import com.google.android.gms.ads.InterstitialAd
import com.pixplicity.easyprefs.library.Prefs

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.dialog_back.view.*

import obtevia.RateDialogHelper

class MainActivity : AppCompatActivity() {
    /**
     * Set to false in onStart and to true in onPause, so it is true only while the activity is
     * paused or stopped.
     */
    var isPaused = false
    private lateinit var receiverData: BroadcastReceiver
    private val PERMISSIONS_REQUEST_READ_STORAGE = 99

    /**
     * Reordering this array breaks every positional cast below, for example fragments[4] as
     * PlaylistFragment.
     */
    var fragments = arrayOf<Fragment>(MainFragment(), FoldersFragment(), VideoFragment(), AudioFragment(), PlaylistFragment(), FavouriteFragment())

    var isVideosOpen = false
    var isPlaylistOpen = false
    var isFavouriteOpen = false
    var folderPosition = -1
    /**
     * Assigned in onCreate only after the package check passes, so it stays uninitialized when
     * onCreate returns early.
     */
    internal lateinit var interstitialAd: InterstitialAd


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Clearing first leaves exactly one banner in the container.
        adLayout.removeAllViews()
        adLayout.addView(AdManager.getBannerAdMain(this))
        viewPager.adapter = FragmentsAdapter(supportFragmentManager, this, fragments)
        // A limit of 6 covers all five other pages, so every fragment stays alive and the
        // positional casts in search, broadcast and sort handling reach live instances.
        viewPager.offscreenPageLimit = 6
        viewPager.setPageTransformer(true, AccordionTransformer())
        // There is no navigation item for page 0; the main page is reached only through setTab or
        // the back button.
        tabLayout.setOnNavigationItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.audio -> viewPager.currentItem = 3
                R.id.video -> viewPager.currentItem = 2
                R.id.folders -> viewPager.currentItem = 1
                R.id.playlist -> viewPager.currentItem = 4
                R.id.favourite -> viewPager.currentItem = 5
            }
            // Returning false means the listener does not check the tapped item itself.
            // onPageSelected checks item page - 1 instead, so tapping audio moves to page 3 and
            // checks menu item 2. The menu items must therefore be ordered folders, video, audio,
            // playlist, favourite.
            return@setOnNavigationItemSelectedListener false
        }

        // Under any other package name the activity finishes before the listeners, the broadcast
        // receiver and the ad are set up.
        if (packageName != "com.ab.video.player.music") {
            finish()
            return
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) = Unit

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) = Unit

            override fun onPageSelected(page: Int) {
                // Clearing the text fires afterTextChanged with an empty Editable, which sends a
                // null filter to the new page and so resets its search.
                search.setText("")
                if (this@MainActivity.isVideosOpen) {
                    (fragments[1] as FoldersFragment).closeVideos()
                }
                if (this@MainActivity.isPlaylistOpen) {
                    (fragments[4] as PlaylistFragment).closePlaylist()
                }
                if (this@MainActivity.isFavouriteOpen) {
                    (fragments[5] as FavouriteFragment).closePlaylist()
                }
                // Page 0 is the main page, which shows neither bar. Every other page shows both
                // bars and checks its navigation item.
                if (page > 0) {
                    tabLayout.visibility = View.VISIBLE
                    topBar.visibility = View.VISIBLE
                    tabLayout.menu.getItem(page - 1).isChecked = true
                } else {
                    topBar.visibility = View.GONE
                    tabLayout.visibility = View.GONE
                }
                // The new-playlist button is shown only on the playlist page.
                when (page) {
                    4 -> newPlaylist.show()
                    else -> newPlaylist.hide()
                }
            }
        })

        currentPlay.setOnClickListener {

            if (BackgroundPlayer.isRunning) {
                stopService(Intent(this@MainActivity, BackgroundPlayer::class.java))
            }

            // PlayerService.isOutSide decides which player screen to open. Both flags bring an
            // existing instance of that activity forward instead of stacking a new copy.
            if (PlayerService.isOutSide) {
                val newIntent = Intent(this@MainActivity, OutSidePlayerActivity::class.java)
                newIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(newIntent)
            } else {
                startActivity(Intent(this@MainActivity, PlayerActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
            }
        }

        if (packageName != "com.ab.video.player.music")
            finish()

        search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // An empty box is passed on as null rather than an empty string, which is how the
                // fragments are told to clear their filter.
                var filter: String? = null
                if (s.isNotEmpty()) {
                    filter = s.toString()
                }
                // Pages 0, 4 and 5 have no search handling, so typing there does nothing.
                when (viewPager.currentItem) {
                    1 -> (fragments[viewPager.currentItem] as FoldersFragment).search(filter)
                    2 -> (fragments[viewPager.currentItem] as VideoFragment).search(filter)
                    3 -> (fragments[viewPager.currentItem] as AudioFragment).search(filter)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        registerBroadCast()

        interstitialAd = AdManager.getInterstitialAd(this)
        interstitialAd.adListener = InterstitialAdListener(this)

        newPlaylist.setOnClickListener(NewPlaylistClickListener(this))
    }

    override fun onStart() {
        super.onStart()

        isPaused = false
        // This runs on every start, so a user who denied the permission is asked again each time
        // the activity becomes visible.
        if (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE),
                        PERMISSIONS_REQUEST_READ_STORAGE)
            } else {
                ActivityCompat.requestPermissions(this,
                        arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE),
                        PERMISSIONS_REQUEST_READ_STORAGE)
            }
        } else {
            // With the permission already granted, media scanning is started again on each start.
            startService(Intent(this, VideoFinderService::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // closeService is a one-shot flag. It is reset here, the service is stopped and the
        // playback button is hidden.
        if (PlayerService.closeService) {
            PlayerService.closeService = false
            stopService(Intent(this, PlayerService::class.java))
            currentPlay.hide()
        } else if (PlayerService.player != null && PlayerService.player!!.isPlaying())
            currentPlay.show()
        else currentPlay.hide()
    }

    override fun onPause() {
        isPaused = true
        super.onPause()
    }

    override fun onDestroy() {
        // The guard is needed because onCreate can return before registerBroadCast runs, which
        // leaves receiverData unset.
        if (::receiverData.isInitialized) LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverData)
        super.onDestroy()
    }

    /**
     * A denial shows a dialog that cannot be cancelled, so the user must press OK. The permission
     * is not requested again until the next onStart.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSIONS_REQUEST_READ_STORAGE -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startService(Intent(this, VideoFinderService::class.java))
                } else {
                    AlertDialog.Builder(this)
                            .setCancelable(false)
                            .setTitle("Permission Error")
                            .setMessage("Read Storage Permission is needed to display videos.\n Goto Settings->Apps->${resources.getString(R.string.app_name)}->Permissions")
                            .setPositiveButton("OK", null)
                            .show()
                }
                return
            }

        }
    }

    override fun onBackPressed() {
        // A back press while any nested view is open closes every open one and is consumed; the
        // page stays the same.
        if (isVideosOpen || isPlaylistOpen || isFavouriteOpen) {
            if (isVideosOpen) {
                (fragments[1] as FoldersFragment).closeVideos()
            }
            if (isPlaylistOpen) {
                (fragments[4] as PlaylistFragment).closePlaylist()
            }
            if (isFavouriteOpen) {
                (fragments[5] as FavouriteFragment).closePlaylist()
            }
            return
        }

        // Back from any other page returns to page 0. On page 0 the rating dialog appears each
        // time until App.rate is stored as true, and only then does back leave normally.
        if (fragments[viewPager.currentItem] !is MainFragment)
            viewPager.currentItem = 0
        else {
            if (!Prefs.getBoolean(App.rate, false)) {
                rateUs()
            } else {
                super.onBackPressed()
            }
        }
    }

    private fun registerBroadCast() {

        // DATA_UPDATED refreshes the folder, video and audio lists, while THUMBNAIL_UPDATED
        // refreshes only the folder and video lists. Any exception thrown by a refresh is caught
        // inside onReceive.
        receiverData = object : BroadcastReceiver() {

            override fun onReceive(context: Context, intent: Intent) {

                try {
                    when {
                        intent.action == "DATA_UPDATED" -> {
                            (fragments[1] as FoldersFragment).updateViews()
                            (fragments[2] as VideoFragment).updateViews()
                            (fragments[3] as AudioFragment).updateViews()
                        }
                        intent.action == "THUMBNAIL_UPDATED" -> {
                            (fragments[1] as FoldersFragment).updateViews()
                            (fragments[2] as VideoFragment).updateViews()
                        }
                    }
                } catch (e: Exception) {
                    Log.e("", "")
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction("DATA_UPDATED")
        filter.addAction("THUMBNAIL_UPDATED")
        // The receiver is registered with LocalBroadcastManager, so only broadcasts sent inside
        // this process reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverData, filter)
    }

    private fun rateUs() {
        val view = View.inflate(this, R.layout.dialog_back, null)
        val builder = AlertDialog.Builder(this)
        builder.setView(view)
        val dialog = builder.create()

        // Only this button stores the rated flag, so after it is pressed the back button on the
        // main page no longer shows this dialog.
        view.btnRate.setOnClickListener {
            dialog.cancel()
            rateUsStars()
            Prefs.putBoolean(App.rate, true)
        }

        view.btnCancel.setOnClickListener(RateUsCancelClickListener(dialog))


        // This calls the superclass's onBackPressed directly and skips this class's override, so
        // the rating dialog does not open again and the activity leaves.
        view.btnExit.setOnClickListener {
            dialog.cancel()
            super@MainActivity.onBackPressed()
        }

        // The dialog is 80% of the screen width; for a 1080 px wide screen that is 864 px.
        val width = Helper.getScreenWidth() * 0.8f
        dialog.window?.setBackgroundDrawableResource(R.drawable.dialog_back)
        dialog.window?.setLayout(width.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.show()
    }

    private fun rateUsStars() {
        val typedValue = TypedValue()
        val typedValue2 = TypedValue()
        // With resolveRefs true, data holds the resolved colour int. The dark primary colour is
        // used for inactive stars and cancel, and the accent colour for active stars, title and
        // rate.
        theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true)
        theme.resolveAttribute(R.attr.colorAccent, typedValue2, true)

        val ratingColorInactive = typedValue.data
        val ratingColorActive = typedValue2.data

        RateDialogHelper.Builder()
                .setRatingColorActive(ratingColorActive)
                .setRatingColorInactive(ratingColorInactive)
                .setTitleAppNameColor(ratingColorActive)
                .setCancelColor(ratingColorInactive)
                .setAppName(resources.getString(R.string.app_name))
                .setDefaultStars(5)
                .setRateColor(ratingColorActive)
                .setFeedbackEmail("feedback@videoplayer.example")
                .build()
                .showRateDialogImmediately(this)
    }


    /**
     * Instead of the framework's in-place recreation, this finishes the activity and launches a
     * new instance with the same intent.
     */
    override fun recreate() {
        this.finish()
        this.startActivity(intent)
    }

    fun openMenu(view: View) {
        val popup = PopupMenu(this, view)
        // Forces the popup to show item icons via the hidden helper
        try {
            // Reflection reaches the PopupMenu's internal helper to turn on its icons. Any failure
            // is swallowed, and the menu then appears without icons.
            val mPopup = popup.javaClass.getDeclaredField("mPopup")
            mPopup.isAccessible = true
            val mMenuPopupHelper = mPopup.get(popup)
            mMenuPopupHelper.javaClass.getDeclaredMethod("setForceShowIcon", Boolean::class.java).invoke(mMenuPopupHelper, true)
        } catch (e: Exception) {
        }
        popup.inflate(R.menu.main_menu)
        popup.setOnMenuItemClickListener { menuItem ->

            when (menuItem.itemId) {
                R.id.menuSortBy -> sortByMenu(view)
                R.id.menuPrivacy -> startActivity(Intent(this, PrivacyPolicyActivity::class.java))
            }

            // Returning true marks every click as handled, including those on items that match no
            // branch.
            return@setOnMenuItemClickListener true
        }
        popup.show()
    }

    fun setTab(position: Int) {
        viewPager.currentItem = position
    }

    /**
     * The filtering runs on a new thread. How and on which thread the results reach applySearch is
     * decided by SearchFilterRunnable.
     */
    fun asyncSearch(searchText: String?, mediaFiles: List<Video>, applySearch: (List<Video>) -> Unit) {

        Thread(SearchFilterRunnable(this, searchText, applySearch, mediaFiles)).start()
    }

    private fun sortByMenu(view: View) {
        val popUpMenu = PopupMenu(this, view)
        popUpMenu.inflate(R.menu.sort_by_menu)
        // The type codes are 0 for name, 1 for duration and 2 for size, and order true means
        // ascending. After any click the video and audio lists are refreshed so they pick up the
        // stored values; the folder list is not refreshed.
        popUpMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.durationAsc -> {
                    Prefs.putInt("type", 1)
                    Prefs.putBoolean("order", true)
                }
                R.id.durationDes -> {
                    Prefs.putInt("type", 1)
                    Prefs.putBoolean("order", false)
                }
                R.id.nameAsc -> {
                    Prefs.putInt("type", 0)
                    Prefs.putBoolean("order", true)
                }
                R.id.nameDes -> {
                    Prefs.putInt("type", 0)
                    Prefs.putBoolean("order", false)
                }
                R.id.sizeAsc -> {
                    Prefs.putInt("type", 2)
                    Prefs.putBoolean("order", true)
                }
                R.id.sizeDes -> {
                    Prefs.putInt("type", 2)
                    Prefs.putBoolean("order", false)
                }
            }

            (fragments[2] as VideoFragment).updateViews()
            (fragments[3] as AudioFragment).updateViews()

            return@setOnMenuItemClickListener true
        }
        popUpMenu.show()
    }

}
