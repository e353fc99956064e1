// Stand-in for an obfuscated precondition helper (like Dagger's Preconditions.checkNotNull).
package k0;

public final class d_2 {
  private d_2() {}

  /** Returns the reference, or throws NullPointerException when it is null. */
  public static <T> T b(T reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }
}
