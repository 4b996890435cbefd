// Stand-in for play-services-ads' InitializationStatus (the ads library is not served by a registry).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
