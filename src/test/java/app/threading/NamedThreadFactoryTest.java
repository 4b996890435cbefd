package app.threading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;
import org.junit.Test;

public class NamedThreadFactoryTest
{
	@Test
	public void namesEachThreadFromThePatternAndTheCounter()
	{
		AtomicLong counter = new AtomicLong(3);
		NamedThreadFactory f = new NamedThreadFactory(r -> new Thread(r, "plain"), "worker-%d", counter, true);
		Thread t = f.newThread(() -> {});
		assertEquals("worker-3", t.getName());
		assertTrue(t.isDaemon());
		assertEquals("worker-4", f.newThread(() -> {}).getName());
		assertEquals(5, counter.get());
	}

	@Test
	public void withoutPatternOrDaemonTheDelegatesThreadIsKept()
	{
		AtomicLong counter = new AtomicLong();
		ThreadFactory f = new NamedThreadFactory(r -> new Thread(r, "plain"), null, counter, null);
		Thread t = f.newThread(() -> {});
		assertEquals("plain", t.getName());
		assertFalse(t.isDaemon());
		assertEquals(0, counter.get());
	}
}
