/*
 * Opens MainActivity and finishes the login screen; it runs on the UI thread after the settings
 * have been saved.
 */
package com.prirara.zeo.ui;

import android.content.Intent;

public final class OpenMainRunnable implements Runnable {
    @Override
    public void run() {
        final Intent mainIntent = new Intent(LoginActivity.activityInstance, MainActivity.class);

        LoginActivity.activityInstance.startActivity(mainIntent);

        LoginActivity.activityInstance.finish();
    }
}
