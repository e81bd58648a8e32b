/*
 * Drives the incoming call on the Android 11 path. Before each test, SDK_INT is forced to 30, the
 * app is launched and displayCallingNotification is called. The setup keeps the posted
 * notification and the id read back from its full-screen intent. The notification actions are
 * replayed as broadcasts through fire, and the full-screen intent starts LockScreenActivity. Each
 * check counts the recorded events, looks up the notification by that id, or inspects the started
 * activities. restoreSdk puts SDK_INT back after every test.
 */
package com.cyririo.CyririoMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyririo.stubs.Launcher;
import com.cyririo.stubs.ShadowReactActivityDelegate;
import com.cyririo.stubs.ShadowReactContext;
import com.facebook.react.bridge.ReadableMap;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The incoming call on Android 11 and below: the notification, its actions and LockScreenActivity. */
@RunWith(RobolectricTestRunner.class)
public class CallNotificationTest {

  private final Application app = RuntimeEnvironment.getApplication();
  private final NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
  /**
   * Saved before any change so restoreSdk can undo the static SDK_INT edit, which would otherwise
   * carry into later tests.
   */
  private final int sdk = Build.VERSION.SDK_INT;
  private Notification notification;
  private int notificationId;

  @Before
  public void showCallOnAndroid11() throws Exception {
    // Set before launching and showing the call, so displayCallingNotification sees Android 11 and
    // posts its own notification.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
    Launcher.launch();
    CyririoBridgeModule module = (CyririoBridgeModule) ShadowReactActivityDelegate.modules.get("CyririoBridgeModule");
    ShadowReactContext.events.clear();
    // Arguments in order: uuid call-2, banner title Bo, banner text Incoming call, full-screen
    // name Bo Berg, full-screen text Calling, and a null avatar.
    module.displayCallingNotification("call-2", "Bo", "Incoming call", "Bo Berg", "Calling", null);
    notification = shadowOf(notificationManager).getAllNotifications().get(0);
    // The id comes from the full-screen intent's NOTIFICATION_ID. A value of -1 would mean the
    // extra is missing, and later lookups by it would find nothing.
    notificationId = shadowOf(notification.fullScreenIntent).getSavedIntent().getIntExtra("NOTIFICATION_ID", -1);
  }

  @After
  public void restoreSdk() {
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
  }

  private ReadableMap assertEvent(String name) {
    // Exactly one event must have been sent; the returned map is its data.
    assertEquals(1, ShadowReactContext.events.size());
    assertEquals(name, ShadowReactContext.events.get(0)[0]);
    return (ReadableMap) ShadowReactContext.events.get(0)[1];
  }

