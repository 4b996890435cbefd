package view.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilTest
{
	@Test
	public void backKeyReleaseClicksTheParent()
	{
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		View[] clicked = {null};
		BackKeyHandler handler = new BackKeyHandler(parent, v -> clicked[0] = v);
		assertEquals(Boolean.TRUE, handler.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertSame(parent, clicked[0]);
		assertNull(handler.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertNull(handler.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
		assertEquals(Boolean.FALSE, new BackKeyHandler(parent, null)
				.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
	}

	@Test
	public void aGoneViewMeasuresToZero()
	{
		View view = new View(RuntimeEnvironment.getApplication());
		ViewMeasureUtils.measureWithDefaultModes(view, 40, 30);
		assertEquals(40, view.getMeasuredWidth());
		assertEquals(30, view.getMeasuredHeight());
		view.setVisibility(View.GONE);
		ViewMeasureUtils.measureView(view, 40, 30, View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
		assertEquals(0, view.getMeasuredWidth());
		assertEquals(0, view.getMeasuredHeight());
	}
}
