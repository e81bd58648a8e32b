/*
 * A bridge module with no methods of its own, which JavaScript finds under the name RNMsalPlugin.
 */
package com.reactlibrary;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class RNMsalPlugin extends ReactContextBaseJavaModule {

  public RNMsalPlugin(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "RNMsalPlugin";
  }
}
