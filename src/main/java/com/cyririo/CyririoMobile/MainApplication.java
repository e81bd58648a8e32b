/*
 * Sets up React Native for the app. The host runs the index bundle on Hermes with the old
 * architecture and developer support off, and registers the core package plus the bridge, battery
 * and MSAL packages. onCreate prepares native library loading before any activity starts.
 */
package com.cyririo.CyririoMobile;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.reactlibrary.RNMsalPluginPackage;
import com.tornevex.BatteryManagerPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost mReactNativeHost = new DefaultReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      // AppStartTest expects the modules in this order: CyririoBridgeModule, BatteryManager,
      // RNMsalPlugin.
      return Arrays.<ReactPackage>asList(
          new MainReactPackage(),
          new CyririoBridgeModulePackage(),
          new BatteryManagerPackage(),
          new RNMsalPluginPackage());
    }

    @Override
    protected String getJSMainModuleName() {
      return "index";
    }

    @Override
    protected boolean isNewArchEnabled() {
      return false;
    }

    @Override
    protected Boolean isHermesEnabled() {
      return true;
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    SoLoader.init(this, false);
  }
}
