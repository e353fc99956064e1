package l;

import java.util.HashMap;
import java.util.Map;

public class a_2 extends b_2 {
  /**
   * Key-to-entry index, so lookups avoid the parent's linear scan.
   */
  private final HashMap j = new HashMap();

  @Override
  protected b_2.c_2 b(Object key) {
    return (b_2.c_2) j.get(key);
  }

  public boolean contains(Object key) {
    return j.containsKey(key);
  }

  @Override
  public Object f(Object key, Object value) {
    b_2.c_2 node = b(key);
    if (node != null) {
      return node.g;
    }
    this.j.put(key, e(key, value));
    return null;
  }

  @Override
  public Object g(Object key) {
    // Unlinks through the parent first, so iterators are told, then drops the index entry.
    Object removed = super.g(key);
    this.j.remove(key);
    return removed;
  }

  // Returns the entry before the given key's entry
  public Map.Entry h(Object key) {
    // Null when the key is absent or its entry is first.
    return contains(key) ? (Map.Entry) ((b_2.c_2) this.j.get(key)).i : null;
  }
}
