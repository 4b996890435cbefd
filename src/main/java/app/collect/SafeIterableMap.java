/*
 * Stores entries in a doubly linked list in insertion order and finds keys by a linear scan.
 * Iterators register in a weak-keyed map. remove() passes the doomed entry to every registered
 * listener before unlinking it, while its links still work, so an iterator can move off it and
 * carry on. An iterator that nothing references any more drops out of the map once it is
 * collected.
 */
package app.collect;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.WeakHashMap;

public class SafeIterableMap<K, V> implements Iterable<Map.Entry<K, V>>
{
	public MapEntry<K, V> head;

	public MapEntry<K, V> tail;

	/**
	 * Only the keys matter here; the Boolean values are placeholders.
	 */
	public final WeakHashMap<RemovalListener<K, V>, Boolean> iterators = new WeakHashMap<>();

	public int size = 0;

	public MapEntry<K, V> findEntry(K key)
	{
		MapEntry<K, V> current = head;

		while (current != null && !(current.getKey().equals(key)))
		{
			current = current.next;
		}

		return current;
	}

	public V put(K key, V value)
	{
		MapEntry<K, V> entry = findEntry(key);

		// An existing key keeps its entry and value, size stays the same, and the caller gets the
		// stored value back.
		if (entry != null)
		{
			return entry.value;
		}

		MapEntry<K, V> newer = new MapEntry<K, V>(key, value);
		++size;

		if (tail == null)
		{
			head = tail = newer;
		} else
		{
			tail.next = newer;
			newer.previous = tail;
			tail = newer;
		}

		return null;
	}

	public V remove(K key)
	{
		MapEntry<K, V> toRemove = findEntry(key);

		if (toRemove == null)
		{
			return null;
		}

		--size;

		if (!iterators.isEmpty())
		{
			for (RemovalListener<K, V> listener : iterators.keySet())
			{
				listener.onRemoved(toRemove);
			}
		}

		if (toRemove.previous != null)
		{
			toRemove.previous.next = toRemove.next;
		} else
		{
			head = toRemove.next;
		}

		if (toRemove.next != null)
		{
			toRemove.next.previous = toRemove.previous;
		} else
		{
			tail = toRemove.previous;
		}

		// The links are cleared only after the listeners have moved off this entry, so a caller
		// still holding the entry cannot walk from it into the list.
		toRemove.next = toRemove.previous = null;

		return toRemove.value;
	}

	/**
	 * An immutable key and value that doubles as a list node. setValue always throws, so a value
	 * changes only by removing the key and adding it again.
	 */
	public static final class MapEntry<K, V> implements Entry<K, V>
	{
		public final K key;

		public final V value;

		public MapEntry<K, V> next;

		public MapEntry<K, V> previous;

		public MapEntry(K key, V value)
		{
			this.key = key;
			this.value = value;
		}

		public final K getKey()
		{
			return key;
		}

		public final V getValue()
		{
			return value;
		}

		public final V setValue(V value)
		{
			throw new UnsupportedOperationException("An entry modification is not supported");
		}

		public final String toString()
		{
			return key + "=" + value;
		}

		/**
		 * Two entries are equal when both key and value are equal. hashCode XORs the same two
		 * hashes, so equal entries hash alike.
		 */
		public final boolean equals(Object obj)
		{
			if (obj == this)
			{
				return true;
			}
			if (!(obj instanceof MapEntry))
			{
				return false;
			}
			MapEntry<?, ?> mapEntry = (MapEntry<?, ?>)obj;
			return key.equals(mapEntry.key) && value.equals(mapEntry.value);
		}

		@Override
		public final int hashCode()
		{
			return key.hashCode() ^ value.hashCode();
		}
	}

	public interface RemovalListener<K, V>
	{
		/**
		 * Called when an entry is removed from the Map
		 * 
		 * @param entry Removed entry
		 */
		void onRemoved(MapEntry<K, V> entry);
	}

	/**
	 * Walks from start via forward() up to and including bound; backward() steps the other way and
	 * pulls a removed bound back to a surviving entry.
	 */
	public static abstract class BoundedIterator<K, V> implements Iterator<Entry<K, V>>, RemovalListener<K, V>
	{

		/**
		 * This is the last entry the iterator will return. When it is null, the walk ends after
		 * the current cursor.
		 */
		public MapEntry<K, V> bound;

		public MapEntry<K, V> cursor;

		public BoundedIterator(MapEntry<K, V> start, MapEntry<K, V> expectedEnd)
		{
			this.bound = expectedEnd;
			this.cursor = start;
		}

		public abstract MapEntry<K, V> backward(MapEntry<K, V> entry);

		public abstract MapEntry<K, V> forward(MapEntry<K, V> entry);

		@Override
		public final boolean hasNext()
		{
			return cursor != null;
		}

		@Override
		public final Entry<K, V> next()
		{
			MapEntry<K, V> current = cursor;

			// For iterator() over A,B,C, the bound is C. A and B step forward, and returning C
			// clears the cursor, so entries appended after the iterator was created are never
			// visited.
			if (cursor != bound && bound != null)
			{
				cursor = forward(cursor);
			} else
			{
				cursor = null;
			}

			return current;
		}

