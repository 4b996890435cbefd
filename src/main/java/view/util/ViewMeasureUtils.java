/*
 * Measures a view against given sizes with chosen MeasureSpec modes.
 */
package view.util;

import android.view.View;

public final class ViewMeasureUtils {

	/** Forces a view to be measured; a gone view is measured with zero size. */
	public static void measureView(View view, int width, int height, int widthMode, int heightMode) {
		view.getMeasuredWidth();
		view.getMeasuredHeight();
		if (view.getVisibility() == View.GONE) {
			width = 0;
			height = 0;
		}
		// Each size is combined with its mode. measureWithDefaultModes passes AT_MOST for both, so
		// width and height act as upper limits, and a gone view gets 0 under either mode.
		view.measure(
				View.MeasureSpec.makeMeasureSpec(width, widthMode),
				View.MeasureSpec.makeMeasureSpec(height, heightMode));
		view.getMeasuredWidth();
		view.getMeasuredHeight();
	}

	public static void measureWithDefaultModes(View view, int width, int height) {
		measureView(
				view, width, height, View.MeasureSpec.AT_MOST, View.MeasureSpec.AT_MOST);
	}
}
