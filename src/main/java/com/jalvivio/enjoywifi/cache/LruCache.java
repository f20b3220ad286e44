package com.jalvivio.enjoywifi.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps at most maxSize entries; when one more is put, the least recently used entry goes.
 * Unlike android.util.LruCache it can be emptied with clear(). Thread-safe.
 */
public class LruCache<K, V> {

  private final LinkedHashMap<K, V> map;

  public LruCache(final int maxSize) {
    // Access order: get and put move an entry to the end, so the eldest is the least recently used.
    map = new LinkedHashMap<K, V>(16, 0.75f, true) {
      @Override
      protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
      }
    };
  }

  public synchronized V get(K key) {
    return map.get(key);
  }

  /**
   * Returns the value the key had before, or null.
   */
  public synchronized V put(K key, V value) {
    return map.put(key, value);
  }

  public synchronized V remove(K key) {
    return map.remove(key);
  }

  public synchronized void clear() {
    map.clear();
  }

  public synchronized int size() {
    return map.size();
  }
}
