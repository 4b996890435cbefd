package com.prirara.zeo.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zayan.ui2.R;

/** The screen the direct media call's notification opens: the call is running. */
public class CallLandingActivity_SIP extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView status = new TextView(this);
        status.setText(R.string.app_name);
        setContentView(status);
    }
}
