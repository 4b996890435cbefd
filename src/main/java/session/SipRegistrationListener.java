package session;

import message.SipMessage;

/** The outcome of a REGISTER. */
public interface SipRegistrationListener {
    /**
     * @param msg "code reason" of the final response, or "Timeout" when none came
     * @param response the final response, or the REGISTER itself when none came
     */
    void onRegistrationResult(String msg, SipMessage response);
}
