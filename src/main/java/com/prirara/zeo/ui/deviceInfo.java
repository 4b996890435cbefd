/*
 * Shows the device's brand, OS release, model, manufacturer and CPU architecture, which comes from
 * the os.arch system property, and scrolls the view to the bottom once laid out.
 */
package com.prirara.zeo.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zayan.ui2.R;

public class deviceInfo extends AppCompatActivity {
    public ScrollView scrollView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable( getResources().getColor(R.color.logodark)));
        TextView brand = findViewById(R.id.brand);
        TextView release = findViewById(R.id.release);
        TextView DeviceModel = findViewById(R.id.model);
        TextView manufacture = findViewById(R.id.manufacture);;
        TextView arch = findViewById(R.id.architecture);

        // Scroll to the bottom once the layout is ready
        scrollView = findViewById(R.id.scroll_info);
        // Posting defers the scroll until after layout, when getBottom has a real value.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo( 0, scrollView.getBottom());
            }
        });
        // An exception here is logged, and any text views not yet filled stay empty.
        try {
            // Get Device Information
            String architecture = System.getProperty("os.arch");
            brand.setText(Build.BRAND);
            release.setText(Build.VERSION.RELEASE);
            DeviceModel.setText(Build.MODEL);
            manufacture.setText(Build.MANUFACTURER);
            arch.setText(architecture);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public final boolean onSupportNavigateUp() {

        finish();
        // Returning true marks up navigation as handled after the activity finishes.
        return true;
    }
}
