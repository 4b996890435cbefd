// Stand-in for play-services-ads' AdListener (the ads library is not served by a registry and an
// ad service is not rebuilt): the callbacks an ad view calls, all empty.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
