/*
 * Receives posted messages from the boundary side, converts each to a WebMessage and forwards it,
 * with the reply handler wrapped as a JsReplyProxy, to the app's WebMessageListener. A message
 * whose payload type cannot be converted never reaches the listener.
 */
package webview.compat;

import android.net.Uri;
import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;

import boundary.BoundaryReflection;
import webcompat.WebMessage;
import webcompat.WebViewSupport.WebMessageListener;

public class WebMessageListenerAdapter implements WebMessageListenerBoundaryInterface {
    private WebMessageListener listener;

    public WebMessageListenerAdapter(WebMessageListener webMessageListener) {
        this.listener = webMessageListener;
    }

    @Override
    public String[] getSupportedFeatures() {
        // Declares both listener and array-buffer support to the boundary side.
        return new String[]{"WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER"};
    }

    @Override
    public void onPostMessage(WebView webView, InvocationHandler invocationHandler, Uri uri, boolean isMainFrame, InvocationHandler replyProxy) {
        WebMessage message = WebMessageConverter.convert(BoundaryReflection.castToBoundary(WebMessageBoundaryInterface.class, invocationHandler));
        // Null comes from WebMessageConverter for an unknown payload type; returning here skips
        // the listener and the reply-proxy wrap.
        if (message == null) {
            return;
        }
        this.listener.onPostMessage(webView, message, uri, isMainFrame, JsReplyProxy.wrap(replyProxy));
    }
}
