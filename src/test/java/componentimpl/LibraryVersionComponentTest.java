/*
 * Checks that UserAgentPublisher builds its string from contributed library versions in their
 * order, then from versions registered with the global registrar, each as name/version joined by
 * spaces. The container helper fakes a ComponentContainer: get answers any type with the given
 * Context and setOf returns one shared insertion-ordered set, filled by running each
 * contribution's factory against that same container.
 */
package componentimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import components.ComponentContainer;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;

public class LibraryVersionComponentTest {

  /** A container holding one Context and the set of versions built from the given contributions. */
  private static ComponentContainer container(Context context, components.Component... versions) {
    // LinkedHashSet keeps the varargs order, which is why "a/1" comes before "b/2".
    Set<Object> set = new LinkedHashSet<>();
    ComponentContainer c = new ComponentContainer() {
      @Override public <T> T get(Class<T> type) { return type.cast(context); }
      @Override @SuppressWarnings("unchecked") public <T> Set<T> setOf(Class<T> type) { return (Set<T>) set; }
    };
    for (components.Component version : versions) {
      // Factories run against c itself, so forContext's lambda receives the test's Context through
      // get.
      set.add(version.getFactory().create(c));
    }
    return c;
  }

  @Test
  public void userAgentListsContributedVersionsThenRegisteredOnes() {
    Context context = new ContextWrapper(null);
    ComponentContainer c = container(context,
        ComponentFactory.dependencyOf("a", "1"),
        ComponentFactory.forContext("b", ctx -> ctx == context ? "2" : "wrong context"));
    UserAgentPublisher publisher =
        (UserAgentPublisher) LibraryVersionComponent.createComponent().getFactory().create(c);

    assertEquals("a/1 b/2", publisher.getUserAgent());
    // Registered after the publisher was made and still listed, so each getUserAgent call reads
    // the registrar afresh; the registrar instance is shared across the JVM.
    GlobalLibraryVersionRegistrar.getInstance().registerVersion("c", "3");
    assertEquals("a/1 b/2 c/3", publisher.getUserAgent());
  }

  @Test
  public void kotlinVersionIsReadFromTheRuntime() {
    assertTrue(SafeVersionReader.getVersion().matches("\\d+\\.\\d+\\.\\d+"));
  }
}
