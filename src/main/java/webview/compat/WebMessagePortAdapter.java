/*
 * Holds a message-port boundary object cast from an InvocationHandler, giving WebMessageConverter
 * one MessagePort per port in a received message.
 */
package webview.compat;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface;

import boundary.BoundaryReflection;
import webcompat.MessagePort;

public class WebMessagePortAdapter extends MessagePort {
    private WebMessagePortBoundaryInterface port;

    public WebMessagePortAdapter(InvocationHandler invocationHandler) {
        this.port = BoundaryReflection.castToBoundary(WebMessagePortBoundaryInterface.class, invocationHandler);
    }
}
