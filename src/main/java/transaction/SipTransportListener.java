package transaction;

import message.SipMessage;

/** The outcome of a client transaction. */
public interface SipTransportListener {
    /** A final response that is not 2xx. */
    void onResponse(SipTransaction transaction, SipMessage response);

    /** A 2xx final response. */
    void onBalanceResponse(SipTransaction transaction, SipMessage response);

    /** A provisional (1xx) response. */
    void onIgnoredResponse(SipTransaction transaction, SipMessage response);

    /** No final response in time, or the request could not be sent. */
    void onSendFailed(SipTransaction transaction);
}
