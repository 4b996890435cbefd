package app.heartbeat;

import tasks.TaskSource;

/**
 * Supplies the heartbeat header asynchronously as a TaskSource.
 */
public interface HeartBeatInfoSource {
    TaskSource getHeartBeatsHeader();
}
