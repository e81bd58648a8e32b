/*
 * Calls the bridge module's device jobs the way React Native does: it finds the @ReactMethod by
 * name, invokes it reflectively and reads the answers from a callback. Each job answers with two
 * arguments, null and a boolean. The tests steer that boolean through Robolectric's package
 * manager, overlay setting and camera manager. Jobs that start activities are checked through the
 * next started intent, and the torch change is checked as an event sent to JavaScript.
 */
package com.cyririo.CyririoMobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;

import com.cyririo.stubs.Launcher;
import com.cyririo.stubs.ShadowReactActivityDelegate;
import com.cyririo.stubs.ShadowReactContext;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReactMethod;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSettings;

/** The bridge's device jobs, called as React Native calls a @ReactMethod: by reflection. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

  private final Application app = RuntimeEnvironment.getApplication();
  private final CameraManager cameraManager = app.getSystemService(CameraManager.class);
  /**
   * Every callback call appends its arguments. assertAnswer takes the oldest, so answers are
   * checked in the order the jobs ran.
   */
  private final List<Object[]> answers = new ArrayList<>();
  private final Callback callback = args -> answers.add(args);
  private Activity mainActivity;
  private CyririoBridgeModule module;

  @Before
  public void startApp() throws Exception {
    mainActivity = Launcher.launch();
    module = (CyririoBridgeModule) ShadowReactActivityDelegate.modules.get("CyririoBridgeModule");
    ShadowReactContext.events.clear();
  }

  private void call(CyririoBridgeModule target, String name, Object... args) throws Exception {
    // Takes the first declared method that has that name and @ReactMethod, so overloads are not
    // told apart. A renamed method or a lost annotation ends in NoSuchMethodException.
    for (Method method : CyririoBridgeModule.class.getDeclaredMethods()) {
      if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
        method.setAccessible(true);
        // A failure inside the job arrives wrapped in InvocationTargetException.
        method.invoke(target, args);
        return;
      }
    }
    throw new NoSuchMethodException(name);
  }

  private void assertAnswer(boolean value) {
    // remove(0) throws if the job never answered.
    assertArrayEquals(new Object[] {null, value}, answers.remove(0));
  }

  @Test
  public void cameraFeaturesAnswerWhetherTheDeviceHasThem() throws Exception {
    PackageManager packageManager = app.getPackageManager();
    shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
    shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
    call(module, "hasFrontCamera", callback);
    assertAnswer(true);
    call(module, "hasFlash", callback);
    assertAnswer(false);

    // Flipping both features shows that the answers follow the device and are not fixed values.
    shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false);
    shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    call(module, "hasFrontCamera", callback);
    assertAnswer(false);
    call(module, "hasFlash", callback);
    assertAnswer(true);
  }

  @Test
  public void canDrawOverlaysAnswersThePermissionsState() throws Exception {
    ShadowSettings.setCanDrawOverlays(true);
    call(module, "canDrawOverlays", callback);
    assertAnswer(true);
    ShadowSettings.setCanDrawOverlays(false);
    call(module, "canDrawOverlays", callback);
    assertAnswer(false);
  }

  @Test
  public void toggleTorchAnswersFalseWithNoCamera() throws Exception {
    // With no camera added, the answer is false.
    call(module, "toggleTorch", true, callback);
    assertAnswer(false);
  }

  @Test
  public void toggleTorchTurnsTheTorchOnAndTheChangeReachesJavaScript() throws Exception {
    // Camera 0, with default characteristics, is the only camera.
    shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
    // The torch callback is registered first so the change reaches JavaScript. Events from
    // registering are then dropped, so only the toggle's event is counted.
    call(module, "registerTorchCallback");
    ShadowReactContext.events.clear();

    call(module, "toggleTorch", true, callback);

    assertAnswer(true);
    assertTrue(shadowOf(cameraManager).getTorchMode("0"));
    assertEquals(1, ShadowReactContext.events.size());
    assertEquals("onTorchModeChanged", ShadowReactContext.events.get(0)[0]);
    assertTrue(((ReadableMap) ShadowReactContext.events.get(0)[1]).getBoolean("isTorchOn"));
  }

  @Test
  public void xiaomiPermissionScreenOpensOnlyWhileOverlayPermissionIsMissing() throws Exception {
    ShadowSettings.setCanDrawOverlays(false);
    call(module, "showXiaomiOtherPermissionScreen");
    // With overlay permission missing, the MIUI permission editor opens for this package.
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals("miui.intent.action.APP_PERM_EDITOR", started.getAction());
    assertEquals("com.miui.securitycenter", started.getComponent().getPackageName());
    assertEquals(app.getPackageName(), started.getStringExtra("extra_pkgname"));

    ShadowSettings.setCanDrawOverlays(true);
    call(module, "showXiaomiOtherPermissionScreen");
    // With the permission granted, nothing is started.
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void backToAppBringsTheLauncherActivityForward() throws Exception {
    call(module, "backToApp");
    Intent fromActivity = shadowOf(mainActivity).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), fromActivity.getComponent().getClassName());
    // From the activity, the existing MainActivity is brought forward.
    assertTrue((fromActivity.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

    CyririoBridgeModule noActivity = (CyririoBridgeModule) new CyririoBridgeModulePackage()
        .createNativeModules(new ReactApplicationContext(app)).get(0);
    call(noActivity, "backToApp");
    Intent fromApp = shadowOf(app).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), fromApp.getComponent().getClassName());
    assertTrue((fromApp.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
  }
}
