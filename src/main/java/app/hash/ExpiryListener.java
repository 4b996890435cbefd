package app.hash;

/**
 * Called from ExpiringTask.expire() while that task's lock is held.
 */
public interface ExpiryListener
{
	/** 
	Called when a timer expires.
	The parameter is the timer that expired, which has its own timeout value. 
	*/
	public void onExpired(ExpiringTask parent);
}
