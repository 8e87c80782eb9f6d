/*
 * Stand-in for the Google Mobile Ads SDK (ad service, not rebuilt here): the ad events a listener hears.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
