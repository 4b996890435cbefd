/*
 * Last step of the 3000 path: dismisses the shared progress dialog, then finishes the
 * CallLandingActivity the SignalReceiver was built with, reached through poster, handler and
 * receiver.
 */
package com.prirara.zeo.ui;

import androidx.core.view.ProgressDialogs;

public final class FinishActivityTask implements Runnable {
    public final FinishActivityPoster poster;

    public FinishActivityTask(FinishActivityPoster poster) {
        this.poster = poster;
    }

    @Override
    public final void run() {
        ProgressDialogs.dismiss();
        poster.handler.receiver.activity.finish();
    }
}
