/*
 * Closing step for an invalid-opcode (3001) reply: hides the progress dialog and finishes the
 * receiver's CallLandingActivity, reached through owner, handler and receiver.
 */
package com.prirara.zeo.ui;

import androidx.core.view.ProgressDialogs;

public final class InvalidOpcodeFinish implements Runnable {
    public final InvalidOpcodeHandler owner;

    public InvalidOpcodeFinish(InvalidOpcodeHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        ProgressDialogs.dismiss();
        owner.handler.receiver.activity.finish();
    }
}
