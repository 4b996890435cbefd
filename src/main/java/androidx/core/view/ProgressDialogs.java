package androidx.core.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** The app's one progress dialog: showing a new one closes the last; both calls are safe from any thread. */
public final class ProgressDialogs {
    private static ProgressDialog dialog;

    public static void showProgress(Context context, String message, boolean cancelable) {
        onMain(() -> {
            close();
            dialog = new ProgressDialog(context);
            dialog.setMessage(message);
            dialog.setCancelable(cancelable);
            dialog.show();
        });
    }

    public static void dismiss() {
        onMain(ProgressDialogs::close);
    }

    private static void close() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException windowGone) {
                // the activity that held it has already gone
            }
        }
        dialog = null;
    }

    private static void onMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}
