package app.calllog;

import android.content.Intent;

import androidx.core.view.ProgressDialogs;

import app.dialer.NetworkHelper;
import com.prirara.zeo.ui.MainActivity;

    /**
     * Runs on a background thread started by DialButtonListener.
     */
    public final class ConnectionCheckRunnable implements Runnable
{
    private final DialButtonListener listener;
    public ConnectionCheckRunnable(DialButtonListener dbl) {
        this.listener=dbl;
    }

    @Override
    public void run() {
        try {
            String api = NetworkHelper.fetchRemoteConfig(MainActivity.instance.getApplicationContext());

            // The fetch result "exception" marks a failure: MainActivity is not opened, but the
            // number is still cleared.
            if(!api.equals("exception") ) {
                Intent intent = new Intent(listener.fragment.getActivity(), MainActivity.class);
                listener.fragment.getActivity().startActivity(intent);
                // Toggles on each successful fetch rather than being set to true.
                listener.fragment.mainLaunched = !listener.fragment.mainLaunched;

            }

            // The view change is posted to the UI thread because this runs on a worker thread.
            MainActivity.instance.runOnUiThread(new ClearNumberRunnable() );

        }catch (Exception e)
        {
            ProgressDialogs.dismiss();
            e.printStackTrace();
        }
        // Also runs after the catch, so it executes on both success and failure.
        ProgressDialogs.dismiss();
    }
}
