package session;

import app.hash.Md5Digest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import address.NameAddress;
import address.SipAddress;
import address.SipUri;
import dialog.RequestContext;
import headers.ExtensionHeader;
import headers.Header;
import headers.ValueHeader;
import message.SipMessage;
import transaction.SipTransaction;
import transaction.SipTransportListener;
import transport.UdpTransport;
import util.RandomHolder;

/**
 * A registration: sends REGISTER to the registrar, answers a 401/407 challenge once with digest
 * authentication (MD5, qop "auth" when offered) and reports the final outcome to the listener.
 */
public class SipSession extends RequestContext implements SipTransportListener {
    /** Shown as the From display name. */
    public static String displayName;
    /** Sent as User-Agent when not empty. */
    public static String userAgent;
    public static String deviceId, transportName, deviceKey, serverDomain;

    private final String user, password;
    private final SipRegistrationListener listener;
    private int expires;
    private SipMessage lastRequest;
    private Map<String, String> challenge;
    private boolean authSent;

    public SipSession(UdpTransport transport, SipAddress registrar, SipUri target, SipUri from, String user, String password, SipRegistrationListener listener) {
        this.transport = transport;
        this.user = user;
        this.password = password;
        this.listener = listener;
        remoteTarget = new NameAddress(new SipUri(registrar.host, registrar.port));
        remoteParty = new NameAddress(target);
        localParty = new NameAddress(from);
        localContact = new NameAddress(new SipUri(transport.completeAddress(user)));
        callId = transport.newCallId();
        localTag = Long.toHexString(RandomHolder.RANDOM.nextLong() & Long.MAX_VALUE);
    }

    /** Registers for that many seconds (0 removes the registration). */
    public void register(int expires) {
        this.expires = expires;
        authSent = false;
        send();
    }

    public void setExpires(int expires) {
        register(expires);
    }

    private void send() {
        localParty.displayName = displayName == null || displayName.isEmpty() ? null : displayName;
        SipMessage request = newRequest("REGISTER");
        request.setHeader(new ValueHeader(String.valueOf(expires), 1));
        if (userAgent != null && !userAgent.isEmpty()) {
            request.setHeader(new ExtensionHeader(userAgent));
        }
        if (challenge != null) {
            request.setHeader(authorization(request.getRequestLine().uri.toString()));
        }
        lastRequest = request;
        new SipTransaction(transport, request, this).start();
    }

    private static final Pattern PARAM = Pattern.compile("(\\w+)=(\"([^\"]*)\"|[^,\\s]+)");

    private Header authorization(String uri) {
        String realm = challenge.get("realm"), nonce = challenge.get("nonce"), qop = challenge.get("qop");
        String ha1 = md5(user + ":" + realm + ":" + password);
        String ha2 = md5("REGISTER:" + uri);
        StringBuilder value = new StringBuilder("Digest username=\"" + user + "\", realm=\"" + realm + "\", nonce=\"" + nonce + "\", uri=\"" + uri + "\"");
        if (qop != null && qop.contains("auth")) {
            String cnonce = Long.toHexString(RandomHolder.RANDOM.nextLong());
            value.append(", qop=auth, nc=00000001, cnonce=\"").append(cnonce).append("\", response=\"")
                    .append(md5(ha1 + ":" + nonce + ":00000001:" + cnonce + ":auth:" + ha2)).append('"');
        } else {
            value.append(", response=\"").append(md5(ha1 + ":" + nonce + ":" + ha2)).append('"');
        }
        if (challenge.containsKey("opaque")) {
            value.append(", opaque=\"").append(challenge.get("opaque")).append('"');
        }
        value.append(", algorithm=MD5");
        return new Header(challenge.get("proxy") != null ? "Proxy-Authorization" : "Authorization", value.toString());
    }

    /** The project's MD5 (app.hash.Md5Digest) as lowercase hex. */
    static String md5(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        StringBuilder hex = new StringBuilder();
        for (byte b : new Md5Digest(bytes, bytes.length).finish()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Override
    public void onFailureResponse(SipTransaction transaction, SipMessage response) {
        int code = response.getStatusCode();
        Header auth = response.getHeader(code == 407 ? "Proxy-Authenticate" : "WWW-Authenticate");
        if ((code == 401 || code == 407) && auth != null && !authSent) {
            challenge = new HashMap<>();
            Matcher m = PARAM.matcher(auth.body);
            while (m.find()) {
                challenge.put(m.group(1).toLowerCase(), m.group(3) != null ? m.group(3) : m.group(2));
            }
            if (code == 407) {
                challenge.put("proxy", "");
            }
            authSent = true;
            send();
            return;
        }
        listener.onRegistrationResult(response.getStatus(), response);
    }

    @Override
    public void onSuccessResponse(SipTransaction transaction, SipMessage response) {
        listener.onRegistrationResult(response.getStatus(), response);
    }

    @Override
    public void onProvisionalResponse(SipTransaction transaction, SipMessage response) {
    }

    @Override
    public void onSendFailed(SipTransaction transaction) {
        listener.onRegistrationResult("Timeout", lastRequest);
    }
}
