package udpclient;

import app.dialer.DialerHelper;
import app.dialer.NetworkHelper;

import com.prirara.zeo.sip.SipCallBack;

import transport.UdpTransport;

/**
 * A SIP endpoint the service opens at init and halts when it is destroyed; nothing sends through it.
 */
public final class UdpFetchClient {
    public final UdpTransport provider;
    public final SipCallBack callback;

    public UdpFetchClient(SipCallBack callback) {
        this.callback = callback;
        this.provider = new UdpTransport(NetworkHelper.getLocalIpAddress(), DialerHelper.nextPort());
    }
}
