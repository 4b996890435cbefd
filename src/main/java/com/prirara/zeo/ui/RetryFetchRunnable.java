/*
 * Runs on the UI thread and, 1.5 seconds later, posts SipConnectRunnable to send the request
 * through the service.
 */
package com.prirara.zeo.ui;

import android.os.Handler;

public final class RetryFetchRunnable implements Runnable {
    public final OpcodeFetchTask task;

    public RetryFetchRunnable(OpcodeFetchTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        new Handler().postDelayed(new SipConnectRunnable(this), 1500L);
    }
}
