package session;

import java.util.logging.Logger;

import address.NameAddress;
import dialog.InviteDialog;
import transport.UdpTransport;

/**
 * One SIP call and its state: 0 idle, 1 incoming, 2 outgoing INVITE, 6 active, 9 closed. Its
 * dialog reports here; the call keeps its state and tells its listener.
 */
public class SipCall {
    private static final Logger LOG = Logger.getLogger("sip");

    public final UdpTransport provider;
    public final NameAddress localUri;
    public final int localSipPort;
    public final String localIp;
    private final SipCallListener listener;
    /** The outbound host and port of the call, none when null. */
    public String outboundAddress;
    public int outboundPort;
    public InviteDialog dialog;
    public String inviteBody;
    private int state;

    public SipCall(UdpTransport provider, NameAddress localUri, int localSipPort, String localIp, SipCallListener listener) {
        this.provider = provider;
        this.localUri = localUri;
        this.localSipPort = localSipPort;
        this.localIp = localIp;
        this.listener = listener;
    }

    public void log(int level, String text) {
        LOG.fine(text);
    }

    public synchronized void changeState(int state) {
        this.state = state;
    }

    public synchronized boolean isState(int state) {
        return this.state == state;
    }

    /** Called by the dialog. */
    public void onStatus(int code, String reason, String body) {
        if (code >= 200 && code < 300) {
            changeState(6);
        } else if (code == 0 || code >= 300) {
            changeState(9);
        }
        listener.onCallStatus(this, code, reason, body);
    }
}
