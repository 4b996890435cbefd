// Stand-in for play-services-ads' LoadAdError (the ads library is not served by a registry).
package com.google.android.gms.ads;

public final class LoadAdError {
}
