package com.jalvivio.enjoywifi.cache;

import android.graphics.Bitmap;

/**
 * The one in-memory bitmap cache (CacheManager.coverCache), keyed by image url; it holds the 100
 * most recently used bitmaps.
 */
public class MemoryCache extends LruCache<String, Bitmap> {

  private static MemoryCache instance;

  private MemoryCache() {
    super(100);
  }

  public static synchronized MemoryCache getSingleInstance() {
    if (instance == null) {
      instance = new MemoryCache();
    }
    return instance;
  }
}
