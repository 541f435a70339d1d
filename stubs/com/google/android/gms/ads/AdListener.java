/*
 * Stand-in for the Google Mobile Ads SDK, which serves ads from Google's servers: what a banner
 * or an interstitial reports. Every method does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }
}
