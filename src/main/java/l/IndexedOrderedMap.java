/*
 * Keeps a HashMap from each key to its Entry beside the ordered entries, so find is one hash
 * lookup; putIfAbsent and remove keep both in step.
 */
package l;

import java.util.HashMap;
import java.util.Map;

public class IndexedOrderedMap extends OrderedMap {
  private final HashMap index = new HashMap();

  @Override
  protected Entry find(Object key) {
    return (Entry) index.get(key);
  }

  public boolean contains(Object key) {
    return index.containsKey(key);
  }

  @Override
  public Object putIfAbsent(Object key, Object value) {
    Entry node = find(key);
    if (node != null) {
      return node.value;
    }
    this.index.put(key, append(key, value));
    return null;
  }

  @Override
  public Object remove(Object key) {
    // The index entry is dropped only after super.remove, which may still look the key up through
    // find.
    Object removed = super.remove(key);
    this.index.remove(key);
    return removed;
  }

  // Returns the entry before the given key's entry
  public Map.Entry entryBefore(Object key) {
    return contains(key) ? ((Entry) this.index.get(key)).previous : null;
  }
}
