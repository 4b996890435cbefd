/*
 * Empty Google Mobile Ads initialization-complete callback: the status passed in is ignored, so
 * finishing initialization triggers no further work.
 */
package com.prirara.zeo.ui;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class AdInitListenerOne implements OnInitializationCompleteListener {
    @Override
    public final void onInitializationComplete(InitializationStatus status) {
    }
}
