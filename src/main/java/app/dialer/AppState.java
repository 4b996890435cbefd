/*
 * Process-wide mutable state held in public static fields and shared by the dialer classes without
 * synchronization. CdrReporter reads locationInfo, so that field must be set before a report is
 * sent.
 */
package app.dialer;

import android.content.Context;

import org.json.JSONObject;

public final class AppState {
    public static boolean initialized = false;
    public static boolean active;
    public static boolean debug;
    public static NetworkInfo2 locationInfo;
    public static String networkType = "na";
    public static String wifiPrefKey = "REG_WIFI";
    public static String outboundPrefKey = "PREF_DOH_OUTBOUND";
    public static Context appContext;
    public static String endpointSpec = "tcp:001:nnarsg:16:251";
    public static String pendingRequest = "";
    public static JSONObject pendingJson = new JSONObject();
    public static boolean adsLoaded = false;
    /**
     * Both entries hold the same resolver prefix, and a host name is expected to be appended
     * directly after name=.
     */
    public static final String[] dohUrls = {
        "https://dns.google/resolve?name=",
        "https://dns.google/resolve?name=",
    };
}
