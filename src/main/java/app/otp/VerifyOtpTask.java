/*
 * Background job that checks a code the user entered against the server. It posts the mobile
 * number, the device id, the stored opcode and username, the code and fixed build values to
 * endpoints[1]. It then dismisses the progress dialog and branches on the response status, posting
 * view changes and toasts to the UI thread. Unlike ResendOtpTask, any exception also shows a
 * generic toast.
 */
package app.otp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.Toast;

import androidx.core.view.ProgressDialogs;

import com.prirara.zeo.otp.otpScreenActivity;

import org.json.JSONObject;

import app.dialer.ApiClient;
import app.dialer.NetworkHelper;

public final class VerifyOtpTask implements Runnable {
    public final otpScreenActivity otpScreenMain;
    public final String mobileNumber;
    public final String otp;

    public VerifyOtpTask(otpScreenActivity otpScreenMain, String mobileNumber, String otp) {
        this.otpScreenMain = otpScreenMain;
        this.mobileNumber = mobileNumber;
        this.otp = otp;
    }

    @Override
    public void run() {

        try {
            JSONObject jsonObject = new JSONObject();
            // The number is trimmed and stripped of spaces. The code in otpvalue is sent exactly
            // as given.
            jsonObject.accumulate("mobileno", mobileNumber.trim().replaceAll(" ", ""));
            jsonObject.accumulate("did", NetworkHelper.getDeviceId(otpScreenMain.getApplicationContext()).trim().replaceAll(" ", ""));
            jsonObject.accumulate("os", "android");
            jsonObject.accumulate("opcode", otpScreenMain.prefs.getString("PREF_OPCODE", ""));
            jsonObject.accumulate("model", Build.MODEL);
            jsonObject.accumulate("username", otpScreenMain.prefs.getString("PREF_USER_NAME", ""));
            jsonObject.accumulate("otpvalue", otp);
            jsonObject.accumulate("build", "2.1.77");
            jsonObject.accumulate("vcode", 4101);
            String json = jsonObject.toString();
            String response = new ApiClient().post(otpScreenActivity.endpoints[1], json.toString());

            // The dialog is closed right after the post returns and before parsing, so every
            // status reaches its branch with the dialog already gone.
            ProgressDialogs.dismiss();

            JSONObject responseObj = new JSONObject(response);

            String status = responseObj.getString("status");
            // reason is read before branching, so a response that lacks it goes to the catch even
            // when the status is "200".
            final String reason = responseObj.getString("reason");

            // "200" saves the untrimmed mobileNumber as the display name and then closes the
            // activity.
            if (status.equals("200")) {
                otpScreenMain.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences.Editor editor = otpScreenMain.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE).edit();
                        editor.putString("PREF_DISPLAY_NAME", mobileNumber);
                        editor.commit();
                        editor.apply();
                        otpScreenMain.finish();
                    }
                });
            } else if (status.equals("201")) {
                // "201" posts a runnable that does nothing, so the screen stays as it is.
                otpScreenMain.runOnUiThread(new NoOpRunnable());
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
                // Unknown statuses show the reason inside a try, so a failing toast is logged
                // rather than thrown on the UI thread.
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
            // Any failure closes the progress dialog and shows a generic "unexpected error" toast.
            ProgressDialogs.dismiss();
            otpScreenMain.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(otpScreenMain, "unexpected error", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    }
