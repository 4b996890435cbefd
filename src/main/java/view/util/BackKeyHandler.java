/*
 * Turns a back-key release into a click on the listener, with the parent view passed as the
 * clicked view.
 */
package view.util;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public final class BackKeyHandler {

	public final ViewGroup parent;
	public final View.OnClickListener backClickListener;

	public BackKeyHandler(ViewGroup parent, View.OnClickListener backClickListener) {
		this.parent = parent;
		this.backClickListener = backClickListener;
	}

	public final Boolean handleKeyEvent(KeyEvent key) {
		// There are three results: null for a null event or any other event, including back
		// ACTION_DOWN; false when there is no listener; and true when the click ran.
		if (key != null && key.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& key.getAction() == KeyEvent.ACTION_UP) {

			if (backClickListener != null) {
				backClickListener.onClick(parent);
			} else {
				return false;
			}

			return true;
		} else {
			return null;
		}
	}

}
