package app.calls;

import app.callbacks.CallLogCallbacks;

/** Tells the call-history list that the call log changed. */
public final class CallLogManager {
    public static final CallLogManager instance = new CallLogManager();

    /** The list shown now, if any. */
    public CallLogCallbacks list;

    public void refresh() {
        CallLogCallbacks shown = list;
        if (shown != null) {
            shown.reload();
        }
    }
}
