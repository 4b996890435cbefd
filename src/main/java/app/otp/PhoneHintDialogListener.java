/*
 * Dialog button handler that asks the phone-number picker for an intent and launches it through
 * MainActivity's phoneHintLauncher. If that request fails, it stores "0" as the display name and
 * places the call directly.
 */
package app.otp;

import android.content.DialogInterface;

import androidx.activity.result.IntentSenderRequest;

import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.common.internal.Preconditions;
import com.prirara.zeo.ui.MainActivity;

import app.calllog.DialpadFragment;

public final class PhoneHintDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        GetPhoneNumberHintIntentRequest request = GetPhoneNumberHintIntentRequest.builder().build();
        MainActivity activity = MainActivity.instance;
        // Throws if MainActivity.instance is null. Both callbacks reuse the activity captured
        // here.
        Preconditions.checkNotNull(activity);
        Identity.getSignInClient(activity).getPhoneNumberHintIntent(request)
                // the picker's answer comes back to the activity's phoneHintLauncher
                .addOnSuccessListener(intent -> activity.phoneHintLauncher.launch(new IntentSenderRequest.Builder(intent).build()))
                // without a picker the call goes on as when no number was picked
                .addOnFailureListener(e -> {
                    // saveDisplayName also starts a SendMobileNumberTask, so "0" is sent as the
                    // mobile number in the background.
                    UserAccountStore.saveDisplayName(MainActivity.appContext, "0");
                    DialpadFragment.placeCall();
                });
    }

}
