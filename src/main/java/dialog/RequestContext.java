package dialog;

import java.util.Vector;

import address.NameAddress;
import headers.CallIdHeader;
import headers.ContactHeader;
import headers.GenericHeader;
import headers.HeaderList;
import headers.RequestLine;
import headers.ToHeader;
import headers.ValueHeader;
import headers.ViaHeader;
import message.SipMessage;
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

    /**
     * A new request of this dialog: the next CSeq (the same one for ACK and CANCEL), a fresh Via
     * branch, the route set after Via. It is the request sip.SipMessageUtils.createInDialogRequest
     * builds (that class is not compiled yet; this body becomes a call to it).
     */
    public SipMessage newRequest(String method) {
        if (!method.equals("ACK") && !method.equals("CANCEL")) {
            localSequence++;
        }
        SipMessage request = new SipMessage();
        request.setRequestLine(new RequestLine(method, (remoteTarget != null ? remoteTarget : remoteParty).uri));
        ViaHeader via = new ViaHeader(transport.port, secure ? "tls" : transport.transportName, transport.host);
        if (transport.useRport) {
            via.setParameter("rport", null);
        }
        via.setParameter("branch", UdpTransport.newBranch());
        request.addHeader(via.toString(), true);
        request.setHeader(new GenericHeader(70, 1));
        request.setHeader(new ToHeader(remoteTag, remoteParty));
        request.setHeader(new ContactHeader(localTag, localParty));
        request.setHeader(new ValueHeader(callId, 0));
        request.setHeader(new CallIdHeader(method, localSequence));
        if (localContact != null) {
            request.addHeader("Contact: " + localContact + "\r\n", false);
        }
        if (routeSet != null && !routeSet.isEmpty()) {
            request.addHeaderAfter(new HeaderList("Route", routeSet).toString(), "Via");
        }
        request.setBody("application/sdp", null);
        return request;
    }
}
