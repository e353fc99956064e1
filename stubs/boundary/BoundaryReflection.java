// Stand-in for org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil (WebView support-library boundary).
package boundary;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;

public final class BoundaryReflection {
    private BoundaryReflection() {}

    /** Wraps a handler as the given boundary interface; null stays null. */
    public static <T> T castToBoundary(Class<T> clazz, InvocationHandler invocationHandler) {
        if (invocationHandler == null) {
            return null;
        }
        return clazz.cast(Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[]{clazz}, invocationHandler));
    }

    /** A handler that calls the method of the same name and parameter types on the object; null stays null. */
    public static InvocationHandler createInvocationHandlerFor(final Object delegate) {
        if (delegate == null) {
            return null;
        }
        return new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                try {
                    return delegate.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(delegate, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
        };
    }

    public static boolean containsFeature(Collection<String> features, String soughtFeature) {
        return features.contains(soughtFeature);
    }
}
