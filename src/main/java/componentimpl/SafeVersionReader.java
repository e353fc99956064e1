package componentimpl;

import kotlin.KotlinVersion;

/**
 * Reads the Kotlin runtime version, or null when Kotlin is not on the classpath.
 */
public abstract class SafeVersionReader {
  /**
   * Catching NoClassDefFoundError lets callers run without the Kotlin runtime present.
   */
  public static String getVersion() {
    try {
      return KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError e) {
      return null;
    }
  }
}
