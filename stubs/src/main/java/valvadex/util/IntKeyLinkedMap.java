// Stand-in of the valvadex agent's IntKeyLinkedMap.
package valvadex.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class IntKeyLinkedMap<V> {
	private int max;
	private final LinkedHashMap<Integer, V> map = new LinkedHashMap<Integer, V>() {
		protected boolean removeEldestEntry(Map.Entry<Integer, V> eldest) {
			return max > 0 && size() > max;
		}
	};

	public IntKeyLinkedMap<V> setMax(int max) {
		this.max = max;
		return this;
	}

	public synchronized V put(int key, V value) {
		return map.put(key, value);
	}

	public synchronized V get(int key) {
		return map.get(key);
	}

	public synchronized V remove(int key) {
		return map.remove(key);
	}

	public synchronized int size() {
		return map.size();
	}

	/** Walks a copy of the keys, so removing the current key is safe. */
	public synchronized IntEnumer keys() {
		final Integer[] keys = map.keySet().toArray(new Integer[0]);
		return new IntEnumer() {
			int i;

			public boolean hasMoreElements() {
				return i < keys.length;
			}

			public int nextInt() {
				return keys[i++];
			}
		};
	}
}
