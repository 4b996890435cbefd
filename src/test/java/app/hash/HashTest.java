package app.hash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HashTest
{
	@Test
	public void md5MatchesTheStandardDigestOverSeveralBlocks() throws Exception
	{
		byte[] text = "0123456789abcdef".repeat(9).getBytes();
		Md5Digest md5 = new Md5Digest(text, 130);
		byte[] digest = md5.finish();
		assertArrayEquals(MessageDigest.getInstance("MD5").digest(Arrays.copyOf(text, 130)), digest);
		md5.update(text, 3);
		assertSame(digest, md5.finish());
		md5.reset();
		md5.update("abc".getBytes(), 3);
		assertArrayEquals(MessageDigest.getInstance("MD5").digest("abc".getBytes()), md5.finish());
	}

	@Test
	public void byteMixerFoldsTheKeyIntoEightBytes()
	{
		byte[] tag = new ByteMixer("INVITE sip:bob@host").digest().clone();
		assertEquals(8, tag.length);
		assertArrayEquals(tag, new ByteMixer("INVITE sip:bob@host").digest());
		assertFalse(Arrays.equals(tag, new ByteMixer("INVITE sip:bob@hosu").digest()));
	}

	@Test
	public void expiringTaskFiresOnceAfterItsDelayUnlessReset()
	{
		AtomicInteger fired = new AtomicInteger();
		ExpiringTask task = new ExpiringTask(1000, "t", t -> fired.incrementAndGet());
		task.start();
		ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
		assertEquals(0, fired.get());
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertEquals(1, fired.get());
		task.expire();
		assertEquals(1, fired.get());

		ExpiringTask cancelled = new ExpiringTask(1000, "c", t -> fired.incrementAndGet());
		cancelled.start();
		cancelled.reset();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(1, fired.get());

		new ExpiringTask(0, "now", t -> fired.incrementAndGet()).start();
		assertEquals(2, fired.get());
		ExpiringTask never = new ExpiringTask(-1, "never", t -> fired.incrementAndGet());
		never.start();
		assertFalse(never.scheduled);
	}

	@Test
	public void expiringTaskCanWaitOnItsOwnThread() throws Exception
	{
		CountDownLatch latch = new CountDownLatch(1);
		ExpiringTask.useHandler = false;
		try
		{
			new ExpiringTask(20, "thread", t -> latch.countDown()).start();
			assertTrue(latch.await(5, TimeUnit.SECONDS));
		} finally
		{
			ExpiringTask.useHandler = true;
		}
	}

	@Test
	public void instanceCounterCountsLiveInstancesPerClass()
	{
		ExpiringTask task = new ExpiringTask(0, "a", null);
		long live = (Long) InstanceCounter.instanceCounts.get(ExpiringTask.class.getName());
		new ExpiringTask(0, "b", null);
		assertEquals(live + 1, InstanceCounter.instanceCounts.get(ExpiringTask.class.getName()));
		task.finalize();
		assertEquals(live, InstanceCounter.instanceCounts.get(ExpiringTask.class.getName()));
	}

	@Test
	public void calendarTimerRenewsOnlyOnceExpired()
	{
		CalendarTimer timer = new CalendarTimer(Calendar.MINUTE, 5);
		long expiresAt = timer.expiresAt;
		timer.renewIfExpired(0, null);
		assertEquals(expiresAt, timer.expiresAt);
		timer.expiresAt = 0;
		timer.renewIfExpired(0, null);
		assertNotEquals(0, timer.expiresAt);
		assertTrue(timer.expiresAt > System.currentTimeMillis() + 4 * 60_000);
	}
}
