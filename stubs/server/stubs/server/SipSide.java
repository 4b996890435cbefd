// Stand-in for the operator's SIP server (see OperatorServer): SIP over UDP on 127.0.0.1, parsing
// and writing raw SIP text. REGISTER with digest auth, MESSAGE OPCODE/SMOUT/BALANCE, INVITE with an
// SDP answer and an RTP echo, CANCEL, BYE; on the same port number, the udp/tcp balance query.
// Every answer comes from OperatorServer's data.
package stubs.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

final class SipSide implements Runnable {
    private final OperatorServer data;
    private final DatagramSocket socket;
    private final ServerSocket tcp;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "operator-sip-timer"));
    private final Map<String, String> nonces = new ConcurrentHashMap<>();
    private final Map<String, byte[]> lastReply = new ConcurrentHashMap<>();
    private final Map<String, Call> calls = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** One INVITE dialog: the request, where it came from, the server's tag and the RTP echo. */
    private final class Call implements Runnable {
        final SipText invite;
        final SocketAddress from;
        final String tag = hex(6);
        final DatagramSocket rtp = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
        ScheduledFuture<?> answer;
        boolean answered, ended;

        Call(SipText invite, SocketAddress from) throws IOException {
            this.invite = invite;
            this.from = from;
            daemon(this, "operator-rtp-echo").start();
        }

        @Override
        public void run() {
            byte[] buf = new byte[2048];
            while (!rtp.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    rtp.receive(p);
                    rtp.send(new DatagramPacket(p.getData(), p.getLength(), p.getSocketAddress()));
                } catch (IOException e) {
                    // closed, or the caller's port went away
                }
            }
        }

        synchronized void end() {
            ended = true;
            if (answer != null) {
                answer.cancel(false);
            }
            rtp.close();
            calls.remove(String.valueOf(invite.header("Call-ID")), this);
        }
    }

    SipSide(OperatorServer data, int port) throws IOException {
        this.data = data;
        tcp = new ServerSocket();
        tcp.bind(new InetSocketAddress("127.0.0.1", port));
        socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", tcp.getLocalPort()));
        daemon(this, "operator-sip").start();
        daemon(this::balanceOverTcp, "operator-balance-tcp").start();
    }

    /** The udp/tcp balance query (DialerHelper.RequestTask) on the same port: a line naming the account in, its balance out. */
    private void balanceOverTcp() {
        while (!tcp.isClosed()) {
            try (Socket s = tcp.accept()) {
                s.setSoTimeout(5000);
                String balance = data.balanceFor(String.valueOf(new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine()));
                if (balance != null) {
                    s.getOutputStream().write((balance + "\n").getBytes(StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                // closed, or the client went away
            }
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    int port() {
        return socket.getLocalPort();
    }

    @Override
    public void run() {
        byte[] buf = new byte[65535];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
            } catch (IOException e) {
                continue;
            }
            String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
            if (text.trim().isEmpty()) {
                continue; // keep-alive
            }
            try {
                SipText msg = new SipText(text);
                String balance;
                if (msg.isRequest() && !msg.startLine.endsWith("SIP/2.0") && (balance = data.balanceFor(text.trim())) != null) {
                    send(balance.getBytes(StandardCharsets.UTF_8), p.getSocketAddress()); // udp balance query
                } else if (msg.isRequest() && msg.startLine.endsWith("SIP/2.0")) {
                    handle(msg, p.getSocketAddress());
                }
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void handle(SipText msg, SocketAddress from) throws IOException {
        String method = msg.method();
        byte[] last = lastReply.get(key(msg));
        if (last != null && !method.equals("ACK")) {
            send(last, from); // a retransmission gets the last reply again
            return;
        }
        data.record(data.received, method, msg);
        switch (method) {
            case "REGISTER":
                register(msg, from);
                break;
            case "MESSAGE":
                message(msg, from);
                break;
            case "INVITE":
                invite(msg, from);
                break;
            case "CANCEL":
                cancel(msg, from);
                break;
            case "BYE": {
                Call call = calls.get(String.valueOf(msg.header("Call-ID")));
                reply(msg, from, call == null ? 481 : 200, call == null ? "Call/Transaction Does Not Exist" : "OK", null);
                if (call != null) {
                    call.end();
                }
                break;
            }
            case "ACK":
                break;
            case "OPTIONS":
                reply(msg, from, 200, "OK", null);
                break;
            default:
                reply(msg, from, 501, "Not Implemented", null);
        }
    }

    private void register(SipText msg, SocketAddress from) throws IOException {
        String auth = msg.header("Authorization") != null ? msg.header("Authorization") : msg.header("Proxy-Authorization");
        String realm = auth == null ? null : nonces.get(String.valueOf(SipText.param(auth, "nonce")));
        if (realm == null) {
            realm = SipText.host(msg.requestUri());
            String nonce = hex(16);
            nonces.put(nonce, realm);
            reply(msg, from, 401, "Unauthorized", null, "WWW-Authenticate: Digest realm=\"" + realm + "\", nonce=\"" + nonce + "\", algorithm=MD5");
            return;
        }
        String user = SipText.param(auth, "username");
        String password = user == null ? null : data.accounts.get(user);
        String[] status = user == null ? null : data.statuses.get(user);
        if (password == null) {
            reply(msg, from, 404, "Not Found", null);
        } else if (!digestMatches(auth, "REGISTER", realm, password)) {
            reply(msg, from, 403, "Forbidden", null);
        } else if (status != null) {
            reply(msg, from, Integer.parseInt(status[0]), status[1], null);
        } else {
            String contact = msg.header("Contact");
            String expires = msg.header("Expires") != null ? msg.header("Expires").trim()
                    : SipText.param(contact, "expires") != null ? SipText.param(contact, "expires") : "3600";
            List<String> extra = new ArrayList<>();
            if (contact != null) {
                extra.add("Contact: " + contact.replaceAll(";expires=[0-9]*", "") + ";expires=" + expires);
            }
            extra.add("Expires: " + expires);
            reply(msg, from, 200, "OK", null, extra.toArray(new String[0]));
        }
    }

    private boolean digestMatches(String auth, String method, String realm, String password) {
        String user = SipText.param(auth, "username"), nonce = SipText.param(auth, "nonce"), uri = SipText.param(auth, "uri");
        String qop = SipText.param(auth, "qop");
        String ha1 = md5(user + ":" + realm + ":" + password), ha2 = md5(method + ":" + uri);
        String expected = qop == null ? md5(ha1 + ":" + nonce + ":" + ha2)
                : md5(ha1 + ":" + nonce + ":" + SipText.param(auth, "nc") + ":" + SipText.param(auth, "cnonce") + ":" + qop + ":" + ha2);
        return expected.equalsIgnoreCase(String.valueOf(SipText.param(auth, "response")));
    }

    private void message(SipText msg, SocketAddress from) throws IOException {
        String kind = kind(msg);
        if (kind.equals("OPCODE")) {
            String code = data.opcodeOf(SipText.user(msg.requestUri()));
            String[] values = code == null ? null : data.opcodes.get(code);
            String[] status = code == null ? null : data.statuses.get(code);
            if (status != null || values == null) {
                reply(msg, from, status != null ? Integer.parseInt(status[0]) : 404, status != null ? status[1] : "Not Found", null);
                return;
            }
            String[] names = {"sip", "header", "footer", "omsSettings", "dbver", "balSetup"};
            List<String> extra = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                if (values[i] != null) {
                    extra.add(names[i] + ": " + values[i]);
                }
            }
            reply(msg, from, 200, "OK", null, extra.toArray(new String[0]));
        } else if (kind.equals("SMOUT")) {
            String smo = msg.header("smo");
            String code = smo == null ? null : data.opcodeOf(smo.split(",")[0].trim());
            if (code == null) {
                reply(msg, from, 404, "Not Found", null);
                return;
            }
            String hosts = new JSONArray(data.outboundOf(code)).toString();
            String encoded = Base64.getEncoder().encodeToString(hosts.getBytes(StandardCharsets.UTF_8));
            reply(msg, from, 200, "OK", null, "balance: {\"Answer\":[{\"data\":\"" + encoded + "\"}]}");
        } else if (kind.equals("BALANCE")) {
            String balance = data.balanceFor(String.valueOf(msg.header("burl")));
            if (balance == null) {
                reply(msg, from, 404, "Not Found", null);
            } else {
                reply(msg, from, 200, "OK", null, "balance: " + balance);
            }
        } else {
            reply(msg, from, 400, "Bad Request", null);
        }
    }

    /** OPCODE, SMOUT or BALANCE: the text body names it, or else a header value does. */
    private static String kind(SipText msg) {
        String body = msg.body.trim().toUpperCase(Locale.ROOT);
        List<String> kinds = List.of("OPCODE", "SMOUT", "BALANCE");
        if (kinds.contains(body)) {
            return body;
        }
        for (String[] h : msg.headers) {
            if (kinds.contains(h[1].trim().toUpperCase(Locale.ROOT))) {
                return h[1].trim().toUpperCase(Locale.ROOT);
            }
        }
        return "";
    }

    private void invite(SipText msg, SocketAddress from) throws IOException {
        Call call = calls.get(String.valueOf(msg.header("Call-ID")));
        if (call != null) { // re-INVITE in the dialog
            replyWith(sdp(msg.body, call.rtp.getLocalPort()), msg, from, 200, "OK", call.tag, contact(msg));
            return;
        }
        reply(msg, from, 100, "Trying", null);
        String[] status = data.statuses.get(SipText.user(msg.header("From")));
        if (status != null) {
            reply(msg, from, Integer.parseInt(status[0]), status[1], hex(6));
            return;
        }
        Call newCall = new Call(msg, from);
        calls.put(String.valueOf(msg.header("Call-ID")), newCall);
        reply(msg, from, 180, "Ringing", newCall.tag);
        newCall.answer = timer.schedule(() -> {
            synchronized (newCall) {
                if (!newCall.ended) {
                    newCall.answered = true;
                    try {
                        replyWith(sdp(msg.body, newCall.rtp.getLocalPort()), msg, from, 200, "OK", newCall.tag, contact(msg));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, data.ringMillis, TimeUnit.MILLISECONDS);
    }

    private void cancel(SipText msg, SocketAddress from) throws IOException {
        Call call = calls.get(String.valueOf(msg.header("Call-ID")));
        if (call == null) {
            reply(msg, from, 481, "Call/Transaction Does Not Exist", null);
            return;
        }
        reply(msg, from, 200, "OK", call.tag);
        synchronized (call) {
            if (!call.answered) {
                call.end();
                reply(call.invite, call.from, 487, "Request Terminated", call.tag);
            }
        }
    }

    void hangUp() {
        for (Call call : new ArrayList<>(calls.values())) {
            synchronized (call) {
                if (!call.answered || call.ended) {
                    continue;
                }
                String contact = call.invite.header("Contact");
                String target = (contact != null ? contact : call.invite.header("From")).replaceAll("^[^<]*<|>.*$", "");
                String bye = "BYE " + target + " SIP/2.0\r\n"
                        + "Via: SIP/2.0/UDP 127.0.0.1:" + port() + ";branch=z9hG4bK" + hex(8) + ";rport\r\n"
                        + "Max-Forwards: 70\r\n"
                        + "From: " + call.invite.header("To").replaceAll(";tag=[^;]*", "") + ";tag=" + call.tag + "\r\n"
                        + "To: " + call.invite.header("From") + "\r\n"
                        + "Call-ID: " + call.invite.header("Call-ID") + "\r\n"
                        + "CSeq: 1 BYE\r\n"
                        + "Content-Length: 0\r\n\r\n";
                try {
                    send(bye.getBytes(StandardCharsets.UTF_8), call.from);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                call.end();
            }
        }
    }

    private String contact(SipText invite) {
        return "Contact: <sip:" + SipText.user(invite.requestUri()) + "@127.0.0.1:" + port() + ">";
    }

    /** The answer to an SDP offer: its first audio payload, on the RTP echo port. */
    private static String sdp(String offer, int rtpPort) {
        String payload = "0";
        List<String> attributes = new ArrayList<>();
        for (String line : offer.split("\r?\n")) {
            if (line.startsWith("m=audio")) {
                String[] fields = line.trim().split("\\s+");
                payload = fields.length > 3 ? fields[3] : payload;
            }
        }
        for (String line : offer.split("\r?\n")) {
            if (line.startsWith("a=rtpmap:" + payload + " ") || line.startsWith("a=fmtp:" + payload + " ") || line.startsWith("a=ptime:")) {
                attributes.add(line.trim());
            }
        }
        if (attributes.isEmpty() && payload.equals("0")) {
            attributes.add("a=rtpmap:0 PCMU/8000");
        }
        long id = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder("v=0\r\no=operator " + id + " " + id + " IN IP4 127.0.0.1\r\ns=operator\r\n"
                + "c=IN IP4 127.0.0.1\r\nt=0 0\r\nm=audio " + rtpPort + " RTP/AVP " + payload + "\r\n");
        for (String a : attributes) {
            sb.append(a).append("\r\n");
        }
        return sb.append("a=sendrecv\r\n").toString();
    }

    private void reply(SipText req, SocketAddress from, int code, String reason, String toTag, String... extra) throws IOException {
        replyWith(null, req, from, code, reason, toTag, extra);
    }

    /** Sends a response to a request; a non-null body is SDP. */
    private void replyWith(String body, SipText req, SocketAddress from, int code, String reason, String toTag, String... extra) throws IOException {
        StringBuilder sb = new StringBuilder("SIP/2.0 " + code + " " + reason + "\r\n");
        List<String> vias = req.headers("Via");
        for (int i = 0; i < vias.size(); i++) {
            String via = vias.get(i);
            if (i == 0 && from instanceof InetSocketAddress) {
                InetSocketAddress a = (InetSocketAddress) from;
                via = via.replaceAll(";received=[^;]*", "").replaceAll(";rport(?==|;|$)(=[0-9]*)?", ";rport=" + a.getPort())
                        + ";received=" + a.getAddress().getHostAddress();
            }
            sb.append("Via: ").append(via).append("\r\n");
        }
        String to = String.valueOf(req.header("To"));
        if (code > 100 && SipText.param(to, "tag") == null) {
            to += ";tag=" + (toTag != null ? toTag : hex(6));
        }
        sb.append("From: ").append(req.header("From")).append("\r\nTo: ").append(to)
                .append("\r\nCall-ID: ").append(req.header("Call-ID")).append("\r\nCSeq: ").append(req.header("CSeq")).append("\r\n");
        for (String h : extra) {
            sb.append(h).append("\r\n");
        }
        byte[] content = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (body != null) {
            sb.append("Content-Type: application/sdp\r\n");
        }
        sb.append("Content-Length: ").append(content.length).append("\r\n\r\n");
        byte[] head = sb.toString().getBytes(StandardCharsets.UTF_8);
        byte[] packet = Arrays.copyOf(head, head.length + content.length);
        System.arraycopy(content, 0, packet, head.length, content.length);
        lastReply.put(key(req), packet);
        send(packet, from);
    }

    /** The transaction a request belongs to: the top Via branch and the method. */
    private static String key(SipText msg) {
        String branch = SipText.param(msg.header("Via"), "branch");
        return (branch != null ? branch : msg.header("Call-ID") + " " + msg.header("CSeq")) + " " + msg.method();
    }

    private void send(byte[] packet, SocketAddress to) throws IOException {
        socket.send(new DatagramPacket(packet, packet.length, to));
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    void close() {
        socket.close();
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
        timer.shutdownNow();
        for (Call call : new ArrayList<>(calls.values())) {
            call.end();
        }
    }
}
