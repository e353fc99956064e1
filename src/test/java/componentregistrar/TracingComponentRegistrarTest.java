/*
 * Checks that processRegistrar keeps the list's order and size while wrapping each named
 * component's factory so creation runs inside a trace section named after the component. The
 * section is closed even when the factory throws, and a component without a name comes back as the
 * same instance.
 */
package componentregistrar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import components.Component;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrace;

@RunWith(RobolectricTestRunner.class)
public class TracingComponentRegistrarTest {

  @Test
  public void namedFactoriesRunInsideTheirTraceSection() {
    // Records the trace sections open at the moment the named factory runs.
    List<String> sectionsDuringCreate = new ArrayList<>();
    Component<String> named = Component.builder(String.class).name("svc")
        .factory(c -> { sectionsDuringCreate.addAll(ShadowTrace.getCurrentSections()); return "made"; })
        .build();
    Component<String> failing = Component.builder(String.class).name("bad")
        .factory(c -> { throw new IllegalStateException("boom"); })
        .build();
    Component<String> unnamed = Component.builder(String.class).factory(c -> "plain").build();

    List<Component<?>> out = new TracingComponentRegistrar()
        .processRegistrar(() -> Arrays.asList(named, failing, unnamed));

    assertEquals(3, out.size());
    // The factories ignore their container, so null is enough here.
    assertEquals("made", out.get(0).getFactory().create(null));
    // Only the component's own section is open during its creation.
    assertEquals(Arrays.asList("svc"), sectionsDuringCreate);
    assertThrows(IllegalStateException.class, () -> out.get(1).getFactory().create(null));
    // After the failing factory throws, no section is left open.
    assertTrue(ShadowTrace.getCurrentSections().isEmpty());
    // Both sections appear in order as closed ones, which shows "bad" was closed on the exception
    // path.
    assertEquals(Arrays.asList("svc", "bad"), new ArrayList<>(ShadowTrace.getPreviousSections()));
    assertSame(unnamed, out.get(2));
  }
}
