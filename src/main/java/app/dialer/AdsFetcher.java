/*
 * Downloads a Base64-encoded document over HTTPS on a background thread and decodes it as UTF-8.
 * When the result parses as JSON, it is stored under PREF_NOTIFICATION_JSON in the user_acc_pref
 * shared preferences. The editor is created once in the constructor, so run() never touches the
 * activity while it runs off the UI thread. Any failure, from a connection timeout to bad Base64,
 * is swallowed and leaves the stored value unchanged.
 */
package app.dialer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.prirara.zeo.ui.LoginActivity;

import common.AppSettings;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdsFetcher implements Runnable {
    private final SharedPreferences.Editor editor;
    
    public AdsFetcher(LoginActivity context) {
        this.editor = context.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE).edit();
    }
    
    @Override
    public void run() {
        SharedPreferences.Editor editor = this.editor;

        try {
            String url = AppSettings.baseUrl;
            URL _url = new URL("https://adserver.example/ads.html");
            HttpURLConnection _urlconn  = (HttpURLConnection) _url.openConnection();
            _urlconn.setRequestMethod("GET");
            // Both timeouts are 5000 ms, so a silent server makes run() give up after about five
            // seconds to connect plus five to read.
            _urlconn.setConnectTimeout(5000);
            _urlconn.setReadTimeout(5000);

            int responseCode = _urlconn.getResponseCode();

            // Any status other than 200 writes nothing to preferences.
            if (responseCode == 200) {
                InputStream inputStream = _urlconn.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops line terminators, so a Base64 body split across several lines is
                // joined into one continuous string before decoding.
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                String Decstring = (AppSettings.baseUrl);
                String encoded = sb.toString();
                byte [] tempArray = Base64.decode(encoded.trim(),Base64.NO_WRAP);
                String json = new String(tempArray, "UTF-8");
                // Only text that DialerHelper.isValidJson accepts is stored, and the trimmed form
                // is both the one checked and the one saved.
                if (DialerHelper.isValidJson(json.trim())){
                    editor.putString("PREF_NOTIFICATION_JSON", json.trim());
                    editor.commit();
                    editor.apply();
                }
                bufferedReader.close();
                _urlconn.disconnect();
            }
        } catch (Exception e) {
            String message = e.getMessage();
        }
    }


}
