// Stand-in for org.chromium.support_lib_boundary.WebMessageBoundaryInterface (WebView support-library boundary).
package org.chromium.support_lib_boundary;

import java.lang.reflect.InvocationHandler;

public interface WebMessageBoundaryInterface {
    String getData();

    /** A handler for a WebMessagePayloadBoundaryInterface. */
    InvocationHandler getMessagePayload();

    /** Handlers for WebMessagePortBoundaryInterface objects. */
    InvocationHandler[] getPorts();
}
