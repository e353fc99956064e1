// Stand-in for com.google.firebase.components.ComponentRegistrarProcessor (firebase-components), under the package the code imports.
package components;

import com.google.firebase.components.ComponentRegistrar;

import java.util.List;

public interface ComponentRegistrarProcessor {
  List<Component<?>> processRegistrar(ComponentRegistrar registrar);
}
