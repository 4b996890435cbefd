package app.dialer;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkHelperTest {
    private HttpServer doh;
    private String saved;

    /** A DoH resolver in Google's JSON shape that knows two TXT records. */
    @Before
    public void startResolver() throws Exception {
        doh = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        doh.createContext("/resolve", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String name = query.substring(5, query.indexOf("&type=TXT"));
            String data = name.equals("786101") ? "[\"127.0.0.1:5070\"]" : name.equals("bal.op.example") ? "[\"12.50\"]" : null;
            JSONObject answer = new JSONObject();
            try {
                answer.put("Status", data == null ? 3 : 0);
                if (data != null) {
                    answer.put("Answer", new JSONArray().put(new JSONObject().put("name", name + ".").put("type", 16).put("data", data)));
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        doh.start();
        saved = AppState.dohUrls[0];
        AppState.dohUrls[0] = "http://127.0.0.1:" + doh.getAddress().getPort() + "/resolve?name=";
    }

    @After
    public void stopResolver() {
        AppState.dohUrls[0] = saved;
        doh.stop(0);
    }

    @Test
    public void opcodeLookupReturnsTheTxtData() throws Exception {
        assertEquals("[\"127.0.0.1:5070\"]", NetworkHelper.queryDnsTxt(null, "786101", 0));
    }

    @Test
    public void resolveKeepsHostPortLooksUpNamesAndFallsBackToTheName() {
        assertEquals("127.0.0.1:5060", NetworkHelper.resolveDns("127.0.0.1:5060", null));
        assertEquals("[\"12.50\"]", NetworkHelper.resolveDns(NetworkHelper.parseByteArray(NetworkHelper.toByteArrayString("bal.op.example")), null));
        assertEquals("unknown.example", NetworkHelper.resolveDns("unknown.example", null));
    }

    @Test
    public void storedValuesRoundTripAndPlainDefaultsReadAsThemselves() {
        String balSetup = "{\"m\":\"udp\",\"swu\":\"$u,$p\",\"pb\":\"bal.op.example\",\"up\":\"5090\",\"tp\":\"5091\",\"hp\":\"8080\"}";
        assertEquals(balSetup, NetworkHelper.transformText(NetworkHelper.transformText(balSetup, "encrypt"), "decrypt"));
        assertEquals("sip.op.example:5060", NetworkHelper.parseByteArray(NetworkHelper.toByteArrayString("sip.op.example:5060")));
        assertEquals("203.0.113.11", NetworkHelper.parseByteArray("203.0.113.11"));
    }
}
