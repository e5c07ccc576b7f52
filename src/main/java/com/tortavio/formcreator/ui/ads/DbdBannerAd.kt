/*
 * Builds an ad request and loads it into a banner view, which is either one the caller supplies or
 * one created at runtime inside a container. When npa is true, both paths attach an extras bundle
 * with npa set to "1" for AdMobAdapter. The mAdManagerAdView field holds whichever view was loaded
 * last.
 */
package com.tortavio.formcreator.ui.ads

import android.content.Context
import android.os.Bundle

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView

class DbdBannerAd(val npa: Boolean) {
    /**
     * Set by both show methods before loadAd is called on it.
     */
    private lateinit var mAdManagerAdView: AdManagerAdView

    fun showAd(
        adManagerAdView: AdManagerAdView,
    ) {
        mAdManagerAdView = adManagerAdView
        val builder = AdManagerAdRequest.Builder()
        if (npa) {
            val extras = Bundle()
            extras.putString("npa", "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)

        }
        mAdManagerAdView.loadAd(builder.build())
    }

    /**
     * Unlike showAd, this builds a fresh AdManagerAdView from context, adds it as a child of
     * container and loads only that new view; bannerAdSize defaults to AdSize.BANNER.
     */
    fun showAdProgrammatically(
        container: AdManagerAdView,
        context: Context,
        adId: String,
        bannerAdSize: AdSize = AdSize.BANNER,
    ) {
        val bannerView = AdManagerAdView(context)
        bannerView.adSize = bannerAdSize
        bannerView.adUnitId = adId
        // The new banner, of the given size and unit, sits in the given view and takes the request.
        container.addView(bannerView)
        mAdManagerAdView = bannerView
        val builder = AdManagerAdRequest.Builder()
        if (npa) {
            val extras = Bundle()
            extras.putString("npa", "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)

        }
        mAdManagerAdView.loadAd(builder.build())
    }
}
