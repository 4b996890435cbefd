// Stand-in for the operator's web side (see OperatorServer): HTTPS on 127.0.0.1:443 and HTTP on
// 127.0.0.1:80 for every host name of stubs/hosts. DoH resolve?name= in Google's JSON shape,
// ads.html and getplan.html (Base64), the games feed, the OTP posts, the http balance query; every post is
// recorded by path.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class HttpSide implements HttpHandler {
    /** Made by the build (pom.xml, stub-cert) for every name of stubs/hosts; its certificate is the tests' trust store. */
    static final String KEYSTORE = System.getProperty("operator.keystore", "target/stub-certs/server.p12");
    private static final Map<String, Integer> TYPES = Map.of("A", 1, "CNAME", 5, "TXT", 16, "AAAA", 28);

    private final OperatorServer data;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "operator-http");
        t.setDaemon(true);
        return t;
    });
    private final HttpsServer https;
    private final HttpServer http;
    private final Set<String> otpSent = ConcurrentHashMap.newKeySet(), verified = ConcurrentHashMap.newKeySet();

    HttpSide(OperatorServer data) throws Exception {
        this.data = data;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        https = (HttpsServer) bind(true);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        http = bind(false);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", this);
            server.setExecutor(pool);
            server.start();
        }
    }

    /** The fixed ports are shared by every test JVM on the machine: wait up to two minutes for them. */
    private static HttpServer bind(boolean secure) throws IOException, InterruptedException {
        long deadline = System.currentTimeMillis() + 120_000;
        while (true) {
            try {
                return secure ? HttpsServer.create(new InetSocketAddress("127.0.0.1", OperatorServer.HTTPS_PORT), 0)
                        : HttpServer.create(new InetSocketAddress("127.0.0.1", OperatorServer.HTTP_PORT), 0);
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(250);
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String answer;
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
            if (exchange.getRequestMethod().equals("POST")) {
                data.record(data.posts, path, body);
                answer = post(path, body);
            } else if (path.equals("/resolve") && params.containsKey("name")) {
                answer = resolve(params.get("name"), params.getOrDefault("type", "A"), exchange.getRemoteAddress().getAddress().getHostAddress());
            } else if (path.equals("/ads.html") && data.ads != null) {
                answer = base64(data.ads);
            } else if (path.equals("/games") && data.games != null) {
                answer = data.games;
            } else if (path.equals("/getplan.html")) {
                List<String> plans = data.plans != null ? data.plans : List.of(data.sipAddress());
                answer = base64(new JSONArray(plans).toString());
            } else if ((answer = data.balanceFor(path + "?" + query)) == null) { // the http balance query
                code = 404;
                answer = "Not Found";
            }
        } catch (Exception e) {
            code = 500;
            answer = String.valueOf(e);
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.startsWith("{") ? "application/json" : "text/plain");
        exchange.getResponseHeaders().set("Connection", "close"); // no kept-alive connection outlives this server
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** OTP request and check from the code given to the server; any other post (register, log, feedback, CDR) is taken. */
    private String post(String path, String body) throws JSONException {
        JSONObject json = body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject();
        String number = json.optString("mobileno");
        if (path.equals("/otprequest/mobileno")) {
            if (verified.contains(number)) {
                return status("201", "Number already verified");
            }
            if (data.otp == null || number.isEmpty()) {
                return status("503", "OTP service unavailable");
            }
            otpSent.add(number);
            return status("200", "OTP sent");
        }
        if (path.equals("/otpverify/mobileno")) {
            if (otpSent.contains(number) && json.optString("otpvalue").equals(data.otp)) {
                verified.add(number);
                return status("200", "Number verified");
            }
            return status("401", "Invalid OTP");
        }
        return status("200", "Received");
    }

    private static String status(String status, String reason) {
        return new JSONObject(Map.of("status", status, "reason", reason)).toString();
    }

    /**
     * A DoH answer in Google's JSON shape: the records given, an opcode's outbound list as its TXT,
     * or for o-o.myaddr.l.google.com TXT the address the query came from.
     */
    private String resolve(String name, String type, String client) throws JSONException {
        name = name.endsWith(".") ? name.substring(0, name.length() - 1) : name;
        String typeName = type.toUpperCase();
        for (Map.Entry<String, Integer> t : TYPES.entrySet()) {
            typeName = type.equals(String.valueOf(t.getValue())) ? t.getKey() : typeName;
        }
        int number = TYPES.getOrDefault(typeName, 1);
        List<String> records = data.dns.get(name + "/" + typeName);
        String code = data.opcodeOf(name);
        if (records == null && typeName.equals("TXT") && code != null) {
            records = List.of(new JSONArray(data.outboundOf(code)).toString());
        } else if (records == null && typeName.equals("TXT") && name.equals("o-o.myaddr.l.google.com")) {
            records = List.of(client);
        }
        JSONObject answer = new JSONObject().put("Status", records == null ? 3 : 0).put("TC", false).put("RD", true)
                .put("RA", true).put("AD", false).put("CD", false)
                .put("Question", new JSONArray().put(new JSONObject().put("name", name + ".").put("type", number)));
        if (records != null) {
            JSONArray list = new JSONArray();
            for (String record : records) {
                list.put(new JSONObject().put("name", name + ".").put("type", number).put("TTL", 300).put("data", record));
            }
            answer.put("Answer", list);
        }
        return answer.toString();
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    void close() {
        https.stop(0);
        http.stop(0);
        pool.shutdownNow();
    }
}
