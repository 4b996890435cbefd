package app.callbacks;

/** A list that shows the call log and reloads it when the log changed. */
public interface CallLogCallbacks {
    void reload();
}
