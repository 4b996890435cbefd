package app.dialer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/** Helpers the screens and the service share: patterns, network facts, dialogs and small tasks. */
public final class DialerHelper {
    /** A "host:port" answer of the DoH lookup or SMOUT. */
    public static final Pattern hostPortPattern = Pattern.compile("[A-Za-z0-9.-]+:\\d{1,5}");
    /** The target check of the MESSAGE requests: it accepts what hostPortPattern accepted. */
    public static final Pattern ipPortPattern = hostPortPattern;
    /** The preference that holds the transport per network ({"dudata","etdata","wifi"}); the text is also its default. */
    public static final String TRANSPORT_KEY = "{\"dudata\": \"udp\", \"etdata\": \"udp\", \"wifi\": \"udp\"}";
    public static SharedPreferences sharedPrefs;
    private static final Random random = new Random();

    public static boolean isJson(String text) {
        return isValidJson(text);
    }

    /** True for JSON object or array text. */
    public static boolean isValidJson(String text) {
        try {
            new JSONObject(text);
            return true;
        } catch (Exception notObject) {
            try {
                new JSONArray(text);
                return true;
            } catch (Exception notArray) {
                return false;
            }
        }
    }

    public static int randomBetween(int min, int max) {
        return randomInRange(min, max);
    }

    /** A random int from lo to hi, both included. */
    public static int randomInRange(int lo, int hi) {
        return lo + random.nextInt(hi - lo + 1);
    }

    /** A local port that is free now, for a new SIP transport. */
    public static int nextPort() {
        try (DatagramSocket socket = new DatagramSocket()) {
            return socket.getLocalPort();
        } catch (Exception e) {
            return 5060 + random.nextInt(1000);
        }
    }

    /** MCC+MNC of the current network operator. */
    public static String getCarrierCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = tm == null ? null : tm.getNetworkOperator();
        return code == null ? "" : code;
    }

    /** "wifi", "mobileData" or "noNetwork". */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnectedOrConnecting() && info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        } else if (info != null && info.isConnectedOrConnecting() && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobileData";
        }
        return "noNetwork";
    }

    /** The transport ("udp", "tcp", "tls") the operator set for a network key (dudata, etdata, wifi). */
    public static String getTransportFor(String key) {
        try {
            return new JSONObject(sharedPrefs.getString(TRANSPORT_KEY, TRANSPORT_KEY)).optString(key, "udp").trim();
        } catch (Exception e) {
            return "udp";
        }
    }

    /** Loads the stored account settings that the account configuration reads (getTransportFor). */
    public static void applyAccountSettings() {
        sharedPrefs = AppState.appContext.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE);
    }

    /** True when contacts, microphone and phone state are granted; otherwise asks for them (request 106). */
    public static boolean checkPermissions(Context context, Activity activity) {
        String[] needed = {Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};
        for (String permission : needed) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, needed, 106);
                return false;
            }
        }
        return true;
    }

    /** Refreshes the outbound list (getplan.html) off the UI thread. */
    public static void fetchTingPlans(Context context) {
        new Thread(new PlanFetcher(context)).start();
    }

    public static void showErrorDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity).setTitle("Info").setMessage(message).setCancelable(false)
                .setPositiveButton("OK", new DismissListener()).create().show();
    }

    public static void showUpdateDialog(Activity activity, String message, String marketUrl) {
        new AlertDialog.Builder(activity).setTitle("Update").setMessage(message).setCancelable(false)
                .setPositiveButton("Update", (dialog, which) -> {
                    dialog.dismiss();
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
                }).create().show();
    }

    /** Drops the spaces that stand outside JSON string literals. */
    public static String removeUnquotedSpaces(String json) {
        StringBuilder out = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '"' && (i == 0 || json.charAt(i - 1) != '\\')) {
                quoted = !quoted;
            }
            if (quoted || !Character.isWhitespace(c)) {
                out.append(c);
            }
        }
        return out.toString();
    }

    public static Bitmap createNameBitmap(Context context, String name) {
        return createLetterTile(context, name);
    }

    /** A round tile with the first letter of the name, coloured by the name. */
    public static Bitmap createLetterTile(Context context, String name) {
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float[] hsv = {Math.abs(name.hashCode() % 360), 0.5f, 0.7f};
        paint.setColor(Color.HSVToColor(hsv));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        String letter = name.trim().isEmpty() ? "#" : name.trim().substring(0, 1).toUpperCase();
        canvas.drawText(letter, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }

    /** The keep-alive datagram sent to the media peer: an RTP header with no payload. */
    public static byte[] buildPayload() {
        byte[] packet = new byte[12];
        packet[0] = (byte) 0x80;
        return packet;
    }

    /** Loads an ad for a placement; ad services are not rebuilt (README), so nothing is fetched. */
    public static final class AdLoadTask extends AsyncTask<String, Void, Void> {
        public AdLoadTask(Activity activity, String placement) {
        }

        @Override
        protected Void doInBackground(String... unused) {
            return null;
        }
    }

    /** Posts the feedback JSON to the operator's log server. */
    public static final class SendLogTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... json) {
            try {
                return new ApiClient().post("/feedback", json[0]);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /** The balance query over udp, tcp or http: sends the account query to host:port, the answer is the balance. */
    public static final class RequestTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {
            try {
                return request(args[0], args[1], args[2], Integer.parseInt(args[3])).trim();
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        protected void onPostExecute(String balance) {
            if (!balance.isEmpty()) {
                // shown like a balance the service reports (SignalTask, 3026 / 4000)
                Intent intent = new Intent("com.prirara.ua.homereceiver");
                intent.setPackage(AppState.appContext.getPackageName());
                intent.putExtra("Signal_type", 3026);
                intent.putExtra("sig_status", 4000);
                intent.putExtra("Signal_sip_bal", balance);
                AppState.appContext.sendBroadcast(intent);
            }
        }
    }

    static String request(String mode, String query, String host, int port) throws Exception {
        if (mode.equals("http")) {
            return ApiClient.read((HttpURLConnection) new URL("http://" + host + ":" + port + "/" + query).openConnection());
        }
        byte[] data = query.getBytes(StandardCharsets.UTF_8);
        if (mode.equals("tcp")) {
            try (Socket socket = new Socket(host, port)) {
                socket.setSoTimeout(5000);
                OutputStream out = socket.getOutputStream();
                out.write(data);
                out.write('\n');
                out.flush();
                return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            }
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(5000);
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
            DatagramPacket answer = new DatagramPacket(new byte[1500], 1500);
            socket.receive(answer);
            return new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8);
        }
    }
}
