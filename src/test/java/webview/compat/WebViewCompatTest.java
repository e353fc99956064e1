/*
 * Tests the WebView compat layer under Robolectric against a fake provider built from dynamic
 * proxies. Each provider call is logged as a string and answered from a table of method names and
 * values. Feature flags are checked against the SDK level and the provider's feature list, and
 * messages are converted by payload type. A provider adapter is shown to pass calls through and to
 * wrap a message listener that the fake then calls back.
 */
package webview.compat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.webkit.WebViewClient;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import webcompat.WebMessage;

@RunWith(RobolectricTestRunner.class)
public class WebViewCompatTest {

  /**
   * Every call any fake receives, in order, as "name arg ..." strings; a String[] argument is
   * joined with commas.
   */
  private final List<String> calls = new ArrayList<>();
  /**
   * Arguments of the most recent call for each method name, so a test can fetch an object that the
   * code under test handed to the provider.
   */
  private final Map<String, Object[]> lastArgs = new HashMap<>();

  /** Computes an answer from the call's arguments. */
  private interface Answer {
    Object apply(Object[] args) throws Exception;
  }

  /**
   * A provider-side object: records each call as "name arg0 ..." and answers from name/value pairs
   * (an Answer value is run on the arguments).
   */
  private InvocationHandler fake(Object... answers) {
    Map<String, Object> byName = new HashMap<>();
    // Answers come in pairs, the method name at the even index and its answer after it; a later
    // pair for the same name replaces an earlier one.
    for (int i = 0; i < answers.length; i += 2) {
      byName.put((String) answers[i], answers[i + 1]);
    }
    return (proxy, method, args) -> {
      StringBuilder call = new StringBuilder(method.getName());
      // A method without parameters receives null args, which is treated as an empty array here.
      for (Object arg : args == null ? new Object[0] : args) {
        call.append(' ').append(arg instanceof String[] ? String.join(",", (String[]) arg) : arg);
      }
      calls.add(call.toString());
      lastArgs.put(method.getName(), args);
      Object answer = byName.get(method.getName());
      // An unlisted method answers null, and for a primitive return type the proxy then throws
      // NullPointerException.
      return answer instanceof Answer ? ((Answer) answer).apply(args) : answer;
    };
  }

  private static <T> T as(Class<T> type, InvocationHandler handler) {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
  }

  /**
   * Builds a fake message with one port: type 0 answers getAsString with the payload, and any
   * other type answers getAsArrayBuffer.
   */
  private InvocationHandler message(int type, Object payload) {
    return fake("getPorts", new InvocationHandler[] {fake()}, "getMessagePayload",
        fake("getType", type, type == 0 ? "getAsString" : "getAsArrayBuffer", payload));
  }

  @Before
  public void installProvider() {
    // Read once per class loader, on the first isInSupportedList: every test installs the same list.
    ProviderFactoryHolder.setFactory(new WebViewFactoryAdapter(as(WebViewProviderFactoryBoundaryInterface.class,
        fake("getSupportedFeatures", new String[] {"WEB_MESSAGE_ARRAY_BUFFER", "LISTED_ALT"}))));
  }

  @Test
  public void featureIsSupportedBySdkLevelOrByAlternateNameInProviderList() {
    // It is supported without being in the provider list, so the SDK check alone decides.
    WebViewFeatureFlag bySdk = new WebViewFeatureFlag.Sdk28Feature("SDK_ONLY", "SDK_ONLY");
    assertTrue(bySdk.isSupported());
    assertFalse(bySdk.isInSupportedList());
    // The second constructor argument is the name looked up in the provider list: "LISTED_ALT" is
    // listed and "OTHER" is not.
    assertTrue(new WebViewFeatureFlag.NeverSupportedFeature("LISTED", "LISTED_ALT").isSupported());
    assertFalse(new WebViewFeatureFlag.NeverSupportedFeature("LISTED_ALT", "OTHER").isSupported());
  }

  @Test
  public void messagesConvertByPayloadType() {
    WebMessage text = WebMessageConverter.convert(as(WebMessageBoundaryInterface.class, message(0, "hi")));
    assertEquals("hi", text.getData());
    assertEquals(1, text.getPorts().length);
    assertTrue(text.getPorts()[0] instanceof WebMessagePortAdapter);

    byte[] bytes = {1, 2, 3};
    WebMessage buffer = WebMessageConverter.convert(as(WebMessageBoundaryInterface.class, message(1, bytes)));
    assertArrayEquals(bytes, buffer.getArrayBuffer());

    // Type 7 is neither string nor array buffer, so conversion gives null.
    assertNull(WebMessageConverter.convert(as(WebMessageBoundaryInterface.class, message(7, null))));
  }

  @Test
  public void providerAdapterPassesCallsThroughAndWrapsListener() throws Exception {
    WebViewClient client = new WebViewClient();
    // createWebView answers with a fake whose getWebViewClient returns the real client object.
    WebViewFactoryAdapter factory = new WebViewFactoryAdapter(as(WebViewProviderFactoryBoundaryInterface.class,
        fake("createWebView", fake("getWebViewClient", client))));
    WebViewProviderAdapter adapter = new WebViewProviderAdapter(factory.createWebView(null));

    adapter.setMuted(true);
    adapter.removeListener("bridge");
    assertSame(client, adapter.getClient());

    List<Object[]> received = new ArrayList<>();
    adapter.addListener("bridge", new String[] {"*"},
        (view, msg, origin, mainFrame, reply) -> received.add(new Object[] {msg, reply}));
    // The newest log entry is the listener registration, with its name and the joined array.
    assertTrue(calls.get(calls.size() - 1).startsWith("addWebMessageListener bridge *"));

    // The provider calls back through the handler it was given; the reply proxy creates its peer.
    WebMessageListenerBoundaryInterface listener = as(WebMessageListenerBoundaryInterface.class,
        (InvocationHandler) lastArgs.get("addWebMessageListener")[2]);
    listener.onPostMessage(null, message(0, "ping"), null, true,
        fake("getOrCreatePeer", (Answer) args -> ((Callable<?>) args[0]).call()));
    assertEquals(1, received.size());
    assertEquals("ping", ((WebMessage) received.get(0)[0]).getData());
    assertTrue(received.get(0)[1] instanceof JsReplyProxy);
    // containsAll ignores order and extra entries, such as the getWebViewClient call.
    assertTrue(calls.containsAll(List.of("createWebView null", "setAudioMuted true", "removeWebMessageListener bridge")));
  }
}
