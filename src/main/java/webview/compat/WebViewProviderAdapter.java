/*
 * Thin wrapper over a WebView provider boundary that forwards listener registration and removal,
 * client lookup and audio muting. addListener wraps the app's listener in a
 * WebMessageListenerAdapter and an invocation handler, so posted messages come back through that
 * adapter's onPostMessage. removeListener takes the same jsObjectName used when registering.
 */
package webview.compat;

import android.webkit.WebViewClient;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

import boundary.BoundaryReflection;
import webcompat.WebViewSupport.WebMessageListener;

public class WebViewProviderAdapter {
    WebViewProviderBoundaryInterface provider;

    public WebViewProviderAdapter(WebViewProviderBoundaryInterface webViewProviderBoundaryInterface) {
        this.provider = webViewProviderBoundaryInterface;
    }

    public void addListener(String jsObjectName, String[] allowedOriginRules, WebMessageListener webMessageListener) {
        this.provider.addWebMessageListener(jsObjectName, allowedOriginRules, BoundaryReflection.createInvocationHandlerFor(new WebMessageListenerAdapter(webMessageListener)));
    }

    public WebViewClient getClient() {
        return this.provider.getWebViewClient();
    }

    public void removeListener(String jsObjectName) {
        this.provider.removeWebMessageListener(jsObjectName);
    }

    public void setMuted(boolean muted) {
        this.provider.setAudioMuted(muted);
    }
}
