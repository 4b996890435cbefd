package app.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class SafeIterableMapTest
{
	@Test
	public void putKeepsTheFirstValueAndOrder()
	{
		SafeIterableMap<String, Integer> m = new SafeIterableMap<>();
		assertNull(m.put("a", 1));
		m.put("b", 2);
		assertEquals(Integer.valueOf(1), m.put("a", 9));
		assertEquals(2, m.size);
		assertEquals("[a=1, b=2]", m.toString());
	}

	@Test
	public void removingDuringIterationSkipsTheRemovedEntry()
	{
		SafeIterableMap<String, Integer> m = new SafeIterableMap<>();
		m.put("a", 1);
		m.put("b", 2);
		m.put("c", 3);
		List<String> seen = new ArrayList<>();
		Iterator<Map.Entry<String, Integer>> it = m.iterator();
		seen.add(it.next().getKey());
		m.remove("b");
		while (it.hasNext()) seen.add(it.next().getKey());
		assertEquals(List.of("a", "c"), seen);
		assertNull(m.remove("b"));
	}

	@Test
	public void forwardIteratorSeesAdditionsAndSkipsTheRemovedCurrentEntry()
	{
		SafeIterableMap<String, Integer> m = new SafeIterableMap<>();
		m.put("a", 1);
		m.put("b", 2);
		Iterator<Map.Entry<String, Integer>> it = m.new ForwardIterator();
		List<String> seen = new ArrayList<>();
		seen.add(it.next().getKey());
		seen.add(it.next().getKey());
		m.put("c", 3);
		m.remove("b");
		while (it.hasNext()) seen.add(it.next().getKey());
		assertEquals(List.of("a", "b", "c"), seen);
	}

	@Test
	public void fastLinkedMapKeepsItsIndexInStepWithTheList()
	{
		FastLinkedMap<String, Integer> m = new FastLinkedMap<>();
		m.put("a", 1);
		m.put("b", 2);
		assertEquals(Integer.valueOf(1), m.remove("a"));
		assertNull(m.findEntry("a"));
		assertNull(m.put("a", 3));
		assertEquals("[b=2, a=3]", m.toString());
	}
}
