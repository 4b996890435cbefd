/*
 * Runnable whose run does nothing; queuing it on the UI thread changes no state.
 */
package com.prirara.zeo.ui;

public final class NoOpRunnable implements Runnable {
    @Override
    public final void run() {
    }
}
