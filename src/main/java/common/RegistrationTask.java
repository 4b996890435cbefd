package common;

/** A task that keeps its outcome in {@link #result}; {@code app.heartbeat.HeartBeatPayloadTask} in a mode other than 0 hands it on. */
public class RegistrationTask {
    public Object result;
}
