// Stand-in for org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface (WebView support-library boundary); no member is called.
package org.chromium.support_lib_boundary;

public interface WebMessagePortBoundaryInterface {
}
