package app.hash;

public final class ExpiringTask extends InstanceCounter implements Schedulable 
{
	public long delayMillis;
	
	public boolean scheduled;
	
	public ExpiryListener listener;
	
	public String tag;
	
	public static boolean useHandler = true;

	public ExpiringTask(final long delayMillis,final String tag,final ExpiryListener listener)
	{ 
		this.listener=listener;
		this.delayMillis=delayMillis;
		this.tag=tag;
		scheduled=false;
	}
	
	/** 
	Clears the scheduled flag and nulls out the listener.
	*/
	public final synchronized void reset()
	{
		scheduled=false;
		listener=null;
	}
		
	/** 
	Calls listener.onExpired() if this is still scheduled.
	Then clears the scheduled flag and nulls out the listener. 
	*/
	public final synchronized void expire()
	{
		// reset() before the delay fires turns this into a no-op; both methods are synchronized,
		// so cancelling and firing cannot interleave.
		if( scheduled && listener != null )
		{
			listener.onExpired( this );
		} 

		scheduled=false;
		listener=null;
	}
	
	/**
	Starts the timer.
	Has no effect if delay is negative.
	Calls listener.onExpired() if timeout is zero.
	<p/>
	Asynchronous.   
	*/
	public final synchronized void start()
	{
		// A negative delay leaves scheduled false.
		if(delayMillis < 0) return;

		System.currentTimeMillis();

		scheduled=true;

		if(delayMillis > 0)
		{	
			// useHandler is static and chooses the mechanism for every task.
			if( useHandler) 
			{   	
				new HandlerDelay(delayMillis, this);
			}
			else
			{  
				new ThreadDelay(delayMillis, this);
			}
		}
		else expire(); // Else time out right away.
	}

}
