package network;

import android.content.Context;
import android.os.AsyncTask;

/** Asynchronous JSON posts of one kind ("cdr") to the operator's web API (path "/" + kind). */
public final class ApiClient {
    public static final class PostTask extends AsyncTask<String, Void, String> {
        public PostTask(Context context) {
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                return new app.dialer.ApiClient().post("/" + args[0], args[1]);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
