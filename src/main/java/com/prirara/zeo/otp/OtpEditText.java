/*
 * Draws a fixed row of digit slots for an edit field: each slot gets an underline and, if a
 * character has been typed for it, that character centred above the line. Slot width comes from
 * the padded view width, the slot count and the spacing, and a negative spacing makes each gap as
 * wide as a slot. The constructor scales the dp sizes by screen density and builds the underline
 * paint from the text paint. It installs its own click listener and keeps any caller's listener in
 * clickListener instead.
 */
package com.prirara.zeo.otp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.zayan.ui2.R;

import app.otp.OtpEditTextClickListener;

public class OtpEditText extends AppCompatEditText {

    /**
     * spacing, textBottomMargin and lineWidth start as dp values and become pixels in the
     * constructor; digitCount is a count and is never scaled.
     */
    public float spacing = 24; // 24dp by default
    public float digitCount = 4;
    public float textBottomMargin = 8;
    public float lineWidth = 2;
    public Paint linePaint;
    public View.OnClickListener clickListener;

    @Override
    public final void onDraw(Canvas canvas) {

        final int availableWidth =
                getWidth() - getPaddingRight() - getPaddingLeft();

        float digitWidth;
        if (spacing < 0) {
            // Negative spacing gives digitCount slots plus digitCount-1 gaps, all the same width:
            // 4 slots in 350px gives 350 / 7 = 50px, and startX then moves 100px per slot.
            digitWidth = availableWidth / (digitCount * 2 - 1);
        } else {
            // Example: 300px available, spacing 24dp at density 2 = 48px, 4 digits gives (300 - 3
            // * 48) / 4 = 39px per slot.
            digitWidth = (availableWidth - (spacing * (digitCount - 1))) / digitCount;
        }

        int startX = getPaddingLeft();
        final int bottom = getHeight() - getPaddingBottom();

        final CharSequence text = getText();
        final int textLength = text.length();

        // The width of each typed character, used to centre its glyph in the middle of its slot.
        final float[] textWidth = new float[textLength];
        getPaint().getTextWidths(getText(), 0, textLength, textWidth);

        for (int i = 0; i < digitCount; i++) {

            // Draw the line under the digit
            canvas.drawLine(startX, bottom, startX + digitWidth, bottom, linePaint);

            // Draw digit
            if (getText().length() > i) {
                canvas.drawText(text, i, i + 1,
                        startX + digitWidth / 2 - textWidth[i] / 2,
                        bottom - textBottomMargin, getPaint());
            }

            if (spacing < 0) {
                startX += digitWidth * 2;
            } else {
                startX += digitWidth + spacing;
            }
        }
    }

    public OtpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        float density = context.getResources().getDisplayMetrics().density;

        lineWidth *= density;
        // Copied from the text paint so that changing the stroke width and colour leaves text
        // drawing unchanged.
        linePaint = new Paint(getPaint());
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(getResources().getColor(R.color.colorPrimaryDark));

        // Removes the standard edit-text background so that only the drawn underlines mark the
        // field.
        setBackgroundResource(0);
        spacing *= density;
        textBottomMargin *= density;
        digitCount = 4;
        // Installed through super because the override below only stores listeners in
        // clickListener, so later calls to setOnClickListener never replace this one.
        super.setOnClickListener(new OtpEditTextClickListener(this));
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    /**
     * Custom selection action modes are not supported.
     */
    @Override
    public void setCustomSelectionActionModeCallback(ActionMode.Callback actionModeCallback) {
        throw new RuntimeException("setCustomSelectionActionModeCallback() not supported.");
    }
}
