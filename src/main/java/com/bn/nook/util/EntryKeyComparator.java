/*
 * Orders map entries by their String keys in natural, case-sensitive order and ignores the values.
 */
package com.bn.nook.util;

import java.util.Comparator;
import java.util.Map;

public class EntryKeyComparator
  implements Comparator<Map.Entry<String, Object>>
{
  public int compare(Map.Entry<String, Object> paramEntry1, Map.Entry<String, Object> paramEntry2)
  {
    return paramEntry1.getKey().compareTo(paramEntry2.getKey());
  }
}
