// Stand-in for the JavaScript side of React Native: ReactContext.getJSModule gives a proxy of the
// asked JS module that records and prints each call made to JS, such as emit(name, data).
package com.cyririo.stubs;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactContext;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ReactContext.class)
public class ShadowReactContext {

  /** The arguments of each call made to JS, in order: for emit, the event's name and data. */
  public static final List<Object[]> events = new ArrayList<>();

  @Implementation
  protected <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
        (proxy, method, args) -> {
          System.out.println("JS " + method.getName() + ": " + args[0] + " " + args[1]);
          events.add(args);
          // Every call to JS ends here and returns null, whereas React Native's proxy queues the
          // call for the JS thread.
          return null;
        }));
  }
}
