/*
 * Handles status 3002 of a 3025 signal: runs ServiceUnreachableFinish to log out and close the
 * screen, then calls fetchTingPlans and shows a "Service Unreachable !." dialog.
 */
package com.prirara.zeo.ui;

import app.dialer.DialerHelper;

public final class ServiceUnreachableHandler implements Runnable {
    public final SignalIntentHandler handler;

    public ServiceUnreachableHandler(SignalIntentHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        CallLandingActivity.instance.runOnUiThread(new ServiceUnreachableFinish(this));

        // Exceptions from fetchTingPlans are swallowed so the dialog below is always reached.
        try {
            DialerHelper.fetchTingPlans(MainActivity.appContext);
        } catch (Exception ignored) {
        }

        DialerHelper.showErrorDialog(MainActivity.instance, "Service Unreachable !.");
    }
}
