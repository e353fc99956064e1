// Stand-in for org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface (WebView support-library boundary).
package org.chromium.support_lib_boundary;

import java.util.concurrent.Callable;

public interface JsReplyProxyBoundaryInterface {
    /** Returns the compat object bound to this provider object, creating it with the callable the first time. */
    Object getOrCreatePeer(Callable<Object> creationCallable);
}
