// Stand-in for com.google.firebase.components.Component (firebase-components), under the package the code imports.
package components;

import componentimpl.Dependency;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class Component<T> {
  /**
   * Builds the component's instance from the container.
   */
  public interface Factory<T> {
    T create(ComponentContainer container);
  }

  private final String name;
  private final Class<T> providedInterface;
  private final Set<Dependency> dependencies;
  private final boolean intoSet;
  private final Factory<T> factory;

  private Component(String name, Class<T> providedInterface, Set<Dependency> dependencies,
      boolean intoSet, Factory<T> factory) {
    this.name = name;
    this.providedInterface = providedInterface;
    this.dependencies = dependencies;
    this.intoSet = intoSet;
    this.factory = factory;
  }

  public static <T> Builder<T> builder(Class<T> anInterface) {
    return new Builder<>(anInterface, false);
  }

  public static <T> Builder<T> intoSetBuilder(Class<T> anInterface) {
    return new Builder<>(anInterface, true);
  }

  public static <T> Component<T> intoSet(T value, Class<T> anInterface) {
    return intoSetBuilder(anInterface).factory(container -> value).build();
  }

  /** Null when the builder was given no name. */
  public String getName() {
    return name;
  }

  public Factory<T> getFactory() {
    return factory;
  }

  /** The same component with another factory. */
  public Component<T> withFactory(Factory<T> newFactory) {
    return new Component<>(name, providedInterface, dependencies, intoSet, newFactory);
  }

  public static final class Builder<T> {
    private final Class<T> providedInterface;
    private final boolean intoSet;
    private final Set<Dependency> dependencies = new HashSet<>();
    private String name;
    private Factory<T> factory;

    private Builder(Class<T> providedInterface, boolean intoSet) {
      this.providedInterface = providedInterface;
      this.intoSet = intoSet;
    }

    public Builder<T> name(String name) {
      this.name = name;
      return this;
    }

    public Builder<T> add(Dependency dependency) {
      dependencies.add(dependency);
      return this;
    }

    public Builder<T> factory(Factory<T> factory) {
      this.factory = factory;
      return this;
    }

    public Component<T> build() {
      return new Component<>(name, providedInterface,
          Collections.unmodifiableSet(new HashSet<>(dependencies)), intoSet, factory);
    }
  }
}
