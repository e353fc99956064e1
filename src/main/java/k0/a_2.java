package k0;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class a_2 implements Provider {

  // Marks a value that has not been computed yet
  private static final Object c = new Object();

  /**
   * Both fields are volatile so the unlocked first read in get sees a fully published value.
   */
  private volatile Provider a;

  /**
   * Holds the sentinel until the first get; null is a valid cached value because it differs from
   * the sentinel.
   */
  private volatile Object b = c;

  private a_2(Provider provider) {
    this.a = provider;
  }

  public static Provider a(Provider provider) {
    Preconditions.checkNotNull(provider);
    // It is a no-op to cache an already scoped provider
    if (provider instanceof a_2) {
      return provider;
    }
    return new a_2(provider);
  }

  @Override
  public Object get() {
    Object result = b;
    if (result == c) {
      synchronized (this) {
        // Read again under the lock because another thread may have filled the cache in the
        // meantime.
        result = b;
        if (result == c) {
          result = a.get();
          // If a.get() called back into this get, b is already set and must match result.
          b = b(b, result);

          /*
           * Null out the reference to the provider. We are never going to need it again, so we can
           * make it eligible for GC.
           */
          a = null;
        }
      }
    }
    return result;
  }

  /**
   * Handles reentrant calls to the scoped provider. A valid reentrant call returns the same value
   * as the one already cached; any other value means a circular dependency.
   */
  public static Object b(Object cachedValue, Object newValue) {
    // Only the sentinel or the very same object passes; an equal but different object still
    // throws.
    if (cachedValue != c && cachedValue != newValue) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning different results: "
              + cachedValue
              + " & "
              + newValue
              + ". This is likely due to a circular dependency.");
    }
    return newValue;
  }
}
