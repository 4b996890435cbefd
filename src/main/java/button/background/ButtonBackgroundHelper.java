/*
 * Builds and updates a MaterialButton's background as a RippleDrawable. Its content is an
 * InsetDrawable around a two-layer LayerDrawable, with a transparent surface-stroke shape under
 * the main shape, and a white shape serves as the ripple mask. rebuildBackground creates that tree
 * from the fields, and the getters walk it by fixed layer indices. setShapeAppearance,
 * updateBackgroundColors and the elevation step therefore depend on that layout and do nothing
 * before the first rebuild. updateInsets stores new insets and shifts the button's padding by how
 * much they changed.
 */
package button.background;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.ripple.RippleUtils;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.Shapeable;
import com.zayan.ui2.R;

import sip.SipMessageUtils;

public final class ButtonBackgroundHelper {
    public final MaterialButton button;

    /**
     * Kept so that a later rebuild uses the latest shape, even when no drawables exist yet.
     */
    public ShapeAppearanceModel shapeAppearance;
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

    /**
     * When true, the under-layer stroke takes the theme's colorSurface; otherwise it is
     * transparent.
     */
    public boolean useSurfaceColor;

    public boolean isCheckable;


    public boolean isInitialized = false;
    public boolean isDisabled = false;

    public MaterialShapeDrawable maskDrawable;
    public PorterDuff.Mode tintMode;

    public ButtonBackgroundHelper(MaterialButton button, ShapeAppearanceModel shapeAppearanceModel) {
        this.button = button;
        this.shapeAppearance = shapeAppearanceModel;
    }


    /**
     * A RippleDrawable built with a mask has two layers, content and mask, so index 1, the mask,
     * is returned here. Index 2 is taken only if a third layer exists.
     */
    public final Shapeable getRippleShapeDrawable() {
        if (rippleDrawable != null && rippleDrawable.getNumberOfLayers() > 1) {
            return rippleDrawable.getNumberOfLayers() > 2
                    ? (Shapeable) rippleDrawable.getDrawable(2)
                    : (Shapeable) rippleDrawable.getDrawable(1);
        }
        return null;
    }

    public final MaterialShapeDrawable getShapeDrawable(boolean surfaceColorStroke) {
        if (rippleDrawable != null && rippleDrawable.getNumberOfLayers() > 0) {
            // Unwraps layer 0 of the ripple, the InsetDrawable, to reach the LayerDrawable. true
            // returns its layer 0, the surface stroke, and false returns its layer 1, the main
            // shape.
            LayerDrawable layerDrawable = (LayerDrawable) ((InsetDrawable) rippleDrawable.getDrawable(0)).getDrawable();
            return (MaterialShapeDrawable) layerDrawable.getDrawable(!surfaceColorStroke ? 1 : 0);
        }
        return null;
    }

    public final void setShapeAppearance(ShapeAppearanceModel newShapeAppearance) {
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
        int paddingStart = ViewCompat.getPaddingStart(button);
        int topPadding = button.getPaddingTop();
        int paddingEnd = ViewCompat.getPaddingEnd(button);
        int paddingBottom = button.getPaddingBottom();

        // The old insets are saved before being overwritten, because the padding change below uses
        // the difference.
        int previousInsetTop = this.insetTop;
        int previousInsetBottom = this.insetBottom;

        this.insetBottom = insetBottom;
        this.insetTop = insetTop;
        // Rebuilds only while isInitialized is false; otherwise only the padding changes.
        if (!isInitialized) {
            rebuildBackground();
        }
        // For example, a top padding of 20 with the top inset moving from 6 to 10 becomes 24,
        // which keeps the content's offset from the drawn shape.
        ViewCompat.setPaddingRelative(
                button,
                paddingStart,
                topPadding + insetTop - previousInsetTop,
                paddingEnd,
                paddingBottom + insetBottom - previousInsetBottom);
    }

    public final void rebuildBackground() {
        // Create shape drawables with the new shape
        MaterialShapeDrawable shapeDrawable = new MaterialShapeDrawable(shapeAppearance);

        shapeDrawable.initializeElevationOverlay(button.getContext());
        // The tint and the optional tint mode apply to the main shape only, and its stroke uses
        // strokeWidth and strokeColor.
        DrawableCompat.setTintList(shapeDrawable, backgroundTint);

        if (tintMode != null) {
            DrawableCompat.setTintMode(shapeDrawable, tintMode);
        }
        shapeDrawable.setStroke(strokeWidth, strokeColor);

        // Transparent layer whose stroke takes the surface color
        MaterialShapeDrawable strokeShapeDrawable = new MaterialShapeDrawable(shapeAppearance);
        strokeShapeDrawable.setTint(Color.TRANSPARENT);
        int color = useSurfaceColor ? SipMessageUtils.getThemeColor(button, R.attr.colorSurface) : Color.TRANSPARENT;
        strokeShapeDrawable.setStroke(strokeWidth, ColorStateList.valueOf(color));

        // Create the ripple mask
        maskDrawable = new MaterialShapeDrawable(shapeAppearance);

        // The mask only bounds the ripple to the button's shape, so its colour is fixed white.
        DrawableCompat.setTint(maskDrawable, Color.WHITE);

        ColorStateList rippleColorStateList = RippleUtils.sanitizeRippleDrawableColor(rippleColor);
        // Layer the surface stroke under the shape
        final Drawable[] layers = {strokeShapeDrawable, shapeDrawable};
        // Index order matters: getShapeDrawable relies on the surface stroke being at 0 and the
        // main shape at 1.
        LayerDrawable rippleBackground = new LayerDrawable(layers);

        // Apply the insets
        InsetDrawable insetDrawable = new InsetDrawable(rippleBackground, insetLeft, insetTop, insetRight, insetBottom);

        rippleDrawable = new RippleDrawable(rippleColorStateList, insetDrawable, maskDrawable);

        button.setBackground(rippleDrawable);


        // Elevation is set after setBackground, on the newly built main shape, which
        // initializeElevationOverlay prepared earlier.
        MaterialShapeDrawable drawable = getShapeDrawable(false);
        if (drawable != null) {
            drawable.setElevation(elevation);
        }
    }

    public final void updateBackgroundColors() {
        MaterialShapeDrawable buttonShape = getShapeDrawable(false);
        MaterialShapeDrawable buttonInnerShape = getShapeDrawable(true);
        if (buttonShape != null) {
            // Only strokes are refreshed, and the surface-layer stroke is updated only when the
            // main shape exists too.
            buttonShape.setStroke(strokeWidth, strokeColor);

            if (buttonInnerShape != null) {
                int color = useSurfaceColor ? SipMessageUtils.getThemeColor(button, R.attr.colorSurface) : Color.TRANSPARENT;
                buttonInnerShape.setStroke(strokeWidth, ColorStateList.valueOf(color));
            }
        }
    }




}
