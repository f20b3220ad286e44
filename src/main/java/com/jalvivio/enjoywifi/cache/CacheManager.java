/*
 * Gathers the app's caches in static fields. The two LruCache maps are built when the class loads,
 * while imageLocalCache and coverCache stay null until onAppLoad runs.
 */
package com.jalvivio.enjoywifi.cache;

import android.widget.ImageView;

import com.jalvivio.enjoywifi.db.bean.MessageDetail;

public class CacheManager {
	
  public static LruCache<String, MessageDetail> dynamicCache = new LruCache<String, MessageDetail>(1000);

  public static LruCache <Integer, ImageView> imageCache = new LruCache <Integer, ImageView> (1000);

  public static ImageLoaclCache imageLocalCache;

  public static MemoryCache coverCache;

  /**
   * Initialises the caches when the application loads.
   */
  public static void onAppLoad(){
    // Both calls return singletons, so calling this again reassigns the same instances.
    imageLocalCache = ImageLoaclCache.getImageLoaclCache();
    coverCache = MemoryCache.getSingleInstance();
  }

}
