// Stand-in for androidx.webkit.internal.WebViewGlueCommunicator (AndroidX WebKit glue): holds the provider's factory.
package webview.compat;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public final class ProviderFactoryHolder {
    private static volatile WebViewProviderFactory factory = new NoProviderFactory();

    private ProviderFactoryHolder() {}

    /** Never null: without a provider it is a factory that lists no features. */
    public static WebViewProviderFactory getFactory() {
        return factory;
    }

    /**
     * Installs the provider's factory, e.g. a WebViewFactoryAdapter. WebViewFeatureFlag reads the
     * feature list once, so this must come before the first isInSupportedList.
     */
    public static void setFactory(WebViewProviderFactory providerFactory) {
        // WebViewGlueCommunicator has no setter; it loads the provider itself.
        factory = providerFactory;
    }

    private static final class NoProviderFactory implements WebViewProviderFactory {
        @Override
        public String[] getSupportedFeatures() {
            return new String[0];
        }

        @Override
        public WebViewProviderBoundaryInterface createWebView(WebView webView) {
            throw new UnsupportedOperationException("No WebView provider");
        }

        @Override
        public StaticsBoundaryInterface getStatics() {
            throw new UnsupportedOperationException("No WebView provider");
        }
    }
}
