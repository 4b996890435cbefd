package com.prirara.zeo.generic;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.zayan.ui2.R;

import sip.SipMessageUtils;

/**
 * Draws a filled circle with an inset circle on top of it, then lets ImageView draw its image over
 * both.
 */
public class CircleButton extends ImageView {
    public int centerY;
    public int centerX;
    public int radius;
    public Paint strokePaint;
    public Paint fillPaint;
    public int borderWidth;

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Defaults are green and 4dp. Attributes read below override them.
        int defColor = Color.GREEN;
        int defWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4,
                getResources().getDisplayMetrics());

        if (attrs != null) {
            // Indices 0 and 1 follow the order of circleButtonAttrs: 0 is the color and 1 is the
            // border width. Reordering that array changes which value is read.
            TypedArray a = context.obtainStyledAttributes(attrs, SipMessageUtils.CIRCLE_BUTTON_ATTRS);
            defColor = a.getColor(0, defColor);
            defWidth = (int) a.getDimension(1, defWidth);
            a.recycle();
        }

        setFocusable(true);
        setClickable(true);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setStrokeWidth(getResources().getDimension(R.dimen.stroke_width));

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);


        // Both paints must exist before setColor runs, because it dereferences them.
        borderWidth = defWidth;

        setColor(defColor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // full circle
        canvas.drawCircle(centerX, centerY, radius, fillPaint);

        // inner circle, inset by the border width
        canvas.drawCircle(centerX, centerY, radius - borderWidth, strokePaint);

        // Called last so the image is drawn on top of both circles.
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final int frameWidth = w;
        final int frameHeight = h;
        centerX = frameWidth / 2;
        centerY = frameHeight / 2;
        // Uses the shorter side so the circle fits. For example, 100x60 gives center (50,30) and
        // radius 30.
        radius = Math.min(frameWidth, frameHeight) / 2;
        int halfBorder = borderWidth / 2;
    }

    /**
     * Only strokePaint takes the given color. fillPaint always gets callstroke_color.
     */
    public void setColor(int color) {
        strokePaint.setColor(color);

        int fillColor = getResources().getColor(R.color.callstroke_color);
        fillPaint.setColor(fillColor);

        invalidate();
    }
}
