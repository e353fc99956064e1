// Stand-in for Firebase's GlobalLibraryVersionRegistrar (firebase-common, com.google.firebase.platforminfo).
package componentimpl;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class GlobalLibraryVersionRegistrar {
  private static final GlobalLibraryVersionRegistrar INSTANCE = new GlobalLibraryVersionRegistrar();

  private final Set<LibraryVersion> infos = new LinkedHashSet<>();

  GlobalLibraryVersionRegistrar() {}

  /** The process-wide registrar. */
  public static GlobalLibraryVersionRegistrar getInstance() {
    return INSTANCE;
  }

  public void registerVersion(String sdkName, String version) {
    synchronized (infos) {
      infos.add(LibraryVersion.create(sdkName, version));
    }
  }

  /** A copy in registration order; later registrations do not change it. */
  public Set<LibraryVersion> getRegisteredVersions() {
    synchronized (infos) {
      return Collections.unmodifiableSet(new LinkedHashSet<>(infos));
    }
  }
}
