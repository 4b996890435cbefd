/*
 * Click handler that moves the cursor of an OtpEditText after its last character. It then passes
 * the click on to that field's clickListener, if one is set.
 */
package app.otp;

import android.view.View;

import com.prirara.zeo.otp.OtpEditText;

public final class OtpEditTextClickListener implements View.OnClickListener {
        public final OtpEditText otpEditText;
        public OtpEditTextClickListener(OtpEditText otpEditText) {
            this.otpEditText = otpEditText;
        }
        @Override
        public void onClick(View v) {
            otpEditText.setSelection(otpEditText.getText().length());
            if(otpEditText.clickListener!=null){
                otpEditText.clickListener.onClick(v);
            }
        }
    }
