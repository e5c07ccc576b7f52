// Stand-in for the Google Mobile Ads SDK, which can't be had here: only the members the app calls.
package com.google.ads.mediation.admob;

/** Names the AdMob network in AdManagerAdRequest.Builder.addNetworkExtrasBundle. */
public final class AdMobAdapter {
}
