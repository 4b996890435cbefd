/*
 * Closing step for a 3002 reply, same as the 520 one: hides the progress dialog, commits
 * user_autologin false through the activity's prefsEditor, then finishes the landing activity.
 */
package com.prirara.zeo.ui;

import androidx.core.view.ProgressDialogs;

public final class ServiceUnreachableFinish implements Runnable {
     public final ServiceUnreachableHandler owner;

     public ServiceUnreachableFinish(ServiceUnreachableHandler owner) {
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
