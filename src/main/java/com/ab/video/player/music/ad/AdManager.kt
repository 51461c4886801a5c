/*
 * Builds AdMob ads from fixed IDs kept in a companion object, so callers use them as static
 * helpers without an instance. initialize passes the app ID to MobileAds. Each of the three banner
 * getters creates an AdView that starts hidden, requests an ad and shows the view when its
 * listener reports a load; a failure is only logged. getInterstitialAd starts a load and hands the
 * ad back for the caller to display.
 */
package com.ab.video.player.music.ad

import android.content.Context
import android.util.Log
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

/**
 * Holds no state of its own; every member lives in the companion object.
 */
class AdManager {
    companion object
    {
        // App-level ID used only by initialize; the four constants below are ad unit IDs, one per
        // placement.
        private const val appId="<ADMOB_APP_ID>"

        private const val main="<ADMOB_MAIN_BANNER_UNIT_ID>"
        private const val recycler="<ADMOB_RECYCLER_BANNER_UNIT_ID>"
        private const val player="<ADMOB_PLAYER_BANNER_UNIT_ID>"
        private const val interstitialInitialId="<ADMOB_INTERSTITIAL_UNIT_ID>"


        fun initialize(context: Context)
        {
            MobileAds.initialize(context,appId)
        }
        fun getBannerAdMain(context: Context):AdView{
            val view = AdView(context)
            // Spans the full width with a fixed height of 60, unlike the standard BANNER size used
            // by getBannerAdSmall.
            view.adSize=AdSize(AdSize.FULL_WIDTH,60)
            view.adUnitId= main
            // Starting as GONE keeps the view from taking layout space until an ad arrives, so a
            // failed load leaves no empty gap.
            view.visibility = View.GONE
            view.loadAd(AdRequest.Builder().build())
            view.adListener = object: AdListener(){
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    view.visibility = View.VISIBLE
                }
                override fun onAdFailedToLoad(errorCode: Int) {
                    // Only the numeric error code is logged, and the view stays GONE.
                    Log.e("TAG",errorCode.toString())
                    super.onAdFailedToLoad(errorCode)
                }
            }
            return view
        }
        // Same steps as getBannerAdMain, but with the recycler unit ID.
        fun getBannerAdRecycler(context: Context):AdView{
            val view = AdView(context)
            view.adSize=AdSize(AdSize.FULL_WIDTH,60)
            view.adUnitId= recycler
            view.visibility = View.GONE
            view.loadAd(AdRequest.Builder().build())
            view.adListener = object: AdListener(){
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    view.visibility = View.VISIBLE
                }
                override fun onAdFailedToLoad(errorCode: Int) {
                    Log.e("TAG",errorCode.toString())
                    super.onAdFailedToLoad(errorCode)
                }
            }
            return view
        }
        // Uses the standard BANNER size with the player unit ID.
        fun getBannerAdSmall(context: Context):AdView{
            val view = AdView(context)
            view.adSize=AdSize.BANNER
            view.adUnitId= player
            view.visibility = View.GONE
            view.loadAd(AdRequest.Builder().build())
            view.adListener = object: AdListener(){
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    view.visibility = View.VISIBLE
                }
                override fun onAdFailedToLoad(errorCode: Int) {
                    Log.e("TAG",errorCode.toString())
                    super.onAdFailedToLoad(errorCode)
                }
            }
            return view
        }


        // Returns right after the load starts, before the ad is ready, so the caller must show it
        // later.
        fun getInterstitialAd(context: Context):InterstitialAd{
            val myInterstitialAd = InterstitialAd(context)
            myInterstitialAd.adUnitId= interstitialInitialId
            myInterstitialAd.loadAd(AdRequest.Builder().build())
            return myInterstitialAd
        }

    }


}
