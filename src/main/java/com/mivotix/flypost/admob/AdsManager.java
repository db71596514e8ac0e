package com.mivotix.flypost.admob;

import android.content.Context;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.mivotix.flypost.Utli.Variables;

/**
 * Loads AdMob ads: a banner into an AdView the caller has set up, and native ads for
 * Variables.native_ad_id.
 */
public class AdsManager {

    Context context;

    public AdsManager(Context context) {
        this.context = context;
    }

    /**
     * The AdView must already have its size and ad unit id.
     */
    public void createAds(AdView adView) {
        // A fresh request each call; the view keeps whatever size and ad unit id it already has.
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void createUnifiedAds(AdUnifiedListening adUnifiedListening) {
        // Asks for a single ad, so the listener is called at most once per call.
        createUnifiedAds(1, adUnifiedListening);
    }

    /**
     * Requests numberOfAds native ads; each loaded ad goes to the listener.
     */
    public void createUnifiedAds(int numberOfAds, final AdUnifiedListening adUnifiedListening) {
        // A new loader is built on every call, so each request reaches only the listener passed
        // with it.
        AdLoader adLoader = new AdLoader.Builder(context, Variables.native_ad_id)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        adUnifiedListening.onUnifiedNativeAdLoaded(unifiedNativeAd);
                    }
                })
                .build();
        // Only loaded ads are passed on; no AdListener is set, so a failed load never reaches the
        // listener.
        adLoader.loadAds(new AdRequest.Builder().build(), numberOfAds);
    }
}
