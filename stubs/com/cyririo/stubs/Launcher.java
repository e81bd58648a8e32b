// Stand-in for a phone: starts the app's launcher activity under Robolectric, as a phone would,
// and prints which native modules JS then has. Run it with the README's start command.
package com.cyririo.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowKeyguardManager;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

  /** Starts the activity that the manifest names as launcher, and gives it back resumed. */
  public static Activity launch() throws ClassNotFoundException {
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).get();
  }

  /** Starts an activity of the app with the given intent, on a locked phone, up to resumed. */
  public static <T extends Activity> ActivityController<T> start(Class<T> activity, Intent intent) {
    ShadowKeyguardManager keyguard = shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class));
    keyguard.setKeyguardLocked(true);
    keyguard.setIsDeviceLocked(true);
    Robolectric.setupContentProvider(PicassoProvider.class);
    return Robolectric.buildActivity(activity, intent).setup();
  }

  @Test
  public void start() throws ClassNotFoundException {
    Activity activity = launch();
    // modules stays empty unless the started activity's delegate ran loadApp while it was set up.
    System.out.println("Started " + activity.getClass().getName()
        + "; native modules JS has: " + ShadowReactActivityDelegate.modules.keySet());
  }
}
