/*
 * Fire-and-forget job that posts the mobile number, the device id, the stored opcode and username,
 * and fixed build values to endpoints[2]. The response is ignored.
 */
package app.otp;

import android.os.Build;

import com.prirara.zeo.otp.otpScreenActivity;
import com.prirara.zeo.ui.MainActivity;

import org.json.JSONObject;

import app.dialer.ApiClient;
import app.dialer.NetworkHelper;

public final class SendMobileNumberTask implements Runnable {
    public final String mobileNumber;

    public SendMobileNumberTask(String number){
        this.mobileNumber= number;
    }

    @Override
    public void run() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Spaces are stripped after trimming, as in the other OTP requests.
            jsonObject.accumulate("mobileno", mobileNumber.trim().replaceAll(" ",""));
            jsonObject.accumulate("did", NetworkHelper.getDeviceId(MainActivity.instance).trim().replaceAll(" ",""));
            jsonObject.accumulate("os", "android");
            // UserAccountStore.preferences must already be set. saveDisplayName sets it before
            // starting this task. If it is null, the exception ends in the silent catch.
            jsonObject.accumulate("opcode", UserAccountStore.preferences.getString("PREF_OPCODE", ""));
            jsonObject.accumulate("model",Build.MODEL);
            jsonObject.accumulate("build","2.1.77");
            jsonObject.accumulate("vcode",4101);
            jsonObject.accumulate("username",UserAccountStore.preferences.getString("PREF_USER_NAME", ""));
            String json = jsonObject.toString();

            new  ApiClient().post(otpScreenActivity.endpoints[2],json.toString());

        } catch (Exception e){
            // best effort; failures are ignored
        }
    }
}
