/*
 * Robolectric checks of what happens once the app starts. The packages must register their modules
 * by name and in order, and events must reach JavaScript. MainActivity must cancel the
 * notification named in its intent when overlay permission is missing, and configuration changes
 * must be rebroadcast. The stub shadows keep modules in a map by name and record every sent event
 * as a name and data pair in a static list.
 */
package com.cyririo.CyririoMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;

import com.cyririo.stubs.Launcher;
import com.cyririo.stubs.ShadowReactActivityDelegate;
import com.cyririo.stubs.ShadowReactContext;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.reactlibrary.RNMsalPlugin;
import com.tornevex.BatteryManagerModule;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * The event list is static and outlives each test, so it is emptied first; otherwise the counts
   * would include earlier tests' events.
   */
  @Before
  public void clearEvents() {
    ShadowReactContext.events.clear();
  }

  @Test
  public void eachPackageCreatesItsModuleUnderItsName() throws Exception {
    Launcher.launch();
    // The lists are compared in order, so reordering getPackages fails this test.
    assertEquals(Arrays.asList("CyririoBridgeModule", "BatteryManager", "RNMsalPlugin"),
        new ArrayList<>(ShadowReactActivityDelegate.modules.keySet()));
    assertEquals(CyririoBridgeModule.class, ShadowReactActivityDelegate.modules.get("CyririoBridgeModule").getClass());
    assertEquals(BatteryManagerModule.class, ShadowReactActivityDelegate.modules.get("BatteryManager").getClass());
    assertEquals(RNMsalPlugin.class, ShadowReactActivityDelegate.modules.get("RNMsalPlugin").getClass());
  }

  @Test
  public void eventSentAfterStartReachesJavaScript() throws Exception {
    Launcher.launch();
    WritableMap data = Arguments.createMap();
    data.putString("callUUID", "c1");
    MainActivity.sendEventToJavaScript("androidAnswerCall", data);
    assertEquals(1, ShadowReactContext.events.size());
    assertEquals("androidAnswerCall", ShadowReactContext.events.get(0)[0]);
    // assertSame requires the very map that was handed in, not an equal copy.
    assertSame(data, ShadowReactContext.events.get(0)[1]);
  }

  @Test
  public void startWithoutOverlayPermissionCancelsTheNamedNotification() throws Exception {
    // Two notifications, 7 and 8, are posted, and only 7 is named in the start intent. 7 must go
    // and 8 must stay, which shows the cancel uses the extra and does not clear everything.
    ShadowSettings.setCanDrawOverlays(false);
    NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
    Notification notification = new Notification.Builder(app, "fcm_call_channel")
        .setSmallIcon(R.drawable.ic_notification).build();
    notificationManager.notify(7, notification);
    notificationManager.notify(8, notification);

    Launcher.start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("NOTIFICATION_ID", 7));

    assertNull(shadowOf(notificationManager).getNotification(7));
    assertNotNull(shadowOf(notificationManager).getNotification(8));
  }

  @Test
  public void configurationChangeIsBroadcastWithTheNewConfiguration() throws Exception {
    ActivityController<MainActivity> controller =
        Launcher.start(MainActivity.class, new Intent(app, MainActivity.class));
    // A copy of the current configuration that differs only in orientation, so the broadcast's
    // orientation shows which configuration was sent.
    Configuration newConfig = new Configuration(app.getResources().getConfiguration());
    newConfig.orientation = Configuration.ORIENTATION_LANDSCAPE;
    controller.configurationChange(newConfig);

    List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
    // Only the latest broadcast is checked, so broadcasts sent while the activity was starting do
    // not matter.
    Intent broadcast = broadcasts.get(broadcasts.size() - 1);
    assertEquals("onConfigurationChanged", broadcast.getAction());
    assertEquals(Configuration.ORIENTATION_LANDSCAPE,
        broadcast.getParcelableExtra("newConfig", Configuration.class).orientation);
  }
}
