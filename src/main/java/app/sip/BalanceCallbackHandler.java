package app.sip;

import address.NameAddress;

import app.dialer.DialerHelper;
import app.dialer.NetworkHelper;

import com.prirara.zeo.sip.SipCallBack;

import message.SipMessage;

import transaction.SipTransaction;
import transaction.SipTransportListener;

import transport.UdpTransport;

/**
 * The BALANCE client: reports through udpBalanceCallback 4000 with the reply's "balance" header,
 * 4001 for a refusal, 4002 when no reply comes.
 */
public final class BalanceCallbackHandler implements SipTransportListener {
    public static String transport = "udp";
    public static final String[] transports = new String[]{"tls", "udp", "tcp"};
    public final UdpTransport provider;
    public NameAddress fromAddress = null;
    public final SipCallBack callback;

    public BalanceCallbackHandler(SipCallBack callback) {
        this.callback = callback;
        this.provider = new UdpTransport(NetworkHelper.getLocalIpAddress(), DialerHelper.nextPort());
    }

    @Override
    public void onSuccessResponse(SipTransaction transaction, SipMessage response) {
        callback.udpBalanceCallback(4000, response.hasHeader("balance") ? response.getHeader("balance").body : "");
    }

    @Override
    public void onFailureResponse(SipTransaction transaction, SipMessage response) {
        callback.udpBalanceCallback(4001, null);
    }

    @Override
    public void onProvisionalResponse(SipTransaction transaction, SipMessage response) {}

    @Override
    public void onSendFailed(SipTransaction transaction) {
        callback.udpBalanceCallback(4002, null);
    }
}
