// Stand-in for com.google.firebase.components.Dependency (firebase-components), under the package the code imports.
package componentimpl;

public final class Dependency {
  private final Class<?> anInterface;
  private final boolean set;

  private Dependency(Class<?> anInterface, boolean set) {
    this.anInterface = anInterface;
    this.set = set;
  }

  /** The component needs one instance of the interface. */
  public static Dependency required(Class<?> anInterface) {
    return new Dependency(anInterface, false);
  }

  /** The component needs the set of all contributions to the interface. */
  public static Dependency setOf(Class<?> anInterface) {
    return new Dependency(anInterface, true);
  }
}
