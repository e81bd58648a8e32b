// Stand-in for React Native's start of its runtime (ReactActivityDelegate.loadApp): it creates the
// ReactApplicationContext and the native modules of each package that the app's host lists, as
// React Native does before it loads the JS bundle, and makes the activity current. It runs no JS.
package com.cyririo.stubs;

import android.app.Activity;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(ReactActivityDelegate.class)
public class ShadowReactActivityDelegate {

  /** The native modules that JS has, by name. */
  public static final Map<String, NativeModule> modules = new LinkedHashMap<>();

  @RealObject private ReactActivityDelegate realDelegate;

  /**
   * Unlike React Native's loadApp, this makes no root view and sets none as the activity's content
   * view, so the activity shows nothing from React.
   */
  @Implementation
  protected void loadApp(String appKey) {
    Activity activity = ReflectionHelpers.callInstanceMethod(realDelegate, "getPlainActivity");
    ReactNativeHost host = ReflectionHelpers.callInstanceMethod(realDelegate, "getReactNativeHost");
    List<ReactPackage> packages = ReflectionHelpers.callInstanceMethod(host, "getPackages");
    ReactApplicationContext context = new ReactApplicationContext(activity.getApplicationContext());
    modules.clear();
    for (ReactPackage reactPackage : packages) {
      // A TurboReactPackage gives its modules lazily and does not support createNativeModules.
      if (reactPackage instanceof TurboReactPackage) {
        // Modules of a TurboReactPackage are therefore absent from modules, though React Native
        // would make them when JS first asks for them.
        continue;
      }
      for (NativeModule module : reactPackage.createNativeModules(context)) {
        modules.put(module.getName(), module);
      }
    }
    context.onHostResume(activity);
  }
}
