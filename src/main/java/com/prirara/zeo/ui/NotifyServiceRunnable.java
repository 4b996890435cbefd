/*
 * Asks the bound service for opcode settings, passing the outbound key carried by ServerNotifyTask
 * and the "786"-prefixed opcode from the form. The call is skipped when the service is not
 * connected or not bound.
 */
package com.prirara.zeo.ui;

import android.os.RemoteException;

public final class NotifyServiceRunnable implements Runnable {
    public final ServerNotifyTask task;

    public NotifyServiceRunnable(ServerNotifyTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            if (task.activity.sipService != null && task.activity.serviceBound) {
                task.activity.sipService.fetchOpcodeSettings(task.opCode.trim().replace(" ", ""), "786" + task.activity.opcodeField.getText().toString().replace(" ", "").trim());
            }
        } catch (RemoteException re) {
            re.getMessage();
            re.printStackTrace();
        }
    }
}
