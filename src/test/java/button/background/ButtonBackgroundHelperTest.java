package button.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.zayan.ui2.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ButtonBackgroundHelperTest
{
	@Test
	public void rebuildsTheBackgroundFromItsShapeStrokeAndInsets()
	{
		Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents_Light);
		MaterialButton button = new MaterialButton(context);
		ShapeAppearanceModel shape = ShapeAppearanceModel.builder().setAllCornerSizes(8).build();
		ButtonBackgroundHelper helper = new ButtonBackgroundHelper(button, shape);
		helper.strokeWidth = 3;
		helper.strokeColor = ColorStateList.valueOf(Color.RED);
		helper.useSurfaceColor = true;
		int top = button.getPaddingTop();
		helper.updateInsets(5, 0);
		assertSame(helper.rippleDrawable, button.getBackground());
		assertEquals(top + 5, button.getPaddingTop());
		MaterialShapeDrawable main = helper.getShapeDrawable(false);
		assertEquals(3f, main.getStrokeWidth(), 0f);
		assertEquals(Color.RED, main.getStrokeColor().getDefaultColor());
		assertEquals(MaterialColors.getColor(button, R.attr.colorSurface),
				helper.getShapeDrawable(true).getStrokeColor().getDefaultColor());

		ShapeAppearanceModel round = ShapeAppearanceModel.builder().setAllCornerSizes(20).build();
		helper.setShapeAppearance(round);
		assertSame(round, main.getShapeAppearanceModel());
		assertSame(round, helper.getRippleShapeDrawable().getShapeAppearanceModel());
		helper.strokeColor = ColorStateList.valueOf(Color.BLUE);
		helper.updateBackgroundColors();
		assertEquals(Color.BLUE, main.getStrokeColor().getDefaultColor());
	}
}
