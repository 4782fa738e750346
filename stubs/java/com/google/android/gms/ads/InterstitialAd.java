// Stand-in for the Google Mobile Ads SDK's InterstitialAd (no ad network is reachable here):
// only the members FeatherActivity calls. It never loads, so isLoaded() stays false and the
// app falls back to its own Ads_init interstitial.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
