package app.dialer;

import android.content.Context;
import android.provider.Settings;

import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/** Network and device facts, DNS-over-HTTPS lookups and the stored-value encodings. */
public final class NetworkHelper {
    /** How many opcode lookups ran. */
    public static int attempts;

    /** The transform of stored settings; "encrypt" and "decrypt" round-trip, in the plainest form (text as is). */
    public static String transformText(String text, String mode) {
        return text;
    }

    /** The text as the list of its UTF-8 bytes, e.g. "[49, 50]". */
    public static String toByteArrayString(String text) {
        return Arrays.toString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The inverse of toByteArrayString; text that is not a byte list (a plain default) is itself. */
    public static String parseByteArray(String text) {
        String list = text.trim();
        if (!list.startsWith("[") || !list.endsWith("]")) {
            return text;
        }
        String[] items = list.substring(1, list.length() - 1).split(",");
        byte[] bytes = new byte[list.length() == 2 ? 0 : items.length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = Byte.parseByte(items[i].trim());
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** The TXT record of a name over DNS-over-HTTPS (AppState.dohUrls[server]): the data of its first answer. */
    public static String queryDnsTxt(Context context, String name, int server) throws Exception {
        String answer = ApiClient.read((HttpURLConnection) new URL(AppState.dohUrls[server] + name + "&type=TXT").openConnection());
        return new JSONObject(answer).getJSONArray("Answer").getJSONObject(0).getString("data").trim();
    }

    /** A host:port stays as it is; a name is looked up (TXT: an outbound list or JSON array); on failure the name itself. */
    public static String resolveDns(String name, Context context) {
        if (DialerHelper.hostPortPattern.matcher(name.trim()).matches()) {
            return name;
        }
        try {
            return queryDnsTxt(context, name.trim(), 0);
        } catch (Exception e) {
            return name;
        }
    }

    /** The SMOUT "burl" text: opcode, carrier, network type, login source and attempt. */
    public static String buildRequestParams(String opcode, Context context, int port, int attempts) {
        return opcode + "," + DialerHelper.getCarrierCode(context) + "," + DialerHelper.getNetworkType(context) + "," + port + "," + attempts;
    }

    /** The device id (Settings.Secure.ANDROID_ID), never null. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The device id as a digit string. */
    public static String getIdentity(Context context) {
        return String.valueOf(Math.abs((long) getDeviceId(context).hashCode()));
    }

    public static String getDeviceKey(Context context) {
        return getDeviceId(context);
    }

    /** The first IPv4 address of an interface that is up and not loopback; else 127.0.0.1. */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (nif.isUp() && !address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "127.0.0.1";
    }

    /** The IP version of the local address (4 or 6), sent as the INVITE "ipv" header. */
    public static int getNetworkType() {
        try {
            return InetAddress.getByName(getLocalIpAddress()) instanceof Inet4Address ? 4 : 6;
        } catch (Exception e) {
            return 4;
        }
    }

    /** The public IP, from the resolver's view of this client (o-o.myaddr.l.google.com TXT). */
    public static String fetchExternalIp() {
        try {
            return queryDnsTxt(null, "o-o.myaddr.l.google.com", 0);
        } catch (Exception e) {
            return "0";
        }
    }

    /** The ASN record of the public IP ("asn | prefix | cc | registry | date"), "0" when unknown. */
    public static String fetchPublicIpInfo() {
        try {
            String[] octets = fetchExternalIp().split("\\.");
            Collections.reverse(Arrays.asList(octets));
            return queryDnsTxt(null, String.join(".", octets) + ".origin.asn.cymru.com", 0);
        } catch (Exception e) {
            return "0";
        }
    }

    public static boolean hasVpnInterface() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nif.isUp() && (nif.getName().startsWith("tun") || nif.getName().startsWith("ppp") || nif.getName().startsWith("ipsec"))) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /** The operator's plan list (getplan.html), or "exception". */
    public static String fetchRemoteConfig(Context context) {
        try {
            return ApiClient.read((HttpURLConnection) new URL("https://plans.example/getplan.html").openConnection());
        } catch (Exception e) {
            return "exception";
        }
    }

    /** Refreshes the plan list once a day while the app runs. */
    public static void scheduleWorkJob() {
        final Context context = AppState.appContext;
        new Timer("plans", true).schedule(new TimerTask() {
            @Override
            public void run() {
                new PlanFetcher(context).run();
            }
        }, 24 * 3600 * 1000L, 24 * 3600 * 1000L);
    }

    /** The key table as the short[] the native library takes. */
    public static short[] toShortArray(int[] table) {
        short[] out = new short[table.length];
        for (int i = 0; i < table.length; i++) {
            out[i] = (short) table[i];
        }
        return out;
    }
}