  /** Sends the broadcast as the system would, to the receiver that the manifest declares. */
  private void fire(Intent intent) {
    app.sendBroadcast(intent);
    // Runs the main looper so the receiver gets the broadcast before the assertions.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void notificationCarriesTheCallToLockScreenActivity() {
    assertEquals("Bo", notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Incoming call", notification.extras.getString(Notification.EXTRA_TEXT));
    assertEquals("Decline", notification.actions[0].title.toString());
    assertEquals("Answer", notification.actions[1].title.toString());
    Intent fullScreen = shadowOf(notification.fullScreenIntent).getSavedIntent();
    assertEquals(LockScreenActivity.class.getName(), fullScreen.getComponent().getClassName());
    assertEquals("call-2", fullScreen.getStringExtra("CALL_UUID"));
    assertEquals("Bo Berg", fullScreen.getStringExtra("FULLSCREEN_CALLER_NAME"));
    assertEquals("Calling", fullScreen.getStringExtra("FULLSCREEN_TEXT"));
    // The avatar was null, yet the key must still be present.
    assertTrue(fullScreen.hasExtra("CALLER_AVATAR"));
    // The notification must be posted under the same id that the full-screen intent carries, or
    // cancelling by that id would miss it.
    assertEquals(shadowOf(notificationManager).getAllNotifications().get(0), shadowOf(notificationManager).getNotification(notificationId));
    assertTrue(fullScreen.getBooleanExtra("FALL_BACK", false));
    assertTrue(fullScreen.hasExtra("APP_STATE"));
  }

  @Test
  public void answerActionCancelsAndSendsAnswerCallWithTheUuid() {
    // actions[1] is Answer; its saved intent is sent as the system would send it on a tap.
    fire(shadowOf(notification.actions[1].actionIntent).getSavedIntent());

    assertNull(shadowOf(notificationManager).getNotification(notificationId));
    ReadableMap data = assertEvent("androidAnswerCall");
    assertTrue(data.getBoolean("isNotificationActionButton"));
    assertEquals("call-2", data.getString("callUUID"));
  }

  @Test
  public void declineActionSendsEndCallWithTheUuid() {
    fire(shadowOf(notification.actions[0].actionIntent).getSavedIntent());

    assertNull(shadowOf(notificationManager).getNotification(notificationId));
    ReadableMap data = assertEvent("androidEndCall");
    assertTrue(data.getBoolean("isNotificationActionButton"));
    // Decline reports the uuid under callerUUID, unlike the callUUID key that Answer uses.
    assertEquals("call-2", data.getString("callerUUID"));
  }

  @Test
  public void otherActionOnlyCancels() {
    // The same receiver with an unknown action still cancels the notification but sends no event.
    fire(shadowOf(notification.actions[1].actionIntent).getSavedIntent().setAction("OTHER_ACTION"));

    assertNull(shadowOf(notificationManager).getNotification(notificationId));
    assertEquals(0, ShadowReactContext.events.size());
  }

  /**
   * APP_STATE is overwritten to choose the branch. Activity starts made during launch are cleared,
   * so the next started activity is the one the button starts.
   */
  private LockScreenActivity startLockScreen(boolean appState) {
    Intent intent = shadowOf(notification.fullScreenIntent).getSavedIntent().putExtra("APP_STATE", appState);
    LockScreenActivity activity = Launcher.start(LockScreenActivity.class, intent).get();
    shadowOf(app).clearNextStartedActivities();
    return activity;
  }

  @Test
  public void lockScreenAnswerOpensMainActivityWhenTheAppWasNotRunning() {
    LockScreenActivity activity = startLockScreen(false);
    assertEquals("Bo Berg", ((TextView) activity.findViewById(R.id.caller_name)).getText().toString());
    assertEquals("Calling", ((TextView) activity.findViewById(R.id.status_text)).getText().toString());

    // With APP_STATE false, answering finishes the screen, cancels the notification, sends
    // androidAnswerCall and starts MainActivity from the application.
    activity.findViewById(R.id.accept_call_btn).performClick();

    assertTrue(activity.isFinishing());
    assertNull(shadowOf(notificationManager).getNotification(notificationId));
    ReadableMap data = assertEvent("androidAnswerCall");
    assertTrue(data.getBoolean("isFullScreenActionButton"));
    assertEquals("call-2", data.getString("callUUID"));
    assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void lockScreenDeclineReopensMainActivityWithNoHistoryWhenTheAppWasRunning() {
    LockScreenActivity activity = startLockScreen(true);
    activity.findViewById(R.id.reject_call_btn).performClick();

    assertTrue(activity.isFinishing());
    ReadableMap data = assertEvent("androidEndCall");
    assertEquals("call-2", data.getString("callUUID"));
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    // With APP_STATE true, MainActivity is started from the lock screen itself, with NO_HISTORY
    // set.
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
  }

  @Test
  public void openingTheAppWithoutOverlayRightStopsTheLockScreenRingtone() {
    // Gives the default ringtone a 1000 ms duration and no preparation delay so the shadow player
    // can start it. The ring volume is then made nonzero.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
        new ShadowMediaPlayer.MediaInfo(1000, 0));
    app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
    // FALL_BACK false makes LockScreenActivity ring; starting MainActivity afterwards must stop
    // the static ringtone.
    Intent intent = shadowOf(notification.fullScreenIntent).getSavedIntent().putExtra("FALL_BACK", false);
    Launcher.start(LockScreenActivity.class, intent);
    assertTrue(LockScreenActivity.ringtone.isPlaying());

    Launcher.start(MainActivity.class, new Intent(app, MainActivity.class));

    assertFalse(LockScreenActivity.ringtone.isPlaying());
  }

  @Test
  public void lockScreenClosesOnTheCloseBroadcastOrAfterThirtySeconds() {
    LockScreenActivity closed = startLockScreen(true);
    // sendBroadcastSync delivers at once, so finishing can be checked without running the looper.
    LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("com.lockscreenactivity.action.close"));
    assertTrue(closed.isFinishing());

    LockScreenActivity leftAlone = startLockScreen(true);
    // The timeout is exactly 30 seconds. After 29 seconds the screen is still open; after one more
    // it finishes, cancels the notification and sends no event.
    ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
    assertFalse(leftAlone.isFinishing());
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertTrue(leftAlone.isFinishing());
    assertNull(shadowOf(notificationManager).getNotification(notificationId));
    assertEquals(0, ShadowReactContext.events.size());
  }
}
