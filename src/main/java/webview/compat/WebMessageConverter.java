/*
 * Turns a boundary web message into a WebMessage. Each port handler is wrapped in a
 * WebMessagePortAdapter. The data is read plainly when the array-buffer feature is missing from
 * the provider's list, and otherwise from a typed payload as a string or an array buffer. Payload
 * types other than 0 and 1 yield null.
 */
package webview.compat;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface;

import boundary.BoundaryReflection;
import webcompat.MessagePort;
import webcompat.WebMessage;

public abstract class WebMessageConverter implements WebMessageBoundaryInterface {
    private static final String[] arrayBufferFeature = {"WEB_MESSAGE_ARRAY_BUFFER"};

    private static MessagePort[] convertPorts(InvocationHandler[] invocationHandlerArr) {
        // One port per handler, in the same order; an empty handler array gives an empty port
        // array.
        MessagePort[] messagePortArr = new MessagePort[invocationHandlerArr.length];
        for (int i = 0; i < invocationHandlerArr.length; i++) {
            messagePortArr[i] = new WebMessagePortAdapter(invocationHandlerArr[i]);
        }
        return messagePortArr;
    }

    public static WebMessage convert(WebMessageBoundaryInterface webMessageBoundaryInterface) {
        MessagePort[] ports = convertPorts(webMessageBoundaryInterface.getPorts());
        // Only the provider's advertised list is checked here, not isSupported, so the SDK level
        // plays no part in choosing the path.
        if (!WebViewFeatures.WEB_MESSAGE_ARRAY_BUFFER.isInSupportedList()) {
            return new WebMessage(webMessageBoundaryInterface.getData(), ports);
        }
        WebMessagePayloadBoundaryInterface webMessagePayloadBoundaryInterface = BoundaryReflection.castToBoundary(WebMessagePayloadBoundaryInterface.class, webMessageBoundaryInterface.getMessagePayload());
        int type = webMessagePayloadBoundaryInterface.getType();
        // Type 0 reads a string and type 1 an array buffer. Any other type returns null, which
        // WebMessageListenerAdapter drops without calling its listener.
        if (type != 0) {
            if (type != 1) {
                return null;
            }
            return new WebMessage(webMessagePayloadBoundaryInterface.getAsArrayBuffer(), ports);
        }
        return new WebMessage(webMessagePayloadBoundaryInterface.getAsString(), ports);
    }
}
