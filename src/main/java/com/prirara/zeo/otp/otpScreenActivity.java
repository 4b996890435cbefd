package com.prirara.zeo.otp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.f0_2;

import com.hbb20.CountryCodePicker;
import com.zayan.ui2.R;

import app.otp.ResendOtpTask;
import app.otp.VerifyOtpTask;

/**
 * Holds both the phone-number and OTP fields; submit and resend take the number from
 * countryCodePicker, not from phoneNumberField.
 */
public class otpScreenActivity extends AppCompatActivity {

    public SharedPreferences prefs = null;

    public CountryCodePicker countryCodePicker;

    public LinearLayout phoneLayout;
    public LinearLayout otpLayout;

    public static final String[] endpoints = { "/otprequest/mobileno", "/otpverify/mobileno", "/register/user" };

    public EditText phoneNumberField;
    public EditText otpField;

    public TextView smsText;
    public TextView spamText;



    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_verify);

        countryCodePicker =
                (CountryCodePicker) findViewById(R.id.countryCodePicker);

        phoneLayout = (LinearLayout)findViewById(R.id.phonelinear);
        otpLayout   = (LinearLayout)findViewById(R.id.otplinear);
        otpField = (EditText)findViewById(R.id.et_otp);
        phoneNumberField = (EditText)findViewById(R.id.phNumber);
        spamText = (TextView)findViewById(R.id.spamtxt);
        smsText = (TextView)findViewById(R.id.smstxt);

        // Same preference file the push service reads for PREF_OPCODE and PREF_USER_NAME.
        prefs = getSharedPreferences("user_acc_pref", MODE_PRIVATE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gnt_white)));
        getSupportActionBar().show();

        phoneNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the error set by next() as soon as anything is typed.
                if(phoneNumberField.getText().length() > 0){
                    phoneNumberField.setError(null);
                }
                // The notice appears from 9 characters up, spaces included.
                if(phoneNumberField.getText().length() > 8){
                    spamText.setText("we will not share your information or send spam");
                }else {
                    spamText.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    public void next(View view) {


        // Only used for the empty test, so a field of nothing but spaces counts as empty.
        String phNumber = phoneNumberField.getText().toString().trim().replace(" ","");

        // Binds the field to the picker before either check, so it happens even when the input is
        // rejected.
        countryCodePicker.registerCarrierNumberEditText(phoneNumberField);
        if (phNumber.isEmpty()) {
            phoneNumberField.setError("This field can not be empty");
        } else if (!countryCodePicker.isValidFullNumber()) {
            phoneNumberField.setError("Enter Valid Mobile Number");

        } else {
            try {

                // If no app handles the view intent, the exception is caught and nothing else
                // happens.
                Intent sendIntent = new Intent("android.intent.action.VIEW");
                String url = "https://api.whatsapp.com/send?phone=15550100123&text=Its Working";
                sendIntent.setData(Uri.parse(url));
                startActivity(sendIntent);
            } catch (Exception e){
                e.toString();
                e.getMessage();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Closes the screen rather than navigating to a parent activity.
        finish();
        return true;
    }

    public void submit(View view) {

        int length = otpField.getText().length();

        // Exactly 4 characters; shorter or longer input gets the toast and no request.
        if (length == 4 ) { // 4 = otp length

            String phNumber = countryCodePicker.getFullNumber();
            String code = otpField.getText().toString();
            f0_2.u0(this, "verifying..", false);
            // Verification runs on a new thread, off the UI thread, and VerifyOtpTask holds a
            // reference to this activity.
            new Thread(new VerifyOtpTask(this, phNumber, code)).start();


        } else {

            Toast.makeText(getApplicationContext(), "Enter Valid Otp !", Toast.LENGTH_LONG).show();
        }

    }

    public void resend(View view) {

        String phNumber = countryCodePicker.getFullNumber();
        f0_2.u0(this, "ResendCode..", false);
        // Like submit, f0_2.u0 is called first and the task then runs on its own thread.
        new Thread(new ResendOtpTask(this, phNumber)).start();
    }


}
