// Stand-in for ru.nikartm.support.ImageBadgeView (the library is not served by a registry): an
// ImageView that draws a count in a filled circle at its top right corner while the count is above 0.
package ru.nikartm.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageBadgeView extends ImageView {
    private int badgeValue;
    private int maxBadgeValue = 99;
    private boolean showCounter = true;
    private float padding;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImageBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public int getBadgeValue() {
        return badgeValue;
    }

    public void setBadgeValue(int value) {
        badgeValue = value;
        invalidate();
    }

    public void setMaxBadgeValue(int max) {
        maxBadgeValue = max;
        invalidate();
    }

    public void setShowCounter(boolean show) {
        showCounter = show;
        invalidate();
    }

    public void setBadgeColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setBadgeTextSize(float px) {
        textPaint.setTextSize(px);
        invalidate();
    }

    public void setBadgePadding(float px) {
        padding = px;
        invalidate();
    }

    public void setBadgeTextStyle(int style) {
        textPaint.setTypeface(Typeface.defaultFromStyle(style));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (badgeValue <= 0) {
            return;
        }
        String text = badgeValue > maxBadgeValue ? maxBadgeValue + "+" : String.valueOf(badgeValue);
        float radius = showCounter ? Math.max(textPaint.measureText(text), textPaint.getTextSize()) / 2 + padding : padding + 4;
        float cx = getWidth() - radius;
        canvas.drawCircle(cx, radius, radius, circlePaint);
        if (showCounter) {
            canvas.drawText(text, cx, radius - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
