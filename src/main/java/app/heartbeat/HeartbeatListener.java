package app.heartbeat;

/**
 * Marker for a listener of heartbeats; sip.SipMessageUtils implements it.
 */
public interface HeartbeatListener {
}
