package com.tortavio.formcreator.ui.ads

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class DbdInterAd(
    val adId: String,
    val npa: Boolean,
) {

    private var mInterstitialAd: InterstitialAd? = null
    fun loadInterstitial(context: Context) {
        val builder = AdManagerAdRequest.Builder()
        if (npa) {
            val extras = Bundle()
            extras.putString("npa", "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)

        }
        InterstitialAd.load(context, adId, builder.build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }
            })

    }


    fun showInterstitial(
        activity: Activity,
        onAdDismissed: () -> Unit,
    ) {

        // The counter only advances while an ad is loaded, because && skips isInterstitialDue()
        // when mInterstitialAd is null.
        if (mInterstitialAd != null && isInterstitialDue()) {
            mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdFailedToShowFullScreenContent(e: AdError) {
                    mInterstitialAd = null
                    //set the ad reference to null so you don't show the ad a second time.
                    loadInterstitial(activity)
                    // preload a new ad in preparation to be displayed next time

                    onAdDismissed()
                }

                override fun onAdDismissedFullScreenContent() {
                    mInterstitialAd = null
                    //set the ad reference to null so you don't show the ad a second time.
                    loadInterstitial(activity)
                    // preload a new ad in preparation to be displayed next time

                    onAdDismissed()
                }
            }
            mInterstitialAd?.show(activity)
        } else {
            // No ad is shown here, so reload and hand control back at once; the caller's flow
            // never waits on an ad.
            loadInterstitial(activity)
            onAdDismissed()


        }
    }

    fun removeInterstitial() {
        // Detaching the callback first means a later dismissal of this ad neither reloads nor
        // calls onAdDismissed.
        mInterstitialAd?.fullScreenContentCallback = null
        mInterstitialAd = null
    }

    private fun isInterstitialDue(): Boolean {
        // Show on every ninth call
        INTERSTITIAL_COUNTER += 1
        if (INTERSTITIAL_COUNTER > 8) {
            INTERSTITIAL_COUNTER = 0
            return true
        }
        return false
    }

    companion object {

        /**
         * Shared by all instances, so every DbdInterAd counts toward the same interval: calls one
         * to eight return false, the ninth resets to zero.
         */
        var INTERSTITIAL_COUNTER = 0
    }

}
