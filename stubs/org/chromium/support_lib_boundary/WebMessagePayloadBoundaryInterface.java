// Stand-in for org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface (WebView support-library boundary).
package org.chromium.support_lib_boundary;

public interface WebMessagePayloadBoundaryInterface {
    /** 0 for a string, 1 for an array buffer. */
    int getType();

    String getAsString();

    byte[] getAsArrayBuffer();
}
