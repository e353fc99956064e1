// Stand-in for com.google.firebase.components.ComponentContainer (firebase-components), under the package the code imports.
package components;

import java.util.Set;

public interface ComponentContainer {
  <T> T get(Class<T> anInterface);

  <T> Set<T> setOf(Class<T> anInterface);
}
