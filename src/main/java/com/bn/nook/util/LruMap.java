/*
 * A map holding at most maxSize entries that drops the least recently accessed entry once an
 * insert pushes it past that size.
 */
package com.bn.nook.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruMap<K, V> extends LinkedHashMap<K, V>
{
  private final int maxSize;

  public LruMap(int maxSize)
  {
    // The third argument selects access order, so get also refreshes an entry.
    super(maxSize, 0.75F, true);
    this.maxSize = maxSize;
  }

  protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
  {
    return (size() > this.maxSize);
  }
}
