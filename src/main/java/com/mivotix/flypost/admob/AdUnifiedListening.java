package com.mivotix.flypost.admob;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Receives each native ad that AdsManager.createUnifiedAds has loaded.
 */
public interface AdUnifiedListening {
    /**
     * Called once for each ad that loads, so a request for several ads can call it several times.
     */
    void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
}
