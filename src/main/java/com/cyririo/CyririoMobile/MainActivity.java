package com.cyririo.CyririoMobile;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactActivityDelegate;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.i18nmanager.I18nUtil;

/**
 * React Native host activity for the "Cyririo" component. It is also allowed to show over the
 * lock screen and turn the screen on.
 */
public class MainActivity extends ReactActivity {

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "Cyririo";
  }

  /**
   * Returns the instance of the {@link ReactActivityDelegate}. Here we use a util class {@link
   * DefaultReactActivityDelegate} which enables Fabric when requested.
   */
  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new DefaultReactActivityDelegate(
        this,
        getMainComponentName(),
        // If you opted-in for the New Architecture, we enable the Fabric Renderer.
        DefaultNewArchitectureEntryPoint.getFabricEnabled());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setTheme(R.style.AppTheme);
    // Passing null means no saved instance state is restored when the activity is recreated.
    super.onCreate(null);
    I18nUtil sharedI18nUtilInstance = I18nUtil.getInstance();
    sharedI18nUtilInstance.allowRTL(this, true);
    Intent intent = getIntent();
    String action = intent.getAction();
    Uri data = intent.getData();
  
    // API 27 and above use the activity methods and request keyguard dismissal. Older versions use
    // the equivalent window flags.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      setShowWhenLocked(true); 
      setTurnScreenOn(true);    
      KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
      keyguardManager.requestDismissKeyguard(this, null);
    } else {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }
    // Without overlay permission, the notification named by the NOTIFICATION_ID extra is cancelled
    // here. When the extra is absent, -1 is passed.
    if (!Settings.canDrawOverlays(this)) {
      Log.e("notificationActivity",String.valueOf(getIntent().getIntExtra("NOTIFICATION_ID", -1) ));
      NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager.cancel(getIntent().getIntExtra("NOTIFICATION_ID", -1));
      // Stops the ringtone that LockScreenActivity may be playing.
      if (LockScreenActivity.ringtone != null) {
        LockScreenActivity.ringtone.stop();
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Rebroadcasts every configuration change as an "onConfigurationChanged" intent, with the new
    // Configuration in the "newConfig" extra.
    Intent intent = new Intent("onConfigurationChanged");
    intent.putExtra("newConfig", newConfig);
    this.sendBroadcast(intent);
  }

  /**
   * Emits through the React context held by CyririoBridgeModule. That context must be set
   * before any call.
   */
  public static void sendEventToJavaScript(String eventName, WritableMap eventData) {
    CyririoBridgeModule.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit(eventName, eventData);
  }
}
