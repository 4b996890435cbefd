package session;

/** What happens to a call: each INVITE response, a timeout, and the end of the call. */
public interface SipCallListener {
    /**
     * @param code the SIP status of the INVITE response, 408 when none came, 0 when the call ended
     *             by a BYE (reason "bye" from the far end, "Call Closed" from this side)
     * @param body the SDP of the response, or null
     */
    void onCallStatus(SipCall call, int code, String reason, String body);
}
