package app.hash;

import android.os.Handler;
import android.os.Looper;

/** Expires the task after the delay, posted on the main looper. */
public final class HandlerDelay {

	public HandlerDelay(long delayMillis, ExpiringTask task) {
		new Handler(Looper.getMainLooper()).postDelayed(task::expire, delayMillis);
	}
}
