// Stand-in for Google Mobile Ads' AdListener (the ads SDK is not served here): called members only.
package com.google.android.gms.ads;

/**
 * Receives an interstitial's events; every callback does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
