// Stand-in for the Google Mobile Ads SDK's AdRequest: only the members FeatherActivity calls
// (new AdRequest.Builder().build()). It carries nothing; see InterstitialAd.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
