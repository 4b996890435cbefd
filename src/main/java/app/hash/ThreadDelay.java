package app.hash;

/** Expires the task after the delay, on a daemon thread of its own. */
public final class ThreadDelay extends Thread {

	public final long delayMillis;
	public final ExpiringTask task;

	public ThreadDelay(long delayMillis, ExpiringTask task) {
		this.delayMillis = delayMillis;
		this.task = task;
		setDaemon(true);
		start();
	}

	@Override
	public void run() {
		try {
			Thread.sleep(delayMillis);
		} catch (InterruptedException e) {
			return;
		}
		task.expire();
	}
}
