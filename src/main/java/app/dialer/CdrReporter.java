/*
 * Builds a call detail record as a JSON object and posts it under the "cdr" key through
 * ApiClient.PostTask. Its fields come from the call's arguments, stored account preferences,
 * device and network probes, and AppState.locationInfo. sendCdr is the entry point, and
 * nowUtcMillis and parseTimeToSeconds supply the timestamp and duration fields. A JSONException
 * while collecting fields stops further fields from being added, but the partly filled record is
 * still posted.
 */
package app.dialer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import com.prirara.zeo.utils.zeoinstance;

import java.util.Calendar;
import java.util.TimeZone;

import network.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class CdrReporter {

    public final Context context;

    public CdrReporter(AppCompatActivity context) {
        this.context = context;
    }

    /**
     * Returns epoch milliseconds, which do not depend on the calendar's time zone; 0 comes back
     * only if the calendar cannot be created.
     */
    public static long nowUtcMillis() {
        try {
            final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            return calendar.getTimeInMillis();
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Accepts "h:m:s" or "m:s", so "1:02:03" gives 3600+120+3 = 3723 and "02:30" gives 150. A
     * single field, a null string or non-numeric parts all end in the catch and yield 0.
     */
    public static int parseTimeToSeconds(String timeStr) {
        try {
            String[] parts = timeStr.split(":");
            if (parts.length > 2) {
                int h = Integer.parseInt(parts[0]);
                int m = Integer.parseInt(parts[1]);
                int s = Integer.parseInt(parts[2]);
                return h * 3600 + m * 60 + s;
            } else {
                int m = Integer.parseInt(parts[0]);
                int s = Integer.parseInt(parts[1]);
                return m * 60 + s;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public void sendCdr(String destPhNum, String phNum_op, String srcSender, String selectedCode, String callStatus, String fallbackSrc, String temSec) {
        JSONObject params2 = new JSONObject();
        JSONObject cdr =  new JSONObject();
        // Sent as the "bd" field in text form, "4101".
        int br = 4101;
        final Context context = CdrReporter.this.context;
        try {
            String opCode = null;
            final SharedPreferences prefs = context.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE);
            opCode = prefs.getString("PREF_OPCODE", "");
            String usrType = prefs.getString("PREF_ACCOUNT_MODE", "");
            // fallbackSrc becomes the source tag unless the stored account mode is "sip", which
            // forces "sip".
            String src = fallbackSrc;
            if(usrType.equals("sip"))
                src = "sip";
            final String nc = DialerHelper.getCarrierCode(context);
            final String nt = DialerHelper.getNetworkType(context);
            cdr.put("op", opCode);
            cdr.put("st", callStatus);

            cdr.put("un", prefs.getString("PREF_USER_NAME", ""));
            cdr.put("pa", prefs.getString("PREF_USER_PASSWORD", ""));
            cdr.put("dn", destPhNum);
            cdr.put("ti", CdrReporter.nowUtcMillis());
            // Spaces are removed from the caller's own number before it is sent.
            cdr.put("sp", phNum_op.trim().replace(" ", ""));
            // selectedCode is read as "host:port", and obport is added only when a port part
            // exists; "host:5060" gives ob "host" and obport "5060".
            cdr.put("ob", selectedCode.split(":")[0]);
            if(selectedCode.split(":").length > 1)
                cdr.put("obport", selectedCode.split(":")[1]);
            cdr.put("im", NetworkHelper.getDeviceId(context));
            cdr.put("bd", String.valueOf(br));
            cdr.put("osv", String.valueOf(Build.VERSION.RELEASE));
            cdr.put("uid", prefs.getString("PREF_APP_ID", NetworkHelper.getDeviceId(context)));
            // srcSender is read as "ip:port,cid". The first comma part gives mip and an optional
            // mport, and the second part gives cid, which defaults to "0". For example,
            // "host:4000,7" gives mip "host", mport "4000" and cid "7".
            cdr.put("mip", srcSender.split(",")[0].split(":")[0]);
            if(srcSender.split(",")[0].split(":").length > 1)
                cdr.put("mport", srcSender.split(",")[0].split(":")[1]);
            cdr.put("nw", nt);
            cdr.put("nc", nc);
            cdr.put("vpn", NetworkHelper.hasVpnInterface());
            cdr.put("src",src);
            cdr.put("sps", parseTimeToSeconds(temSec));
            // A null or "0" networkType falls back to a live lookup through
            // NetworkHelper.fetchPublicIpInfo. locationInfo itself must be non-null here, because
            // a NullPointerException is not caught by the JSONException handler.
            if(AppState.locationInfo.networkType != null && !AppState.locationInfo.networkType.equals("0")){
                cdr.put("asn", AppState.locationInfo.networkType);
            } else {
                cdr.put("asn", NetworkHelper.fetchPublicIpInfo());
            }
            if(srcSender.split(",").length > 1)
                cdr.put("cid", srcSender.split(",")[1]);
            else
                cdr.put("cid", "0");
            // Any exception while resolving the NAT address only leaves out the nat field, and the
            // rest of the record is kept.
            try{
                if(null != AppState.locationInfo.natIp && !AppState.locationInfo.natIp.isEmpty())
                    cdr.put("nat",AppState.locationInfo.natIp.trim());
                else
                    cdr.put("nat", NetworkHelper.fetchExternalIp().trim());
            }catch(Exception ex){}
            
            try{
                cdr.put("isRoot", zeoinstance.isRooted);
                cdr.put("isEmu", zeoinstance.isEmulator);
            }catch (JSONException e1) {
                e1.printStackTrace();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Runs whether or not the field block above completed. The record is wrapped as {"cdr":
        // {...}} and passed to PostTask with "cdr" as the first argument.
        try {
            params2.put("cdr", cdr);
            ApiClient.PostTask task = new ApiClient.PostTask(context);
            task.execute("cdr", params2.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
