package pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoolsTest
{
	static final class Item implements Pools.Poolable
	{
		final StateVerifier.DefaultStateVerifier state = new StateVerifier.DefaultStateVerifier();

		@Override
		public StateVerifier.DefaultStateVerifier getPoolState()
		{
			return state;
		}
	}

	@Test
	public void releasedObjectsAreHandedOutAgainUpToThePoolSize()
	{
		int[] made = {0};
		Pools.PoolWrapper<Item> pool = Pools.create(1, () -> { made[0]++; return new Item(); });
		Item first = pool.acquire();
		Item second = pool.acquire();
		assertEquals(2, made[0]);
		assertTrue(pool.release(first));
		assertTrue(first.state.isReleased);
		assertFalse(pool.release(second));
		assertSame(first, pool.acquire());
		assertFalse(first.state.isReleased);
		assertEquals(2, made[0]);
	}
}
