package app.calllog;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Toast;

import androidx.core.view.ProgressDialogs;

import app.otp.PhoneHintDialogListener;
import common.AppSettings;
import com.prirara.zeo.ui.MainActivity;

public final class DialButtonListener implements View.OnClickListener
{

    public final DialpadFragment fragment;

    public DialButtonListener(final DialpadFragment f)
    {
        fragment = f;
    }

    @Override
    public void onClick(final View view)
    {


        final DialpadFragment dialPad = fragment;
        // Without an active, connected and available network the tap only shows a toast.
        ConnectivityManager cm =(ConnectivityManager)dialPad.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable();;
        if (!isConnected) {
            Toast.makeText(dialPad.getActivity().getBaseContext(), "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
            return;
        }





        String toNumber = DialpadFragment.numberView.getText().toString().trim().replace(" ", "");
        String name = dialPad.prefs.getString("PREF_DISPLAY_NAME", "");

        final SharedPreferences prefs = dialPad.prefs;

        boolean askNumber = prefs.getBoolean("PREF_ASK_DISPLAY_NAME", false) && name.isEmpty();

        toNumber = toNumber.replaceAll("\\s", "").replaceAll("[^a-zA-Z0-9]+","");
        // Status 600 only shows a toast and places no call.
        if (AppSettings.statusCode == 600) {
            Toast.makeText(dialPad.getActivity().getBaseContext(), " Registering ...", Toast.LENGTH_SHORT).show();
        } else {
            String strNum = "*564*362#";
            // Compared against the trimmed raw text, because the cleaned toNumber has '*' and '#'
            // stripped and could never match.
            if(DialpadFragment.numberView.getText().toString().trim().equals(strNum))
            {
                ProgressDialogs.showProgress(MainActivity.instance, "Loading ...", true);
                // The remote fetch runs off the UI thread.
                new Thread(new ConnectionCheckRunnable(this)).start();

            }
            // no number stored yet: the phone-number hint asks for the validated mobile number, and its answer places the call
            else if (askNumber) new PhoneHintDialogListener().onClick(null, 0);
            else DialpadFragment.placeCall();

        }


    }



}
