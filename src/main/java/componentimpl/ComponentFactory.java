/*
 * Builds components that contribute a LibraryVersion into a set, either with a fixed version or
 * with one derived from the Android Context when the container creates the component.
 */
package componentimpl;

import components.Component;
import components.ComponentContainer;

import android.content.Context;

public abstract class ComponentFactory {
  public interface Transformer {
    String transform(Object lookUp);
  }

  public static Component dependencyOf(String sdkName, String version) {
    return Component.intoSet(LibraryVersion.create(sdkName, version), LibraryVersion.class);
  }

  /**
   * Declaring Context as required lets the factory fetch it from the container. The transformer
   * turns it into the version string at creation time, not when this method runs.
   */
  public static Component forContext(String sdkName, Transformer transformer) {
    return Component.intoSetBuilder(LibraryVersion.class)
            .add(Dependency.required(Context.class))
            .factory(container -> resolveDependency(sdkName, transformer, container))
            .build();
  }

  private static LibraryVersion resolveDependency(
          String sdkName, Transformer transformer, ComponentContainer container) {
    Context context = container.get(Context.class);
    return LibraryVersion.create(sdkName, transformer.transform(context));
  }
}
