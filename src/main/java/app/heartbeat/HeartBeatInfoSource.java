package app.heartbeat;

import com.google.android.gms.tasks.Task;

/**
 * Supplies the heartbeat header asynchronously as a Task.
 */
public interface HeartBeatInfoSource {
    Task<String> getHeartBeatsHeader();
}
