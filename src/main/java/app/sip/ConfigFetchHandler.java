package app.sip;

import address.NameAddress;
import address.SipUri;

import app.dialer.DialerHelper;
import app.dialer.NetworkHelper;

import com.prirara.zeo.sip.SipCallBack;

import headers.Header;

import message.SipMessage;

import transaction.SipTransaction;
import transaction.SipTransportListener;

import transport.UdpTransport;

/**
 * The OPCODE client: reports the operator's settings through udpFetchCallback, 3000 with the six
 * values of the reply's headers (sip, header, footer, omsSettings, dbver, balSetup; "" for a
 * missing one), 520 for a 520 reply, 3001 for any other refusal, 3002 when no reply comes.
 */
public final class ConfigFetchHandler implements SipTransportListener {
    public final UdpTransport provider;
    public final NameAddress fromAddress;
    public final SipCallBack callback;

    public ConfigFetchHandler(SipCallBack callback) {
        this.callback = callback;
        this.provider = new UdpTransport(NetworkHelper.getLocalIpAddress(), DialerHelper.nextPort());
        this.fromAddress = new NameAddress(new SipUri(provider.completeAddress("opcode")));
    }

    private static String value(SipMessage response, String name) {
        Header header = response.getHeader(name);
        return header == null ? "" : header.body;
    }

    @Override
    public void onSuccessResponse(SipTransaction transaction, SipMessage response) {
        callback.udpFetchCallback(3000, value(response, "sip"), value(response, "header"), value(response, "footer"),
                value(response, "omsSettings"), value(response, "dbver"), value(response, "balSetup"));
    }

    @Override
    public void onFailureResponse(SipTransaction transaction, SipMessage response) {
        callback.udpFetchCallback(response.getStatusCode() == 520 ? 520 : 3001, "", "", "", "", "", "");
    }

    @Override
    public void onProvisionalResponse(SipTransaction transaction, SipMessage response) {}

    @Override
    public void onSendFailed(SipTransaction transaction) {
        callback.udpFetchCallback(3002, "", "", "", "", "", "");
    }
}
