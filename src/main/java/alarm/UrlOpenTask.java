package alarm;

import java.net.HttpURLConnection;
import java.net.URL;

import app.dialer.ApiClient;

/** Fetches the URL an alarm push names. */
public final class UrlOpenTask implements Runnable {
    private final String url;

    public UrlOpenTask(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        try {
            ApiClient.read((HttpURLConnection) new URL(url).openConnection());
        } catch (Exception ignored) {
        }
    }
}
