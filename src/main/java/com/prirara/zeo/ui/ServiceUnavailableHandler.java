/*
 * Handles status 520 of a 3025 signal: runs ServiceUnavailableFinish to log out and close the
 * screen, then calls fetchTingPlans and shows a "Service Unavailable !." dialog on
 * MainActivity.instance.
 */
package com.prirara.zeo.ui;

import app.dialer.DialerHelper;

public final class ServiceUnavailableHandler implements Runnable {
    public final SignalIntentHandler handler;

    public ServiceUnavailableHandler(SignalIntentHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        CallLandingActivity.instance.runOnUiThread(new ServiceUnavailableFinish(this));

        // Any exception from fetchTingPlans is dropped so the error dialog below is still shown.
        try {
            DialerHelper.fetchTingPlans(MainActivity.appContext);
        } catch (Exception ignored) {
        }

        DialerHelper.showErrorDialog(MainActivity.instance, "Service Unavailable !.");
    }
}
