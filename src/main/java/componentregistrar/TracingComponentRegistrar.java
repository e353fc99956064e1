/*
 * Returns the registrar's components in their original order. Each named component is replaced
 * with a copy whose factory runs inside a FirebaseTrace section labelled with that name, and
 * unnamed components pass through unchanged.
 */
package componentregistrar;

import components.Component;
import components.ComponentContainer;
import components.ComponentRegistrarProcessor;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

/**
 * Traces instantiation for registered components.
 */
public class TracingComponentRegistrar implements ComponentRegistrarProcessor {
  private static Object instantiateTraced(
          String name, Component component, ComponentContainer container) {
    // finally pops the trace even when the factory throws, so each push is paired with a pop.
    try {
      FirebaseTrace.pushTrace(name);
      return component.getFactory().create(container);
    } finally {
      FirebaseTrace.popTrace();
    }
  }

  @Override
  public List processRegistrar(ComponentRegistrar registrar) {
    List result = new ArrayList<>();
    for (Component component : registrar.getComponents()) {
      Component processed = component;
      String name = component.getName();
      if (name != null) {
        // The lambda calls the original component's factory, not the wrapped one, so creation does
        // not recurse into itself.
        processed = component.withFactory(container -> instantiateTraced(name, component, container));
      }
      result.add(processed);
    }
    return result;
  }
}
