// Stand-in for org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface (WebView support-library boundary).
package org.chromium.support_lib_boundary;

import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;

public interface WebViewProviderFactoryBoundaryInterface {
    String[] getSupportedFeatures();

    /** A handler for a WebViewProviderBoundaryInterface. */
    InvocationHandler createWebView(WebView webView);

    /** A handler for a StaticsBoundaryInterface. */
    InvocationHandler getStatics();
}
