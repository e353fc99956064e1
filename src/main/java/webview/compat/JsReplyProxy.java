/*
 * Wraps a reply-proxy boundary object, cast from a raw InvocationHandler, in an ApiObject. The
 * wrap method asks the boundary for its peer and builds a new JsReplyProxy only through the
 * Callable it passes to getOrCreatePeer.
 */
package webview.compat;

import java.lang.reflect.InvocationHandler;
import java.util.concurrent.Callable;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

import boundary.BoundaryReflection;
import webcompat.ApiObject;

public class JsReplyProxy extends ApiObject {
    private JsReplyProxyBoundaryInterface boundary;

    public JsReplyProxy(JsReplyProxyBoundaryInterface jsReplyProxyBoundaryInterface) {
        this.boundary = jsReplyProxyBoundaryInterface;
    }

    public static JsReplyProxy wrap(InvocationHandler invocationHandler) {
        final JsReplyProxyBoundaryInterface jsReplyProxyBoundaryInterface = BoundaryReflection.castToBoundary(JsReplyProxyBoundaryInterface.class, invocationHandler);
        // The Callable captures the cast boundary so the new peer wraps that same object; the
        // returned peer is cast to JsReplyProxy.
        return (JsReplyProxy) jsReplyProxyBoundaryInterface.getOrCreatePeer(new Callable() {
            @Override
            public Object call() {
                return new JsReplyProxy(jsReplyProxyBoundaryInterface);
            }
        });
    }
}
