/*
 * A bridge module with no methods; JavaScript finds it as BatteryManager, the name getName
 * returns, not under the class name.
 */
package com.tornevex;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class BatteryManagerModule extends ReactContextBaseJavaModule {

  public BatteryManagerModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "BatteryManager";
  }
}
