/*
 * Ad event listener whose callbacks all have empty bodies, so loads, load failures, opens, clicks
 * and closes are all ignored.
 */
package app.dialer;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public class QuietAdListener extends AdListener {
    @Override
    public void onAdLoaded() {
        //do nothing
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        //do nothing
    }

    @Override
    public void onAdOpened() {
        //do nothing
    }

    @Override
    public void onAdClicked() {
        //do nothing
    }

    @Override
    public void onAdClosed() {
        //do nothing
    }
}
