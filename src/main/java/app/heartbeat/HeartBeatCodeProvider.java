package app.heartbeat;

/** Tells whether a heartbeat is due: 1 none, 3 one is due (and counted as sent). */
public interface HeartBeatCodeProvider {
    int getHeartBeatCode();
}
