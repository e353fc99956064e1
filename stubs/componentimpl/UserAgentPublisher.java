// Stand-in for Firebase's UserAgentPublisher (firebase-common, com.google.firebase.platforminfo).
package componentimpl;

public interface UserAgentPublisher {
  String getUserAgent();
}
