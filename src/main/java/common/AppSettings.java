package common;

import android.media.AudioManager;
import android.view.View;

import sipipc.SipServiceInterface;

/** The app's shared runtime settings and state (one class for every screen and the service). */
public final class AppSettings {
    public static SipServiceInterface sipService;
    /** Guards debug-only statements; set from ShortTable.disabled at start. */
    public static boolean debug;
    public static final String TAG = "Nova";
    public static final String buildName = "4101";
    public static final String baseUrl = "https://adserver.example/ads.html";
    public static String opCode;
    /** True while the account is not registered (the dial pad then shows the offline icon). */
    public static boolean errorFlag;
    public static String errorMessage;
    /** The sig_status of the last registration broadcast. */
    public static int statusCode;
    /** The dial pad view; it holds balanceTxt. */
    public static View dialpadView;
    public static AudioManager audioManager;
    public static boolean appPaused;
    public static boolean udpPending;
    public static String dialedNumber;
    public static boolean dialRequested;
    public static boolean restoreNumber;
}
