/*
 * Static holder for the account SharedPreferences. It saves a trimmed display name, then reports
 * the untrimmed value to the server on a new thread.
 */
package app.otp;

import android.content.Context;
import android.content.SharedPreferences;

public final class UserAccountStore {

    public static SharedPreferences preferences;

    public static void saveDisplayName(Context context, String displayName) {
        // The shared field is filled once, from the first caller's context. SendMobileNumberTask
        // reads it, so it must be set before the thread starts.
        if (UserAccountStore.preferences == null) {
            UserAccountStore.preferences = context.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("user_acc_pref", Context.MODE_PRIVATE).edit();
        editor.putString("PREF_DISPLAY_NAME", displayName.trim());
        editor.commit();
        editor.apply();

        new Thread(new SendMobileNumberTask(displayName)).start();

    }


}
