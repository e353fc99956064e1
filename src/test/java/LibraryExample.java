/*
 * Shares process-wide state with the rest of the test run. It adds a version to the
 * GlobalLibraryVersionRegistrar singleton and replaces the factory in ProviderFactoryHolder, and
 * both changes outlast this method.
 */
import componentimpl.ComponentFactory;
import componentimpl.GlobalLibraryVersionRegistrar;
import componentimpl.LibraryVersionComponent;
import componentimpl.UserAgentPublisher;
import componentregistrar.TracingComponentRegistrar;
import components.Component;
import components.ComponentContainer;

import java.lang.reflect.InvocationHandler;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import boundary.BoundaryReflection;
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import webcompat.WebMessage;
import webview.compat.ProviderFactoryHolder;
import webview.compat.WebMessageConverter;
import webview.compat.WebViewFactoryAdapter;
import webview.compat.WebViewFeatures;

/**
 * Calls each library part as a caller would and prints what it returns (Robolectric hosts android.*).
 * A plain `mvn test` leaves it out: mvn -q test -Dtest=LibraryExample
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
  /**
   * There are no assertions, so the test passes unless a call throws.
   */
  @Test
  public void run() {
    // componentimpl: a container with two libraries' versions; one more is registered later.
    Set<Object> versions = new LinkedHashSet<>();
    // setOf hands back the same live set for any type, so entries added to versions later are seen
    // through it; get returns null for every type.
    ComponentContainer container = new ComponentContainer() {
      @Override public <T> T get(Class<T> type) { return null; }
      @Override @SuppressWarnings("unchecked") public <T> Set<T> setOf(Class<T> type) { return (Set<T>) versions; }
    };
    // Each version component's factory runs on the container, and its product goes into the set
    // that setOf returns.
    versions.add(ComponentFactory.dependencyOf("maps", "1.2").getFactory().create(container));
    versions.add(ComponentFactory.dependencyOf("ads", "3.0").getFactory().create(container));
    UserAgentPublisher publisher =
        (UserAgentPublisher) LibraryVersionComponent.createComponent().getFactory().create(container);
    System.out.println("componentimpl: user agent \"" + publisher.getUserAgent() + "\"");
    // This registers through the singleton after the publisher already exists, so the second print
    // shows whether getUserAgent picks up later registrations.
    GlobalLibraryVersionRegistrar.getInstance().registerVersion("billing", "5.1");
    System.out.println("componentimpl: after one more \"" + publisher.getUserAgent() + "\"");

    // componentregistrar: a named component gets a traced factory, an unnamed one is kept.
    Component<String> named = Component.builder(String.class).name("greeter").factory(c -> "hello").build();
    Component<String> unnamed = Component.builder(String.class).factory(c -> "plain").build();
    // The registrar is a lambda returning the two components in this order, and the print indexes
    // out by position, relying on that order being kept.
    List<Component<?>> out = new TracingComponentRegistrar().processRegistrar(() -> List.of(named, unnamed));
    // create(null) passes no container; the wrapped lambda ignores its argument.
    System.out.println("componentregistrar: " + out.size() + " components, named wrapped " + (out.get(0) != named)
        + ", unnamed kept " + (out.get(1) == unnamed) + ", created " + out.get(0).getFactory().create(null));

    // k0: a scoped provider runs its delegate once.
    int[] calls = {0};
    // calls is a one-element array because a lambda cannot assign a captured local. Each delegate
    // run raises it and puts the count in the value, so the print shows how often get reached the
    // delegate.
    javax.inject.Provider scoped = k0.ScopedProvider.of(() -> "value #" + ++calls[0]);
    System.out.println("k0: get " + scoped.get() + ", get " + scoped.get() + ", delegate ran " + calls[0]);

    // l: the ordered map; add three, remove one, iterate.
    l.IndexedOrderedMap map = new l.IndexedOrderedMap();
    map.putIfAbsent("one", 1);
    map.putIfAbsent("two", 2);
    map.putIfAbsent("three", 3);
    // This removes the middle one of three keys; iteration then shows which entries remain and in
    // what order.
    System.out.print("l: removed " + map.remove("two") + ", entries");
    for (Object entry : map) {
      System.out.print(" " + entry);
    }
    System.out.println(", size " + map.size());

    // webview/compat: a provider listing its features; two messages converted; a flag asked.
    String[] features = {"WEB_MESSAGE_ARRAY_BUFFER"};
    // The boundary proxy answers every method call with the features array, so any feature-list
    // query sees only that one name.
    ProviderFactoryHolder.setFactory(new WebViewFactoryAdapter(BoundaryReflection.castToBoundary(
        WebViewProviderFactoryBoundaryInterface.class, (proxy, method, args) -> features)));
    for (Object payload : new Object[] {"hi there", new byte[] {1, 2, 3}}) {
      WebMessage message = WebMessageConverter.convert(new WebMessageBoundaryInterface() {
        // Null here, so only the payload handler carries the message content.
        @Override public String getData() { return null; }
        @Override public InvocationHandler[] getPorts() { return new InvocationHandler[0]; }
        @Override public InvocationHandler getMessagePayload() {
          // Code 0 marks a string payload and 1 any other payload. The handler returns this code
          // for getType and the payload itself for every other call.
          int type = payload instanceof String ? 0 : 1;
          return (proxy, method, args) -> method.getName().equals("getType") ? type : payload;
        }
      });
      System.out.println("webview/compat: string " + message.getData()
          + ", array buffer " + Arrays.toString(message.getArrayBuffer()));
    }
    // This is asked only after the one-feature factory above is installed.
    System.out.println("webview/compat: " + WebViewFeatures.WEB_MESSAGE_ARRAY_BUFFER.getName() + " supported "
        + WebViewFeatures.WEB_MESSAGE_ARRAY_BUFFER.isSupported());
  }
}
