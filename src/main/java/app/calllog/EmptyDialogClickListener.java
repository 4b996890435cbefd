package app.calllog;

import android.content.DialogInterface;

/**
 * Does nothing itself; AlertDialog buttons dismiss the dialog on their own.
 */
public final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    public EmptyDialogClickListener() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
