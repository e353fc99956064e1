/*
 * Checks ScopedProvider.of: its delegate runs once even when it yields null, wrapping an already
 * scoped provider gives that same object back, and a re-entrant get that yields a different value
 * makes the outer get fail.
 */
package k0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Provider;

import org.junit.Test;

public class ScopedProviderTest {

  @Test
  public void delegateRunsOnceAndNullIsCached() {
    AtomicInteger calls = new AtomicInteger();
    Provider scoped = ScopedProvider.of(() -> { calls.incrementAndGet(); return null; });

    assertNull(scoped.get());
    assertNull(scoped.get());
    assertEquals(1, calls.get());
    assertSame(scoped, ScopedProvider.of(scoped));
  }

  @Test
  public void recursiveCallReturningAnotherValueThrows() {
    AtomicInteger calls = new AtomicInteger();
    Provider[] self = new Provider[1];
    self[0] = ScopedProvider.of(() -> {
      if (calls.incrementAndGet() == 1) {
        // This nested get runs the delegate a second time, before anything is cached, and gets
        // "inner".
        self[0].get();
        return "outer";
      }
      return "inner";
    });

    IllegalStateException e = assertThrows(IllegalStateException.class, () -> self[0].get());
    // The nested call's value comes first in the message, then the outer call's value.
    assertTrue(e.getMessage().contains("inner & outer"));
  }
}
