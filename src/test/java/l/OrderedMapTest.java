/*
 * Exercises two map types that keep insertion order. putIfAbsent keeps a key's first value, and
 * remove returns the removed value and joins its neighbours. Three iterator kinds react
 * differently when an entry is removed or added during iteration.
 */
package l;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class OrderedMapTest {

  /**
   * Iterators yield Map.Entry items, and only their keys are compared.
   */
  private static List<Object> keys(Iterator<?> it) {
    List<Object> keys = new ArrayList<>();
    while (it.hasNext()) {
      keys.add(((Map.Entry<?, ?>) it.next()).getKey());
    }
    return keys;
  }

  private static OrderedMap map(OrderedMap m, String... keys) {
    for (String k : keys) {
      // The value is the upper-cased key, so "b" maps to "B".
      m.putIfAbsent(k, k.toUpperCase());
    }
    return m;
  }

  @Test
  public void addKeepsFirstValueAndRemoveUnlinks() {
    IndexedOrderedMap m = new IndexedOrderedMap();
    assertNull(m.putIfAbsent("a", 1));
    m.putIfAbsent("b", 2);
    assertEquals(1, m.putIfAbsent("a", 9));
    m.putIfAbsent("c", 3);
    assertEquals("[a=1, b=2, c=3]", m.toString());
    assertEquals("b=2", m.entryBefore("c").toString());

    assertEquals(2, m.remove("b"));
    assertNull(m.remove("b"));
    assertFalse(m.contains("b"));
    assertEquals(2, m.size());
    assertEquals("a=1", m.entryBefore("c").toString());
    assertEquals("[a=1, c=3]", m.toString());
  }

  @Test
  public void iteratorsSkipAnEntryRemovedDuringIteration() {
    OrderedMap m = map(new OrderedMap(), "a", "b", "c");
    Iterator<?> forward = m.iterator();
    Iterator<?> backward = m.descendingIterator();
    OrderedMap.LiveIterator live = m.liveIterator();
    forward.next();
    backward.next();
    live.next();

    m.remove("b");
    m.putIfAbsent("d", "D");

    // Forward, having taken "a", skips the removed "b". Backward, having taken "c", skips "b" too.
    // Only the live iterator also sees "d", which was added after the iterator was made.
    assertEquals(List.of("c"), keys(forward));
    assertEquals(List.of("a"), keys(backward));
    assertEquals(List.of("c", "d"), keys(live));
  }
}
