// Stand-in for com.google.firebase.tracing.FirebaseTrace (firebase-common): named sections of the Android system trace.
package componentregistrar;

import android.os.Trace;

public final class FirebaseTrace {
  private FirebaseTrace() {}

  public static void pushTrace(String name) {
    Trace.beginSection(name);
  }

  public static void popTrace() {
    Trace.endSection();
  }
}
