/*
 * Runs on the UI thread after a 3000 account reply and queues FinishActivityTask, which hides the
 * progress dialog and finishes the landing screen.
 */
package com.prirara.zeo.ui;

public final class FinishActivityPoster implements Runnable {
    public final SignalIntentHandler handler;

    public FinishActivityPoster(SignalIntentHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        CallLandingActivity.instance.runOnUiThread(new FinishActivityTask(this));
    }
}
