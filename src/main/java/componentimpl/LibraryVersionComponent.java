/*
 * Publishes a user-agent string built from the LibraryVersion set injected at construction, plus
 * whatever versions the global registrar holds when getUserAgent is called. The injected part is
 * serialized once in the constructor, and the registrar part on every call.
 */
package componentimpl;

import components.Component;
import components.ComponentContainer;

import java.util.Iterator;
import java.util.Set;

/**
 * Component that returns the list of libraries and their versions.
 */
public class LibraryVersionComponent implements UserAgentPublisher {

  private final String dependencyNames;
  private final GlobalLibraryVersionRegistrar registry;

  LibraryVersionComponent(Set<LibraryVersion> dependencySet, GlobalLibraryVersionRegistrar registry) {
    this.dependencyNames = describeDependencies(dependencySet);
    this.registry = registry;
  }

  public static Component createComponent() {
    return Component.builder(UserAgentPublisher.class)
        .add(Dependency.setOf(LibraryVersion.class))
        .factory(container -> createInstance(container))
        .build();
  }

  private static UserAgentPublisher createInstance(ComponentContainer container) {
    return new LibraryVersionComponent(
        container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance());
  }

  /**
   * Formats each entry as name/version, joined by single spaces with no trailing space, in set
   * iteration order. For example, {a:1, b:2} gives "a/1 b/2", and an empty set gives an empty
   * string.
   */
  private static String describeDependencies(Set<LibraryVersion> dependencySet) {
    StringBuilder serialized = new StringBuilder();
    for (Iterator<LibraryVersion> iter = dependencySet.iterator(); iter.hasNext(); ) {
      LibraryVersion dependency = iter.next();
      serialized.append(dependency.getLibraryName());
      serialized.append('/');
      serialized.append(dependency.getVersion());
      if (iter.hasNext()) {
        serialized.append(' ');
      }
    }
    return serialized.toString();
  }

  @Override
  public String getUserAgent() {
    // Registered versions are appended after one space only when there are any. With none, the
    // result is just the injected list, and with an empty injected set the result starts with that
    // space.
    if (!registry.getRegisteredVersions().isEmpty()) {
      return dependencyNames + ' ' + describeDependencies(registry.getRegisteredVersions());
    }

    return dependencyNames;
  }
}
