/*
 * Background job that asks the server to send a fresh code for a mobile number and acts on the
 * answer. It builds a JSON request from the number, the device id, the stored opcode and username,
 * and fixed build values. It posts this to endpoints[0] with ApiClient, dismisses the progress
 * dialog, and branches on the returned status string. Each view change and toast is posted with
 * runOnUiThread, which puts it on the UI thread.
 */
package app.otp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import androidx.core.view.ProgressDialogs;

import com.prirara.zeo.otp.otpScreenActivity;

import org.json.JSONObject;

import app.dialer.ApiClient;
import app.dialer.NetworkHelper;

public final class ResendOtpTask implements Runnable {
    public final otpScreenActivity otpScreenMain;
    public final String mobileNumber;

    public ResendOtpTask(otpScreenActivity otpScreenMain, String mobileNumber) {
        this.otpScreenMain = otpScreenMain;
        this.mobileNumber = mobileNumber;
       }



    @Override
    public void run() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The number is trimmed, then every space is dropped: " 98 76 " becomes "9876". Tabs
            // and other whitespace inside the number are kept.
            jsonObject.accumulate("mobileno", mobileNumber.trim().replaceAll(" ", ""));
            jsonObject.accumulate("did", NetworkHelper.getDeviceId(otpScreenMain.getApplicationContext()).trim().replaceAll(" ", ""));
            jsonObject.accumulate("os", "android");
            // A missing preference gives an empty string rather than an exception.
            jsonObject.accumulate("opcode", otpScreenMain.prefs.getString("PREF_OPCODE", ""));
            jsonObject.accumulate("model", Build.MODEL);
            jsonObject.accumulate("username", otpScreenMain.prefs.getString("PREF_USER_NAME", ""));
            jsonObject.accumulate("build", "2.1.77");
            jsonObject.accumulate("vcode", 4101);
            String json = jsonObject.toString();

            String response = new ApiClient().post(otpScreenActivity.endpoints[0], json.toString());
            // The dialog is dismissed as soon as the post returns and before parsing, so it closes
            // whatever the status.
            ProgressDialogs.dismiss();

            JSONObject responseObj = new JSONObject(response);
            String status = responseObj.getString("status");
            // reason is read for every status. A response without it throws before any branch and
            // ends in the catch, which only dismisses the dialog and shows no message.
            final String reason = responseObj.getString("reason");

            // Status is compared as a string. "200" switches from the phone layout to the code
            // layout and shows the full number, including the country code.
            if (status.equals("200")) {

                otpScreenMain.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        otpScreenMain.smsText.setText((Html.fromHtml("Check your sms inbox , We have sent  \nyou the code to <b>+" +  otpScreenMain.countryCodePicker.getFullNumber() + "</b>")));
                        otpScreenMain.otpLayout.setVisibility(View.VISIBLE);
                        otpScreenMain.phoneLayout.setVisibility(View.GONE);
                    }
                });

            } else if (status.equals("201")) {
                otpScreenMain.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // Status "201" stores the untrimmed mobileNumber as the display name
                            // and closes the activity.
                            SharedPreferences.Editor editor = otpScreenMain.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE).edit();
                            editor.putString("PREF_DISPLAY_NAME", mobileNumber);
                            editor.commit();
                            editor.apply();
                            otpScreenMain.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


            } else if (status.equals("500")) {
                otpScreenMain.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(otpScreenMain, reason.trim(), Toast.LENGTH_LONG).show();
                    }
                });
            } else if (status.equals("501")) {
                otpScreenMain.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(otpScreenMain, reason.trim(), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                // Any other status shows the server's reason, inside a try so a failing toast is
                // only logged.
                otpScreenMain.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(otpScreenMain, reason.trim(), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        } catch (Exception e) {
            ProgressDialogs.dismiss();
        }
    }

    }
