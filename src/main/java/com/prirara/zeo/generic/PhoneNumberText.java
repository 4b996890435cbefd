package com.prirara.zeo.generic;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The dial pad's number field; the pad's keys type into it. */
public class PhoneNumberText extends AppCompatEditText {
    public PhoneNumberText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
