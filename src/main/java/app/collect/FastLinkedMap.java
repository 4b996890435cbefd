/*
 * Keeps the parent's linked insertion order and adds a hash index from key to entry. Lookups in
 * put, and the lookup inside the inherited remove, then go through the index and skip the list
 * scan.
 */
package app.collect;

import java.util.HashMap;

public final class FastLinkedMap<K, V> extends SafeIterableMap<K, V>
{
	
	public final HashMap<K, MapEntry<K, V>> index = new HashMap<K, MapEntry<K, V>>();

	@Override
	public MapEntry<K, V> findEntry(K key)
	{
		return index.get(key);
	}
	
	@Override
	public V put(K key, V value)
	{
		MapEntry<K, V> entry = findEntry(key);
		if (entry != null)
		{
			return entry.value;
		}

		HashMap<K, MapEntry<K, V>> index = this.index;
		MapEntry<K, V> newer = new MapEntry<K, V>(key, value);
		
		this.size+=1;
		
		if (tail == null)
		{
			head = tail = newer;
		}
		else
		{
			tail.next = newer;
			newer.previous = tail;
			tail = newer;
		}
		
		index.put(key, newer);
		
		return null;
	}
	
	@Override
	public V remove(K key)
	{
		V removed = super.remove(key);
		// The inherited remove finds the entry through this index, so the key may leave the index
		// only after that call.
		index.remove(key);
		return removed;
	}
}
