/*
 * Builds a SIP registration client from the caller's credentials plus transport, domain and
 * settings read from ServiceInstance, and turns each registration response into a numeric code for
 * the SipCallBack. The constructor creates a UdpTransport and points it at the outbound proxy. It
 * wraps that transport in a SipSession that reports back to this object, then fills static
 * SipSession fields shared by every session. Responses arrive through onRegistrationResult, which
 * also records the Via received address and Call-ID. stop() marks the registrar inactive so later
 * results are dropped.
 */
package app.sip;

import android.content.Context;


import address.SipAddress;
import address.SipUri;

import app.dialer.DialerHelper;
import app.dialer.NetworkHelper;

import com.prirara.zeo.service.ServiceInstance;
import com.prirara.zeo.sip.SipCallBack;

import java.util.Arrays;

import message.SipMessage;

import session.SipRegistrationListener;
import session.SipSession;

import transport.UdpTransport;

public final class SipRegistrar implements SipRegistrationListener {

    public final SipSession sipClient;
    public final UdpTransport socketClient;
    public boolean active = true;
    public final SipCallBack callback;

    /**
     * Static, so each new registrar overwrites it with the ServiceInstance transport and every
     * instance sees the latest value.
     */
    public static String transport = "tcp";
    public static final String[] transports = new String[]{"tls", "udp", "tcp"};
    public String deviceKey = "";

    public final String serverDomain;
    // holds "<received address>,<Call-ID>" of the last response
    public String receivedVia = "0.0.0.0,0.0.0.0", serverSettings;
    public SipRegistrar(String authId, String password, String registrarAddress, String outboundProxy, String displayName, String userAgent, SipCallBack callback, String deviceId, Context context) {


        outboundProxy = outboundProxy.trim().replace(" ","");
        transport = ServiceInstance.getInstance().transport.trim().replace(" ","");

        serverDomain = ServiceInstance.getInstance().serverDomain;
        serverSettings = ServiceInstance.getInstance().serverSettings;
        // Settings with fewer than five colon-separated fields are replaced by the built-in
        // default, so the index 4 read later cannot go out of range.
        if(serverSettings==null || serverSettings.split(":").length<5){
            serverSettings = "udp"+":001:"+"ccxxxx"+":"+"16"+":"+"151";
        }

        this.callback = callback;

        SipAddress registrar = new SipAddress(registrarAddress);
        SipUri toUri = new SipUri(authId + "@" + registrarAddress);
        SipUri fromUri = new SipUri(authId + "@" + registrarAddress);

        // A failure leaves deviceKey at its initial empty value rather than aborting construction.
        try {
            this.deviceKey = NetworkHelper.getDeviceKey(context);
        }catch (Exception e){}

        String selectedTransport = transport;
        // Only an exact, case-sensitive match in transports is kept; anything else, such as "TLS"
        // or an unknown name, falls back to a single udp entry.
        String[] localTransports = (!Arrays.asList(transports).contains(selectedTransport)) ? new String[]{"udp"} : new String[]{selectedTransport};
        socketClient = new UdpTransport(NetworkHelper.getLocalIpAddress(), DialerHelper.nextPort(), localTransports);

        SipAddress proxyAddress = new SipAddress(outboundProxy);
        synchronized (socketClient) {
            socketClient.serverAddress = proxyAddress;
        }

        this.sipClient = new SipSession(socketClient, registrar, toUri, fromUri, authId, password, this);

        // The fifth colon-separated field of serverSettings becomes SipSession.transportName;
        // these static assignments run after the session is built and are shared by all sessions.
        String devicePort = serverSettings.split(":")[4];
        SipSession.displayName = displayName;
        SipSession.userAgent = userAgent;
        SipSession.deviceId = deviceId;
        SipSession.transportName = devicePort;
        SipSession.deviceKey = this.deviceKey;
        SipSession.serverDomain = serverDomain;

    }

    @Override
    public void onRegistrationResult(String msg, SipMessage response) {
        if (!this.active) {
            return;
        }
        int seq = response.getCSeq().number;
        try {
            if (response.hasHeader("Via") && response.getViaHeader().hasParameter("received")) {
                receivedVia = response.getViaHeader().getParameter("received");
            }
            if (response.hasHeader("Call-ID")) {
                receivedVia = receivedVia.split(",")[0] + ',' + response.getCallId().getValue();
            }
        } catch (Exception ignored) { }
        String remoteDomain = "";
        // Matching is by substring and the first branch wins: a 2xx gives 3010, 403/404 give 3011,
        // 520-525 pass through, 487 or timeout give 3012, 500 gives 3020, anything else 3021.
        if (msg.startsWith("2")) {
            callback.registrationCallback(3010, msg, remoteDomain, receivedVia, seq);
        } else if ((msg.contains("403")) || (msg.startsWith("403")) || (msg.startsWith("404")) || (msg.contains("404"))) {
            callback.registrationCallback(3011, msg, remoteDomain, receivedVia, seq);
        } else if (msg.contains("520")) {
            callback.registrationCallback(520, msg, remoteDomain, receivedVia, seq);
        } else if (msg.contains("521")) {
            callback.registrationCallback(521, msg, remoteDomain, receivedVia, seq);
        } else if (msg.contains("522")) {
            callback.registrationCallback(522, msg, remoteDomain, receivedVia, seq);
        } else if (msg.contains("523")) {
            callback.registrationCallback(523, msg, remoteDomain, receivedVia, seq);
        }else if (msg.contains("525")) {
            callback.registrationCallback(525, msg, remoteDomain, receivedVia, seq);
        } else if (msg.contains("487") || msg.contains("Timeout") || msg.contains("timeout")) {
            callback.registrationCallback(3012, msg, remoteDomain, receivedVia, seq);
        }else if (msg.contains("500")) {
            callback.registrationCallback(3020, msg, remoteDomain, receivedVia, seq);
        }else {
            callback.registrationCallback(3021, msg, remoteDomain, receivedVia, seq);
        }
    }


    /**
     * active is cleared before setExpires(0) so any response that arrives afterwards returns early
     * in onRegistrationResult.
     */
    public void stop() {
        this.active = false;
        this.sipClient.setExpires(0);
    }

}
