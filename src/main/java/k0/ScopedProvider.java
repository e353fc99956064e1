package k0;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Wraps a Provider so that its value is computed once and the same value is returned by every
 * later get, even across threads.
 */
public final class ScopedProvider implements Provider {

  // Marks a value that has not been computed yet
  private static final Object UNINITIALIZED = new Object();

  /**
   * Both fields are volatile so the unlocked first read in get sees a fully published value.
   */
  private volatile Provider provider;

  /**
   * Holds the sentinel until the first get; null is a valid cached value because it differs from
   * the sentinel.
   */
  private volatile Object instance = UNINITIALIZED;

  private ScopedProvider(Provider provider) {
    this.provider = provider;
  }

  public static Provider of(Provider provider) {
    // A null provider fails here at once, not on the first get.
    Preconditions.checkNotNull(provider);
    // It is a no-op to cache an already scoped provider
    if (provider instanceof ScopedProvider) {
      return provider;
    }
    return new ScopedProvider(provider);
  }

  @Override
  public Object get() {
    // Fast path: once the value is cached, get takes one volatile read and no lock.
    Object result = instance;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        // Read again under the lock because another thread may have filled the cache in the
        // meantime.
        result = instance;
        if (result == UNINITIALIZED) {
          // Runs under the lock. A recursive get from the same thread enters the lock again,
          // because Java monitors are reentrant.
          result = provider.get();
          // If provider.get() called back into this get, instance is already set and must match
          // result.
          instance = reentrantCheck(instance, result);

          /*
           * Null out the reference to the provider. We are never going to need it again, so we can
           * make it eligible for GC.
           */
          provider = null;
        }
      }
    }
    return result;
  }

  /**
   * Handles reentrant calls to the scoped provider. A valid reentrant call returns the same value
   * as the one already cached; any other value means a circular dependency.
   */
  public static Object reentrantCheck(Object cachedValue, Object newValue) {
    // Only the sentinel or the very same object passes; an equal but different object still
    // throws.
    if (cachedValue != UNINITIALIZED && cachedValue != newValue) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning different results: "
              + cachedValue
              + " & "
              + newValue
              + ". This is likely due to a circular dependency.");
    }
    // Example: cached sentinel with new X gives X; cached X with new X gives X; cached X with new
    // Y throws.
    return newValue;
  }
}
