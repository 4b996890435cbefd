package app.otp;

import android.content.DialogInterface;

import listeners.SuccessListener;

import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest;
import com.google.android.gms.auth.api.identity.zbo;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.auth_api.zbay;
import com.prirara.zeo.generic.CustomViewPager;
import com.prirara.zeo.ui.MainActivity;

import common.DeviceUtils;

/**
 * On a dialog button click, requests a phone number hint intent for the running MainActivity.
 */
public final class PhoneHintDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        CustomViewPager viewPager = MainActivity.viewPager;
        GetPhoneNumberHintIntentRequest request = new GetPhoneNumberHintIntentRequest(0);
        // Reads the static instance, so this depends on that field being set when the dialog is
        // clicked.
        MainActivity activity = MainActivity.instance;
        Preconditions.h(activity);
        zbo options = new zbo();
        new zbay(activity, options).getPhoneNumberHintIntent(request)
                .f(new SuccessListener(11))
                .d(new DeviceUtils(10));
    }

}
