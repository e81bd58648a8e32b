/*
 * Exposes BatteryManagerModule to React Native as this package's single native module, with no
 * view managers.
 */
package com.tornevex;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BatteryManagerPackage implements ReactPackage {
  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

  @Override 
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // A new mutable list is built on each call, holding one module bound to the supplied context.
    List<NativeModule> mList = new ArrayList<>();
    mList.add(new BatteryManagerModule(reactContext));
    return mList;
  }
}
