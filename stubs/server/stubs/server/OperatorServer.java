// Stand-in for the operator's server, which cannot be had: a small working replacement that runs
// in-process on 127.0.0.1 for tests. SIP over UDP (SipSide: REGISTER with digest auth, MESSAGE
// OPCODE/SMOUT/BALANCE, INVITE/CANCEL/BYE with an SDP answer, the udp/tcp balance query) and
// HTTP(S) (HttpSide: DoH resolve?name=, ads.html, getplan.html, the games feed, the OTP posts, the http balance
// query; every post recorded).
// It answers only from the data a test gives it.
package stubs.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <pre>
 * OperatorServer s = new OperatorServer()
 *         .account("alice", "secret").balance("alice", "12.50")
 *         .opcode("101", "127.0.0.1", "Nova Phone", "footer text", "{\"klog\":\"false\"}", "3", "{\"m\":\"kam\",\"swu\":\"$u,$p\"}")
 *         .start();
 * s.sipAddress();                    // "127.0.0.1:&lt;sipPort&gt;": the default outbound host and plan entry
 * s.posts("/otprequest/mobileno");   // bodies posted there
 * s.received("INVITE");              // SIP requests received
 * s.close();
 * </pre>
 */
public final class OperatorServer implements AutoCloseable {
    /** HTTPS and HTTP ports: the code's URLs (https://dns.google/..., ...) imply the default ports. */
    public static final int HTTPS_PORT = 443, HTTP_PORT = 80;

    final Map<String, String> accounts = new ConcurrentHashMap<>();
    final Map<String, String> balances = new ConcurrentHashMap<>();
    final Map<String, String[]> opcodes = new ConcurrentHashMap<>();
    final Map<String, List<String>> outbound = new ConcurrentHashMap<>();
    final Map<String, List<String>> dns = new ConcurrentHashMap<>();
    final Map<String, String[]> statuses = new ConcurrentHashMap<>();
    final Map<String, List<String>> posts = new ConcurrentHashMap<>();
    final Map<String, List<SipText>> received = new ConcurrentHashMap<>();
    volatile List<String> plans;
    volatile String ads, otp, games;
    volatile long ringMillis;
    private int sipPort;
    private SipSide sip;
    private HttpSide http;

    /** A SIP account for REGISTER (digest user name and password). */
    public OperatorServer account(String user, String password) {
        accounts.put(user, password);
        return this;
    }

    /**
     * The balance of this account: the BALANCE MESSAGE's answer and the udp/tcp/http balance
     * query's, when its burl or query names the user and the password.
     */
    public OperatorServer balance(String user, String balance) {
        balances.put(user, balance);
        return this;
    }

    /**
     * An operator code (as typed, e.g. "101"; requests name it "786101") with the six values the
     * OPCODE MESSAGE answers, each in a header of that name: sip, header, footer, omsSettings,
     * dbver, balSetup.
     */
    public OperatorServer opcode(String code, String sip, String header, String footer, String omsSettings, String dbver, String balSetup) {
        opcodes.put(code, new String[]{sip, header, footer, omsSettings, dbver, balSetup});
        return this;
    }

    /** The outbound "ip:port" list of an opcode (DoH TXT of 786&lt;code&gt;, SMOUT answer); default: this server. */
    public OperatorServer outbound(String code, String... hosts) {
        outbound.put(code, Arrays.asList(hosts));
        return this;
    }

    /** A DoH record, type "TXT", "A" or "CNAME"; it comes before what an opcode gives. */
    public OperatorServer dns(String name, String type, String data) {
        dns.computeIfAbsent(name + "/" + type.toUpperCase(), k -> Collections.synchronizedList(new ArrayList<>())).add(data);
        return this;
    }

    /** The notification JSON that ads.html serves (Base64); without it ads.html is 404. */
    public OperatorServer ads(String json) {
        ads = json;
        return this;
    }

    /** The SMOUT "ip:port" list getplan.html serves (Base64 JSON array); default: this server. */
    public OperatorServer plans(String... hosts) {
        plans = Arrays.asList(hosts);
        return this;
    }

    /** The games feed (Games JSON) that /games serves; without it /games is 404. */
    public OperatorServer games(String json) {
        games = json;
        return this;
    }

    /** The OTP code the server sends to a number; without it OTP requests fail. */
    public OperatorServer otp(String code) {
        otp = code;
        return this;
    }

    /**
     * An operator state: REGISTER (after auth) and INVITE of this user, or the OPCODE MESSAGE of
     * this opcode, get this final reply, e.g. 522 "Limit Exceed", 520 "Service Unavailable".
     */
    public OperatorServer status(String user, int code, String reason) {
        statuses.put(user, new String[]{String.valueOf(code), reason});
        return this;
    }

    /** How long an INVITE rings (180) before the 200 answer; 0 answers at once. */
    public OperatorServer ringFor(long millis) {
        ringMillis = millis;
        return this;
    }

    /** The UDP port for SIP; 0 (default) takes a free one. */
    public OperatorServer sipPort(int port) {
        sipPort = port;
        return this;
    }

    /** Binds SIP on 127.0.0.1 and HTTPS/HTTP on 443/80 (waiting while another test JVM holds them). */
    public OperatorServer start() throws Exception {
        sip = new SipSide(this, sipPort);
        http = new HttpSide(this);
        return this;
    }

    public int sipPort() {
        return sip.port();
    }

    public String sipAddress() {
        return "127.0.0.1:" + sipPort();
    }

    /** Bodies POSTed to a path, oldest first. */
    public List<String> posts(String path) {
        return new ArrayList<>(posts.getOrDefault(path, Collections.emptyList()));
    }

    /** SIP requests received with this method, oldest first (retransmissions left out). */
    public List<SipText> received(String method) {
        return new ArrayList<>(received.getOrDefault(method.toUpperCase(), Collections.emptyList()));
    }

    /** The server hangs up every answered call (BYE). */
    public void hangUp() {
        sip.hangUp();
    }

    List<String> outboundOf(String code) {
        return outbound.getOrDefault(code, Collections.singletonList(sipAddress()));
    }

    /** The opcode a request names: "786101" or "101". */
    String opcodeOf(String name) {
        if (opcodes.containsKey(name) || outbound.containsKey(name)) {
            return name;
        }
        String bare = name.startsWith("786") ? name.substring(3) : name;
        return opcodes.containsKey(bare) || outbound.containsKey(bare) ? bare : null;
    }

    /** The balance of the account whose user name and password both stand in the text (a burl or a balance query). */
    String balanceFor(String text) {
        List<String> tokens = Arrays.asList(text.split("[&?=/:,;\\s]"));
        for (Map.Entry<String, String> e : balances.entrySet()) {
            String password = accounts.get(e.getKey());
            if (tokens.contains(e.getKey()) && password != null && tokens.contains(password)) {
                return e.getValue();
            }
        }
        return null;
    }

    <T> void record(Map<String, List<T>> map, String key, T value) {
        map.computeIfAbsent(key, k -> Collections.synchronizedList(new ArrayList<>())).add(value);
    }

    @Override
    public void close() {
        if (http != null) {
            http.close();
        }
        if (sip != null) {
            sip.close();
        }
    }
}
