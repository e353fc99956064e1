/*
 * Adapts the provider-factory boundary to WebViewProviderFactory. The feature list is passed
 * through unchanged, while createWebView and getStatics run the boundary's results through
 * castToBoundary to get their typed boundary interfaces.
 */
package webview.compat;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

import boundary.BoundaryReflection;

public class WebViewFactoryAdapter implements WebViewProviderFactory {
    final WebViewProviderFactoryBoundaryInterface boundary;

    public WebViewFactoryAdapter(WebViewProviderFactoryBoundaryInterface boundary) {
        this.boundary = boundary;
    }

    @Override
    public String[] getSupportedFeatures() {
        return this.boundary.getSupportedFeatures();
    }

    @Override
    public WebViewProviderBoundaryInterface createWebView(WebView webView) {
        // castToBoundary turns the boundary's result into the typed provider interface that
        // WebViewProviderAdapter takes.
        return BoundaryReflection.castToBoundary(WebViewProviderBoundaryInterface.class, this.boundary.createWebView(webView));
    }

    @Override
    public StaticsBoundaryInterface getStatics() {
        return BoundaryReflection.castToBoundary(StaticsBoundaryInterface.class, this.boundary.getStatics());
    }
}
