/*
 * Drives the incoming call from API 31 on. Robolectric only records the service start that
 * displayCallingNotification asks for, so showCall builds and runs IncomingCallService itself with
 * that intent. The tests then read the foreground notification and launch IncomingCallActivity
 * from its full-screen intent. Answer, reject, back-then-destroy and hideCallingNotification are
 * each checked for the event sent, for the service stopping and for the activity finishing.
 */
package com.cyririo.CyririoMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.cyririo.stubs.Launcher;
import com.cyririo.stubs.ShadowReactActivityDelegate;
import com.cyririo.stubs.ShadowReactContext;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** The incoming call from API 31 on, through IncomingCallService and IncomingCallActivity. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

  private final Application app = RuntimeEnvironment.getApplication();
  private final NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
  private CyririoBridgeModule module;

  @Before
  public void startApp() throws Exception {
    Launcher.launch();
    module = (CyririoBridgeModule) ShadowReactActivityDelegate.modules.get("CyririoBridgeModule");
    ShadowReactContext.events.clear();
    // The activity's static flag is reset so a previous test's screen does not affect this one.
    IncomingCallActivity.active = false;
  }

  /** Shows a call as JS does, and runs the service that it starts. */
  private ServiceController<IncomingCallService> showCall() {
    module.displayCallingNotification("call-1", "Ann", "Incoming call", "Ann Lee", "Calling", "file:///ann.png");
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(IncomingCallService.class.getName(), started.getComponent().getClassName());
    assertEquals("ACTION_SHOW_INCOMING_CALL", started.getAction());
    // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1, which posts the
    // notification.
    return Robolectric.buildService(IncomingCallService.class, started).create().startCommand(0, 1);
  }

  /** Shows a call and gives back the intent that the notification's full-screen intent opens. */
  private Intent callScreenIntent() {
    showCall();
    Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
    // The saved intent is what the notification would launch, extras included.
    return shadowOf(notification.fullScreenIntent).getSavedIntent();
  }

  private void assertEvent(String name, String uuid) {
    assertEquals(1, ShadowReactContext.events.size());
    assertEquals(name, ShadowReactContext.events.get(0)[0]);
    ReadableMap data = (ReadableMap) ShadowReactContext.events.get(0)[1];
    // Full-screen button events carry isFullScreenActionButton and the uuid under callUUID.
    assertTrue(data.getBoolean("isFullScreenActionButton"));
    assertEquals(uuid, data.getString("callUUID"));
  }

  private Intent assertServiceStopped() {
    // Takes the oldest recorded stop; the intent is returned so callers can check its action.
    Intent stopped = shadowOf(app).getNextStoppedService();
    assertEquals(IncomingCallService.class.getName(), stopped.getComponent().getClassName());
    return stopped;
  }

  @Test
  public void serviceShowsTheCallNotificationUntilStopped() {
    ServiceController<IncomingCallService> service = showCall();

    Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
    assertEquals("fcm_call_channel", notification.getChannelId());
    // The service creates the channel at high importance.
    assertEquals(NotificationManager.IMPORTANCE_HIGH, notificationManager.getNotificationChannel("fcm_call_channel").getImportance());
    assertEquals(Notification.CATEGORY_CALL, notification.category);
    assertEquals("Ann", notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Incoming call", notification.extras.getString(Notification.EXTRA_TEXT));
    // The posted notification is the one the service runs in the foreground with.
    assertEquals(notification, shadowOf(service.get()).getLastForegroundNotification());
    Intent fullScreen = shadowOf(notification.fullScreenIntent).getSavedIntent();
    assertEquals(IncomingCallActivity.class.getName(), fullScreen.getComponent().getClassName());
    assertEquals("Ann Lee", fullScreen.getStringExtra("fullScreenCallerName"));
    assertEquals("Calling", fullScreen.getStringExtra("fullScreenStatusText"));
    assertEquals("file:///ann.png", fullScreen.getStringExtra("callerAvatar"));
    assertEquals("call-1", fullScreen.getStringExtra("callUUID"));
    // Tapping the notification opens the same activity as the full-screen intent.
    assertEquals(fullScreen.getComponent(), shadowOf(notification.contentIntent).getSavedIntent().getComponent());

    service.destroy();
    assertEquals(0, shadowOf(notificationManager).size());
  }

  @Test
  public void answerSendsAnswerCallAndStopsTheService() {
    ActivityController<IncomingCallActivity> controller = Launcher.start(IncomingCallActivity.class, callScreenIntent());
    IncomingCallActivity activity = controller.get();
    // While the activity is shown, the keyguard lock reports disabled; it is enabled again only
    // after destroy.
    KeyguardManager.KeyguardLock keyguard = app.getSystemService(KeyguardManager.class).newKeyguardLock("test");
    assertFalse(shadowOf(keyguard).isEnabled());
    assertEquals("Ann Lee", ((TextView) activity.findViewById(R.id.caller_name)).getText().toString());
    assertEquals("Calling", ((TextView) activity.findViewById(R.id.status_text)).getText().toString());

    activity.findViewById(R.id.accept_call_btn).performClick();

    assertEvent("androidAnswerCall", "call-1");
    assertServiceStopped();
    assertTrue(activity.isFinishing());
    controller.pause().stop().destroy();
    assertTrue(shadowOf(keyguard).isEnabled());
  }

  @Test
  public void rejectSendsEndCallAndStopsTheService() {
    IncomingCallActivity activity = Launcher.start(IncomingCallActivity.class, callScreenIntent()).get();
    activity.findViewById(R.id.reject_call_btn).performClick();

    assertEvent("androidEndCall", "call-1");
    assertServiceStopped();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void destroyedWithNoButtonPressedSendsEndCallOnce() {
    ActivityController<IncomingCallActivity> controller = Launcher.start(IncomingCallActivity.class, callScreenIntent());
    // Back does not finish the screen, so the call stays shown.
    controller.get().onBackPressed();
    assertFalse(controller.get().isFinishing());

    // Destroying without a button press sends androidEndCall, and assertEvent's count of one shows
    // it is sent only once.
    controller.pause().stop().destroy();

    assertEvent("androidEndCall", "call-1");
  }

  @Test
  public void hideCallingNotificationClosesTheCallScreenWithoutAnEvent() {
    ActivityController<IncomingCallActivity> controller = Launcher.start(IncomingCallActivity.class, callScreenIntent());
    // Hiding from JavaScript finishes the screen and stops the service with
    // HIDE_NOTIFICATION_INCOMING_CALL. It sends no event, even after destroy.
    module.hideCallingNotification();

    assertTrue(controller.get().isFinishing());
    controller.pause().stop().destroy();
    assertEquals(0, ShadowReactContext.events.size());
    assertEquals("HIDE_NOTIFICATION_INCOMING_CALL", assertServiceStopped().getAction());
  }
}
