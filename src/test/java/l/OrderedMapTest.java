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

  private static List<Object> keys(Iterator<?> it) {
    List<Object> keys = new ArrayList<>();
    while (it.hasNext()) {
      keys.add(((Map.Entry<?, ?>) it.next()).getKey());
    }
    return keys;
  }

  private static b_2 map(b_2 m, String... keys) {
    for (String k : keys) {
      m.f(k, k.toUpperCase());
    }
    return m;
  }

  @Test
  public void addKeepsFirstValueAndRemoveUnlinks() {
    a_2 m = new a_2();
    assertNull(m.f("a", 1));
    m.f("b", 2);
    assertEquals(1, m.f("a", 9));
    m.f("c", 3);
    assertEquals("[a=1, b=2, c=3]", m.toString());
    assertEquals("b=2", m.h("c").toString());

    assertEquals(2, m.g("b"));
    assertNull(m.g("b"));
    assertFalse(m.contains("b"));
    assertEquals(2, m.size());
    assertEquals("a=1", m.h("c").toString());
    assertEquals("[a=1, c=3]", m.toString());
  }

  @Test
  public void iteratorsSkipAnEntryRemovedDuringIteration() {
    b_2 m = map(new b_2(), "a", "b", "c");
    Iterator<?> forward = m.iterator();
    Iterator<?> backward = m.descendingIterator();
    b_2.d_2 live = m.c();
    forward.next();
    backward.next();
    live.next();

    m.g("b");
    m.f("d", "D");

    assertEquals(List.of("c"), keys(forward));
    assertEquals(List.of("a"), keys(backward));
    assertEquals(List.of("c", "d"), keys(live));
  }
}
