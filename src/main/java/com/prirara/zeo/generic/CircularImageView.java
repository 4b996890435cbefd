/*
 * Shows the view's drawable clipped to a circle, optionally ringed by a border disc with a drop
 * shadow. The constructor reads has-border, border color, border width and has-shadow from
 * attributes; onDraw converts the current drawable to a bitmap, scales it to a square the size of
 * the canvas's shorter side, and paints a border disc and then an image disc on top. onMeasure
 * falls back to the last drawn size when unconstrained, so the first unconstrained measure sees 0.
 */
package com.prirara.zeo.generic;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zayan.ui2.R;

import sip.SipMessageUtils;

public class CircularImageView extends ImageView {
    public final Paint imagePaint;
    public final Paint borderPaint;
    public Bitmap bitmap;
    public int imageSize;
    public int borderWidth;

    public CircularImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs, R.attr.circularImageViewStyle);
        imagePaint = new Paint();
        imagePaint.setAntiAlias(true);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        // Indices follow BORDER_ATTRS: 0 is has-border, 1 is border color, 2 is border width, 3 is
        // has-shadow.
        final TypedArray a = context.obtainStyledAttributes(attrs, SipMessageUtils.BORDER_ATTRS, R.attr.circularImageViewStyle, 0);
        // Defaults to true, so a border is set up unless the XML turns it off.
        final boolean hasBorder = a.getBoolean(0, true);

        if (hasBorder) {
            final float borderWidthSizeDP = 4f;
            final float borderWidthSizePX = borderWidthSizeDP * getContext().getResources().getDisplayMetrics().density;
            // Default is 4dp rounded to whole pixels, e.g. 8px at density 2, used only when the
            // XML gives no width.
            setBorderWidth(a.getDimensionPixelOffset(2, (int) (borderWidthSizePX + 0.5f)));
            setBorderColor(a.getColor(1, Color.WHITE));
        }

        final boolean hasShadow = a.getBoolean(3, false);
        if (hasShadow) {
            final int shadowColor = Color.BLACK;
            final float shadowRadius = 4f;
            final float shadowDx = 0;
            final float shadowDy = 2f;
            // A shadow layer on shapes needs software rendering under hardware acceleration, so
            // the view switches to a software layer before it is set.
            setLayerType(LAYER_TYPE_SOFTWARE, borderPaint);
            borderPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        }
    }

    @Override
    public void onDraw(final Canvas canvas) {
        // Reloads from the current drawable on every draw, so a new image shows without extra
        // hooks; with no drawable nothing at all is drawn.
        loadBitmap();
        if (bitmap != null) {
            imageSize = canvas.getWidth();
            if (canvas.getHeight() < imageSize) {
                imageSize = canvas.getHeight();
            }
            // A new scaled bitmap and shader are built on every draw; scaling to a square
            // stretches a non-square image.
            final BitmapShader shader = new BitmapShader(Bitmap.createScaledBitmap(bitmap, imageSize, imageSize, false), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            imagePaint.setShader(shader);

            // Example: a 100x80 canvas with borderWidth 8 gives imageSize 80 and circleCenter
            // (80-16)/2 = 32, so both discs center at (40,40), the border disc has radius 32+8-4 =
            // 36 and the image disc 32-4 = 28.
            int circleCenter = (imageSize - (borderWidth * 2)) / 2;
            canvas.drawCircle(circleCenter + borderWidth,
                    circleCenter + borderWidth,
                    ((imageSize - (borderWidth * 2)) / 2) + borderWidth - 4.0f,
                    borderPaint);

            // Drawn second so the image covers the border disc's middle, leaving an 8px ring in
            // the example above.
            canvas.drawCircle(circleCenter + borderWidth,
                    circleCenter + borderWidth,
                    ((imageSize - (borderWidth * 2)) / 2) - 4.0f,
                    imagePaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int imageSideLength = View.MeasureSpec.getSize(widthMeasureSpec);
        // without a size constraint, fall back to the last drawn image size
        if (widthMode != View.MeasureSpec.EXACTLY && widthMode != View.MeasureSpec.AT_MOST) {
            imageSideLength = imageSize;
        }
        // Height follows the same fallback as width; before the first onDraw imageSize is 0, so an
        // unconstrained measure yields 0 wide and 2 high.
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int imageHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode != View.MeasureSpec.EXACTLY && heightMode != View.MeasureSpec.AT_MOST) {
            imageHeight = imageSize;
        }
        // Height always gets 2 extra pixels beyond the chosen size.
        setMeasuredDimension(imageSideLength, imageHeight + 2);
    }

    private void loadBitmap() {
        bitmap = getBitmapFromDrawable(getDrawable());
    }

    public void setBorderColor(final int borderColor) {
        if (borderPaint != null) {
            borderPaint.setColor(borderColor);
        }
        this.invalidate();
    }

    public void setBorderWidth(final int borderWidth) {
        this.borderWidth = borderWidth;
        this.requestLayout();
        this.invalidate();
    }

    private Bitmap getBitmapFromDrawable(final Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable's own bitmap is returned directly, not copied.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Other drawables are rendered once into an ARGB_8888 bitmap at their intrinsic size;
        // createBitmap throws for a zero or negative size, which drawables without an intrinsic
        // size report.
        final Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
