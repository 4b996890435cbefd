package dialog;

import java.util.Vector;

import address.NameAddress;
import message.SipMessage;
import sip.SipMessageUtils;
import transport.UdpTransport;


/**
 * The state that requests inside a dialog (or a registration) are built from.
 */
public class RequestContext {
    public NameAddress remoteParty, localParty, remoteTarget, localContact;
    public UdpTransport transport;
    public boolean secure;
    public long localSequence;
    public String callId, localTag, remoteTag;
    public Vector routeSet;

    /** A new request of this dialog, as sip.SipMessageUtils.createInDialogRequest builds it. */
    public SipMessage newRequest(String method) {
        return SipMessageUtils.createInDialogRequest(this, method);
    }
}
