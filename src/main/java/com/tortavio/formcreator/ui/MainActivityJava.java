/*
 * Hosts the main layout, a banner ad, an interstitial ad shown from a button, and Firebase
 * Analytics. The non-personalized-ad flag comes from the launching intent and is handed to both ad
 * helpers, so it has to be read before startAds runs, which onCreate ensures by its call order.
 */
package com.tortavio.formcreator.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tortavio.formcreator.R;
import com.tortavio.formcreator.ui.ads.DbdBannerAd;
import com.tortavio.formcreator.ui.ads.DbdInterAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MainActivityJava extends AppCompatActivity {
    /**
     * Stays false when the launching intent carries no "npa" extra.
     */
    Boolean npa = false; /*Non-Personalized Ad*/

    DbdBannerAd dbdBannerAd;

    DbdInterAd dbdInterAd;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Sets up the layout, ads and analytics.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        npa = getIntent().getBooleanExtra("npa", false);
        setContentView(R.layout.activity_main_java);
        // Must follow setContentView, because startAds looks up the ad view and the button in that
        // layout.
        startAds();
        startFirebase();
    }

    private void startAds() {
        // The completion callback is empty, so the ads below are requested without waiting for
        // initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        dbdBannerAd = new DbdBannerAd(npa);
        dbdBannerAd.showAd((AdManagerAdView) findViewById(R.id.adManagerAdView));
        dbdInterAd = new DbdInterAd("/6499/example/interstitial", npa);
        dbdInterAd.loadInterstitial(this);
        findViewById(R.id.interButton).setOnClickListener(view -> {
            // Passes a callback that only returns null.
            dbdInterAd.showInterstitial(this, ()->null);
        });
    }

    private void startFirebase() {
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // User Property
        mFirebaseAnalytics.setUserProperty("favorite_food", "pizza");
    }
}
