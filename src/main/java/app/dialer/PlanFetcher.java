/*
 * Fetches a Base64-encoded JSON array over HTTPS on a background thread. Its elements are stored
 * as one comma-separated string under PREF_SM_FETCH_OUT_FROM_TING in user_acc_pref. The
 * preferences editor is taken from the context at construction, so run() needs nothing else. A
 * non-200 reply, or any exception such as bad Base64 or a body that is not a JSON array, leaves
 * the stored value unchanged.
 */
package app.dialer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PlanFetcher implements Runnable {
    private final SharedPreferences.Editor editor;

    public PlanFetcher(Context context) {
        this.editor = context.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE).edit();
    }

    @Override
    public void run() {
        SharedPreferences.Editor editor = this.editor;

        try {
            String url = "https://plans.example/getplan.html";
            URL _url = new URL(url);
            HttpURLConnection _urlconn  = (HttpURLConnection) _url.openConnection();
            _urlconn.setRequestMethod("GET");
            _urlconn.setConnectTimeout(5000);
            _urlconn.setReadTimeout(5000);

            int responseCode = _urlconn.getResponseCode();

            if (responseCode == 200) {
                InputStream inputStream = _urlconn.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder sb = new StringBuilder();
                String line;
                // Lines are joined without separators, so a wrapped Base64 body decodes as one
                // block.
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                String Decstring = sb.toString().trim();
                byte[] tempArray = Base64.decode(Decstring, Base64.NO_WRAP);
                String aBase64Json = new String(tempArray, "UTF-8");
                JSONArray jsonArray = new JSONArray(aBase64Json);
                ArrayList<String> planlist = new ArrayList<>();
                // An element that cannot be read as a string is printed and skipped, and the
                // remaining elements are still kept.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        planlist.add(jsonArray.getString(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                planlist.toString();
                // ArrayList.toString gives "[a, b]", and stripping the brackets stores "a, b" with
                // comma-space separators. An empty array stores an empty string, and brackets
                // inside elements are removed as well.
                editor.putString("PREF_SM_FETCH_OUT_FROM_TING", planlist.toString().replace("[", "").replace("]", ""));
                editor.commit();
                editor.apply();
                bufferedReader.close();
                _urlconn.disconnect();
            }
        } catch (Exception e) {
        }
    }
}
