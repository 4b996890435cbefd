package button.background;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

import androidx.core.view.ViewCompat;

import com.google.android.material.button.MaterialButton;
import com.zayan.ui2.R;

import ripple.RippleColors;
import shape.ShapeAppearance;
import shape.ShapeAppearanceHolder;
import shape.StyledShapeDrawable;
import sip.SipMessageUtils;
import tint.DrawableTints;

public final class ButtonBackgroundHelper {
    public final MaterialButton button;

    public ShapeAppearance shapeAppearance;
    public int insetLeft;
    public int insetRight;

    public int insetTop;
    public int insetBottom;

    public ColorStateList rippleColor;
    public ColorStateList strokeColor;
    public ColorStateList backgroundTint;

    public int elevation;
    public int cornerRadius;

    public RippleDrawable rippleDrawable;
    public int strokeWidth;

    public boolean useSurfaceColor;

    public boolean isCheckable;


    public boolean isInitialized = false;
    public boolean isDisabled = false;

    public StyledShapeDrawable maskDrawable;
    public PorterDuff.Mode tintMode;

    public ButtonBackgroundHelper(MaterialButton button, ShapeAppearance shapeAppearanceModel) {
        this.button = button;
        this.shapeAppearance = shapeAppearanceModel;
    }


    public final ShapeAppearanceHolder getRippleShapeDrawable() {
        if (rippleDrawable != null && rippleDrawable.getNumberOfLayers() > 1) {
            return rippleDrawable.getNumberOfLayers() > 2
                    ? (ShapeAppearanceHolder) rippleDrawable.getDrawable(2)
                    : (ShapeAppearanceHolder) rippleDrawable.getDrawable(1);
        }
        return null;
    }

    public final StyledShapeDrawable getShapeDrawable(boolean forRippleEffect) {
        if (rippleDrawable != null && rippleDrawable.getNumberOfLayers() > 0) {
            LayerDrawable layerDrawable = (LayerDrawable) ((InsetDrawable) rippleDrawable.getDrawable(0)).getDrawable();
            return (StyledShapeDrawable) layerDrawable.getDrawable(!forRippleEffect ? 1 : 0);
        }
        return null;
    }

    public final void setShapeAppearance(ShapeAppearance newShapeAppearance) {
        shapeAppearance = newShapeAppearance;

        if (getShapeDrawable(false) != null) {
            getShapeDrawable(false).setShapeAppearanceModel(newShapeAppearance);
        }
        if (getShapeDrawable(true) != null) {
            getShapeDrawable(true).setShapeAppearanceModel(newShapeAppearance);
        }
        if (getRippleShapeDrawable() != null) {
            getRippleShapeDrawable().setShapeAppearanceModel(newShapeAppearance);
        }
    }

    public final void updateInsets(int insetTop, int insetBottom) {
        int startPaddingStart = ViewCompat.d_2.f(button);
        int topPadding = button.getPaddingTop();
        int finalPaddingEnd = ViewCompat.d_2.e(button);
        int finalPaddingBottom = button.getPaddingBottom();

        int previousInsetTop = this.insetTop;
        int previousInsetBottom = this.insetBottom;

        this.insetBottom = insetBottom;
        this.insetTop = insetTop;
        if (!isInitialized) {
            rebuildBackground();
        }
        ViewCompat.d_2.k(
                button,
                startPaddingStart,
                topPadding + insetTop - previousInsetTop,
                finalPaddingEnd,
                finalPaddingBottom + insetBottom - previousInsetBottom);
    }

