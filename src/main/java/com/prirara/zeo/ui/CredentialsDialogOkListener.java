/*
 * OK handler for the missing-credentials dialog that does nothing, so pressing OK just closes it.
 */
package com.prirara.zeo.ui;

import android.content.DialogInterface;

public final class CredentialsDialogOkListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
