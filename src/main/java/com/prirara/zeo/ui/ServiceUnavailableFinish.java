/*
 * Closing step for a 520 reply: hides the progress dialog, sets user_autologin to false through
 * the activity's prefsEditor, commits synchronously so it is stored before finish, then finishes
 * the landing activity.
 */
package com.prirara.zeo.ui;

import androidx.core.view.ProgressDialogs;

public final class ServiceUnavailableFinish implements Runnable {
    public final ServiceUnavailableHandler owner;

    public ServiceUnavailableFinish(ServiceUnavailableHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        ProgressDialogs.dismiss();
        owner.handler.receiver.activity.prefsEditor.putBoolean("user_autologin", false);
        owner.handler.receiver.activity.prefsEditor.commit();
        owner.handler.receiver.activity.finish();
    }
}