    public final void rebuildBackground() {
        // Create shape drawables with the new shape
        StyledShapeDrawable shapeDrawable = new StyledShapeDrawable(shapeAppearance);

        shapeDrawable.initWithContext(button.getContext());
        DrawableTints.Impl.setTintList(shapeDrawable, backgroundTint);

        if (tintMode != null) {
            DrawableTints.Impl.setTintMode(shapeDrawable, tintMode);
        }
        float width = strokeWidth;
        ColorStateList strokeColor = this.strokeColor;
        shapeDrawable.drawableState.strokeWidth = width;
        shapeDrawable.invalidateSelf();
        StyledShapeDrawable.DrawableState shapeDrawableState = shapeDrawable.drawableState;
        if (shapeDrawableState.strokeColor != strokeColor) {
            shapeDrawableState.strokeColor = strokeColor;
            shapeDrawable.onStateChange(shapeDrawable.getState());
        }

        // Transparent layer whose stroke takes the surface color
        StyledShapeDrawable strokeShapeDrawable = new StyledShapeDrawable(shapeAppearance);
        strokeShapeDrawable.setTint(Color.TRANSPARENT);
        float width1 = strokeWidth;
        int color = useSurfaceColor ? SipMessageUtils.getViewStyleId(button, R.attr.colorSurface) : Color.TRANSPARENT;
        strokeShapeDrawable.drawableState.strokeWidth = width1;
        strokeShapeDrawable.invalidateSelf();
        ColorStateList strokeColor1 = ColorStateList.valueOf(color);
        StyledShapeDrawable.DrawableState strokeShapeDrawableState = strokeShapeDrawable.drawableState;
        if (strokeShapeDrawableState.strokeColor != strokeColor1) {
            strokeShapeDrawableState.strokeColor = strokeColor1;
            strokeShapeDrawable.onStateChange(strokeShapeDrawable.getState());
        }

        // Create the ripple mask
        maskDrawable = new StyledShapeDrawable(shapeAppearance);

        DrawableTints.Impl.setTint(maskDrawable, Color.WHITE);

        ColorStateList rippleColorStateList = RippleColors.forRipple(rippleColor);
        // Layer the surface stroke under the shape
        final Drawable[] layers = {strokeShapeDrawable, shapeDrawable};
        LayerDrawable rippleBackground = new LayerDrawable(layers);

        // Apply the insets
        InsetDrawable insetDrawable = new InsetDrawable(rippleBackground, insetLeft, insetTop, insetRight, insetBottom);

        rippleDrawable = new RippleDrawable(rippleColorStateList, insetDrawable, maskDrawable);

        button.setInternalBackground(rippleDrawable);


        StyledShapeDrawable drawable = getShapeDrawable(false);
        if (drawable != null) {
            drawable.setElevation(elevation);
        }
    }

    public final void updateBackgroundColors() {
        StyledShapeDrawable buttonShape = getShapeDrawable(false);
        StyledShapeDrawable buttonInnerShape = getShapeDrawable(true);
        if (buttonShape != null) {
            float width = strokeWidth;
            ColorStateList strokeColor = this.strokeColor;
            buttonShape.drawableState.strokeWidth = width;
            buttonShape.invalidateSelf();
            StyledShapeDrawable.DrawableState shapeDrawableState = buttonShape.drawableState;
            if (shapeDrawableState.strokeColor != strokeColor) {
                shapeDrawableState.strokeColor = strokeColor;
                buttonShape.onStateChange(buttonShape.getState());
            }

            if (buttonInnerShape != null) {
                float width1 = strokeWidth;
                int color = useSurfaceColor ? SipMessageUtils.getViewStyleId(button, R.attr.colorSurface) : Color.TRANSPARENT;
                buttonInnerShape.drawableState.strokeWidth = width1;
                buttonInnerShape.invalidateSelf();
                ColorStateList strokeColor1 = ColorStateList.valueOf(color);
                StyledShapeDrawable.DrawableState shapeDrawableState1 = buttonInnerShape.drawableState;
                if (shapeDrawableState1.strokeColor != strokeColor1) {
                    shapeDrawableState1.strokeColor = strokeColor1;
                    buttonInnerShape.onStateChange(buttonInnerShape.getState());
                }
            }
        }
    }




}
