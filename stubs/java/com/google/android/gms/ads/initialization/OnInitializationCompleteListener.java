// Stand-in for play-services-ads' OnInitializationCompleteListener (the ads library is not served
// by a registry).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
