package app.heartbeat;

/** A client registered with {@link HeartBeatController}; heartbeats are stored only while there is one. */
public interface HeartBeatInfo {
}