		@Override
		public final void onRemoved(MapEntry<K, V> entry)
		{
			// If the last entry left in the walk is removed, nothing remains to return.
			if (bound == entry && entry == cursor)
			{
				bound = null;
				cursor = null;
			}

			// The bound moves back to a surviving entry first, so the cursor check below compares
			// against the new bound. Ascending over A,B,C, removing C makes B the bound.
			if (bound == entry)
			{
				bound = backward(bound);
			}

			// A removed cursor steps forward in walk order; for example, cursor B with bound C
			// becomes C.
			if (cursor == entry)
			{
				if (cursor != bound && bound != null)
				{
					cursor = forward(cursor);
				} else
				{
					cursor = null;
				}
			}
		}
	}

	/**
	 * forward() follows next, so iterator() walks from head to tail.
	 */
	public static final class AscendingBoundedIterator<K, V> extends BoundedIterator<K, V>
	{
		public AscendingBoundedIterator(MapEntry<K, V> start, MapEntry<K, V> expectedEnd)
		{
			super(start, expectedEnd);
		}

		@Override
		public final MapEntry<K, V> backward(MapEntry<K, V> entry)
		{
			return entry.previous;
		}

		@Override
		public final MapEntry<K, V> forward(MapEntry<K, V> entry)
		{
			return entry.next;
		}
	}

	/**
	 * forward() follows previous, so a walk from tail goes toward head.
	 */
	public static final class DescendingBoundedIterator<K, V> extends BoundedIterator<K, V>
	{
		public DescendingBoundedIterator(MapEntry<K, V> start, MapEntry<K, V> expectedEnd)
		{
			super(start, expectedEnd);
		}

		@Override
		public final MapEntry<K, V> backward(MapEntry<K, V> entry)
		{
			return entry.next;
		}

		@Override
		public final MapEntry<K, V> forward(MapEntry<K, V> entry)
		{
			return entry.previous;
		}
	}

	public final class ForwardIterator implements Iterator<Entry<K, V>>, RemovalListener<K, V>
	{
		/**
		 * This is the last entry returned. hasNext() follows its next link, so, unlike the bounded
		 * iterators, this iterator still visits entries appended later.
		 */
		public MapEntry<K, V> current;

		public boolean beforeStart = true;

		/** Registers itself, so removals made while it runs are reported to it. */
		public ForwardIterator()
		{
			iterators.put(this, Boolean.FALSE);
		}

		@Override
		public final boolean hasNext()
		{
			if (beforeStart)
			{
				return head != null;
			}

			return current != null && current.next != null;
		}

		@Override
		public final Entry<K, V> next()
		{
			if (beforeStart)
			{
				beforeStart = false;
				current = head;
			} else
			{
				current = current != null ? current.next : null;
			}
			return current;
		}

		@Override
		public final void onRemoved(MapEntry<K, V> entry)
		{
			if (entry == current)
			{
				// Stepping back makes next() return the removed entry's successor. With no
				// predecessor, next() starts again from head, which the unlinking has by then
				// moved to that successor.
				current = current.previous;
				beforeStart = current == null;
			}
		}
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		if (!(obj instanceof SafeIterableMap))
		{
			return false;
		}
		SafeIterableMap<?, ?> map = (SafeIterableMap<?, ?>)obj;
		// The sizes must match, and then the entries are compared pairwise in list order, so the
		// same pairs in a different order are unequal.
		if (size != map.size)
		{
			return false;
		}
		Iterator<Entry<K, V>> iterator1 = iterator();
		Iterator<?> iterator2 = map.iterator();
		
		while (iterator1.hasNext() && iterator2.hasNext())
		{
			Entry<K, V> next1 = iterator1.next();
			Object next2 = iterator2.next();
			if 
			(
				(next1 == null && next2 != null) || ( next1 != null && !next1.equals(next2) )
			)
			{
				return false;
			}
		}
		
		return !(iterator1.hasNext() || iterator2.hasNext());
	}
	
	@Override
	public final int hashCode()
	{
		int h = 0;
		Iterator<Entry<K, V>> i = iterator();
		while (i.hasNext())
		{
			h += i.next().hashCode();
		}
		return h;
	}
	
	@Override
	public final Iterator<Entry<K, V>> iterator()
	{
		// The walk is bounded by the head and tail as they are now. On an empty map head is null,
		// so hasNext() is false at once.
		AscendingBoundedIterator<K, V> that = new AscendingBoundedIterator<K, V>(head, tail);
		
		iterators.put(that, Boolean.FALSE);
		
		return that;
	}
	
	@Override
	public final String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		Iterator<Entry<K, V>> iterator = iterator();
		
		while (iterator.hasNext())
		{
			builder.append(iterator.next().toString());
			
			if(iterator.hasNext()) builder.append(", ");
		}

		builder.append("]");
		return builder.toString();
	}
}
