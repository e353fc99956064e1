// Stand-in for androidx.webkit.internal.WebViewProviderFactory (AndroidX WebKit glue).
package webview.compat;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

/**
 * Declares only three methods, unlike the AndroidX interface, which also provides converters and
 * controllers.
 */
public interface WebViewProviderFactory {
    String[] getSupportedFeatures();

    WebViewProviderBoundaryInterface createWebView(WebView webView);

    StaticsBoundaryInterface getStatics();
}
