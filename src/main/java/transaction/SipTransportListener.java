package transaction;

import message.SipMessage;

/** The outcome of a client transaction. */
public interface SipTransportListener {
    /** A final response that is not 2xx. */
    void onFailureResponse(SipTransaction transaction, SipMessage response);

    /** A 2xx final response. */
    void onSuccessResponse(SipTransaction transaction, SipMessage response);

    /** A provisional (1xx) response. */
    void onProvisionalResponse(SipTransaction transaction, SipMessage response);

    /** No final response in time, or the request could not be sent. */
    void onSendFailed(SipTransaction transaction);
}
