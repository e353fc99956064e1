// Stand-in for org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface (WebView support-library boundary).
package org.chromium.support_lib_boundary;

import android.webkit.WebViewClient;

import java.lang.reflect.InvocationHandler;

public interface WebViewProviderBoundaryInterface {
    /** The listener is a handler for a WebMessageListenerBoundaryInterface. */
    void addWebMessageListener(String jsObjectName, String[] allowedOriginRules, InvocationHandler listener);

    void removeWebMessageListener(String jsObjectName);

    WebViewClient getWebViewClient();

    void setAudioMuted(boolean muted);
}
