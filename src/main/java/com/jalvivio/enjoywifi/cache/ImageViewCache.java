/*
 * Keeps ImageViews in memory under int keys, either given ids or path.hashCode(), so two paths
 * with equal hash codes share one entry. The static map is access-ordered, so every get or put
 * moves its entry to the most-recent end. size estimates the bytes held by the background bitmaps;
 * it belongs to each instance, while the map is shared by all instances. After each put, checkSize
 * evicts from the least-recent end.
 */
package com.jalvivio.enjoywifi.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageViewCache {
  private static final String TAG = ImageViewCache.class.getName();

  private static Map<Integer, ImageView> cache = Collections.synchronizedMap(new LinkedHashMap<Integer, ImageView>(10, 1.5f, true));// Last
                                                                                                                                   // argument
                                                                                                                                   // true
                                                                                                                                   // for
                                                                                                                                   // LRU
                                                                                                                                   // ordering
  private long size = 0;// current allocated size

  /**
   * A null path throws NullPointerException from hashCode, which is caught and printed.
   */
  public void remove(String path) {
    try {
      if (cache.containsKey(path.hashCode())) {
        size -= getSizeInBytes(cache.remove(path.hashCode()));
      }
    } catch (NullPointerException e) {
      e.printStackTrace();
    }

  }

  /**
   * A null id returns null here instead of throwing.
   */
  public ImageView get(Integer id) {
    try {
      return !cache.containsKey(id) ? null : cache.get(id);
    } catch (NullPointerException e) {
      return null;
    }
  }

  /**
   * A replaced entry's bytes are subtracted first. For example, an old view of 4,000 bytes
   * replaced by one of 6,000 gives a net change of +2,000.
   */
  public void put(Integer id, ImageView view) {
    try {
      if (cache.containsKey(id))
        size -= getSizeInBytes(cache.get(id));
      cache.put(id, view);
      size += getSizeInBytes(view);
      checkSize();
    } catch (Throwable th) {
      th.printStackTrace();
    }
  }

  public ImageView get(String path) {
    try {
      return !cache.containsKey(path.hashCode()) ? null : cache.get(path.hashCode());
    } catch (NullPointerException e) {
      return null;
    }
  }

  public void put(String path, ImageView imageView) {
    try {
      if (cache.containsKey(path.hashCode()))
        size -= getSizeInBytes(cache.get(path.hashCode()));
      cache.put(path.hashCode(), imageView);
      size += getSizeInBytes(imageView);
      checkSize();
    } catch (Throwable th) {
      th.printStackTrace();
    }

  }

  private void checkSize() {
    Log.i(TAG, "cache size=" + size + " length=" + cache.size());
    // Example: at 10,500,000 bytes, dropping a first entry of 800,000 leaves 9,700,000, which is
    // at or under the 10,000,000 limit, so eviction stops there.
    if (size > 10000000) {
      // least recently accessed item will be the first one iterated
      Iterator<Map.Entry<Integer, ImageView>> iter = cache.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry<Integer, ImageView> entry = iter.next();
        size -= getSizeInBytes(entry.getValue());
        iter.remove();
        if (size <= 10000000)
          break;
      }

    }

  }

  /**
   * Resets both the map and this instance's byte count together.
   */
  public void clear() {
    cache.clear();
    size = 0;
  }

  /**
   * Estimate in memory size of image in bytes
   */
  long getSizeInBytes(ImageView view) {
    // The background is cast to BitmapDrawable, so any other drawable type throws
    // ClassCastException, which the put methods catch.
    if (view == null)
      return 0;

    long size = 0;
    BitmapDrawable bd = (BitmapDrawable) view.getBackground();
    if (bd == null)
      return 0;
    Bitmap bitmap = bd.getBitmap();
    if (bitmap == null)
      return 0;

    // Bytes per row times the number of rows. For example, 400 rows of 1,600 bytes give 640,000
    // bytes.
    size = bitmap.getRowBytes() * bitmap.getHeight();

    return size;
  }

}
