/*
 * Exposes Android device and call features to React Native JavaScript: front camera and flash
 * checks, torch control with change events, the overlay permission check, returning to the app,
 * and an incoming call alert. Methods that take a callback answer error-first, with null or, in
 * the feature checks, the caught exception first and the result second. Below Android 12 the call
 * alert is built here as a full-screen notification with answer and decline buttons; from Android
 * 12 on it is handed to IncomingCallService. System services are reached through the static
 * context set by the most recently constructed module, which the torch callback also uses.
 */
package com.cyririo.CyririoMobile;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableMap;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CyririoBridgeModule extends ReactContextBaseJavaModule {

    /**
     * Static, so each new module overwrites it; every method and the torch callback then work
     * against the most recently constructed module's context.
     */
    public static ReactApplicationContext reactContext;
    private static final String TAG = "CyririoBridgeModule";
    /**
     * Last torch state reported by the system callback; only torchCallback writes it.
     */
    private static Boolean isTorchOn = false;
    /**
     * Held statically so the next registerTorchCallback call can unregister the old callback
     * before adding a new one.
     */
    private static CameraManager.TorchCallback torchCallback = null;
    public CyririoBridgeModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @NonNull
    @Override
    public String getName() {
        return "CyririoBridgeModule";
    }

    /**
     * Reports whether the device declares a front camera: the callback gets (null, true or false),
     * or (exception, false) if the lookup throws.
     */
    @ReactMethod
    public void hasFrontCamera(Callback callback) {
        try {
            PackageManager pm = reactContext.getPackageManager();
            if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                callback.invoke(null, true);
                Log.d("TAG", "DEBUG Device HAS FRONT CAMERA");
            } else {
                callback.invoke(null, false);
                Log.d("TAG", "DEBUG Device doesn't have FRONT CAMERA");
            }
        } catch (Exception e) {
            callback.invoke(e, false);
            Log.d("TAG", "DEBUG Exception when trying to get if device has FRONT CAMERA: ", e);
        }
    }

    /**
     * Same pattern as hasFrontCamera, checking the camera flash feature instead.
     */
    @ReactMethod
    public void hasFlash(Callback callback) {
        try {
            PackageManager pm = reactContext.getPackageManager();
            if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                callback.invoke(null, true);
                Log.d("TAG", "DEBUG Device HAS camera with FLASH");
            } else {
                callback.invoke(null, false);
                Log.d("TAG", "DEBUG Device doesn't have camera with FLASH");
            }
        } catch (Exception e) {
            callback.invoke(e, false);
            Log.d("TAG", "DEBUG Exception when trying to get if device has camera with FLASH: ", e);
        }
    }

    /**
     * Each call replaces the callback registered by the previous one, also across module
     * instances. On registration the system reports the current torch state right away.
     */
    @ReactMethod
    public void registerTorchCallback() {
        CameraManager cameraManager = (CameraManager)reactContext.getSystemService(Context.CAMERA_SERVICE);
        if (torchCallback != null) {
            cameraManager.unregisterTorchCallback(torchCallback);
        }
        // onTorchModeUnavailable only clears isTorchOn and sends nothing to JavaScript;
        // onTorchModeChanged updates it and emits onTorchModeChanged with an isTorchOn boolean.
        torchCallback = new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeUnavailable(@NonNull String cameraId) {
                super.onTorchModeUnavailable(cameraId);
                isTorchOn = false;
            }
            @Override
            public void onTorchModeChanged(@NonNull String cameraId, boolean enabled) {
                super.onTorchModeChanged(cameraId, enabled);
                isTorchOn = enabled;
                WritableMap data = Arguments.createMap();
                data.putBoolean("isTorchOn", enabled);
                MainActivity.sendEventToJavaScript("onTorchModeChanged", data);
            }
        };
        // A null handler delivers the callbacks on the calling thread's looper.
        cameraManager.registerTorchCallback(torchCallback, null);
    }

    /**
     * Switches the torch on the first camera id the system lists. On success the callback gets
     * (null, toggle); on any exception it gets (null, !toggle), the state the torch is taken to
     * have kept, so a failed request to turn it on reports false.
     */
    @ReactMethod
    private void toggleTorch(Boolean toggle, Callback callback) {
        CameraManager cameraManager = (CameraManager)reactContext.getSystemService(Context.CAMERA_SERVICE);

        try {
            cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], toggle);
            callback.invoke(null , toggle);
        } catch (Exception e) {
            callback.invoke(null , !toggle);
        }
    }

    /**
     * Application context rather than an activity, so activities started from it need
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private Context getAppContext() {
        return reactContext.getApplicationContext();
    }

    /**
     * Callback gets (null, whether this app may draw over other apps).
     */
    @ReactMethod
    private void canDrawOverlays(Callback callback){
        callback.invoke(null ,Settings.canDrawOverlays(getAppContext()));
    }

    /**
     * Opens the MIUI security center's permission editor for this package only while the overlay
     * permission is missing; if it is already granted, nothing happens.
     */
    @ReactMethod
    private void showXiaomiOtherPermissionScreen(){
        Context context = getAppContext();
        String packageName = context.getApplicationContext().getPackageName();
        boolean canDrawOverlay = Settings.canDrawOverlays(context);
        if (!canDrawOverlay) {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", packageName);
            // Started from the application context, so it needs a task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Below Android 12 the notification is posted directly; from 12 on, the six strings travel as
     * extras with action ACTION_SHOW_INCOMING_CALL to IncomingCallService, which reads them under
     * these same keys.
     */
    @ReactMethod
    public void displayCallingNotification(String uuid, String bannerNotificationCallerName, String bannerNotificationMessage, String fullScreenCallerName, String fullScreenStatusText, String callerAvatar) {
        Log.d(TAG, "displayCallingNotification ui");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            displayCallingNotificationAndroid11OrBelow( uuid, bannerNotificationCallerName,  bannerNotificationMessage, fullScreenCallerName,  fullScreenStatusText, callerAvatar);

        } else {
            Intent service = new Intent(reactContext, IncomingCallService.class);
            service.putExtra("uuid", uuid);
            service.putExtra("bannerNotificationCallerName", bannerNotificationCallerName);
            service.putExtra("bannerNotificationMessage", bannerNotificationMessage);
            service.putExtra("fullScreenCallerName", fullScreenCallerName);
            service.putExtra("fullScreenStatusText", fullScreenStatusText);
            service.putExtra("callerAvatar", callerAvatar);
            service.setAction("ACTION_SHOW_INCOMING_CALL");
            reactContext.startService(service);
        }
    }

    /**
     * Closes the incoming call activity if it is showing, then stops IncomingCallService; on
     * Android 11 and below no service was started, so there is nothing for the stop request to
     * stop.
     */
    @ReactMethod
    public void hideCallingNotification() {
        if (IncomingCallActivity.active) {
            IncomingCallActivity activity = IncomingCallActivity.getInstance();
            activity.destroyActivity();
        }
        Intent intent = new Intent(getReactApplicationContext(), IncomingCallService.class);
        intent.setAction("HIDE_NOTIFICATION_INCOMING_CALL");
        getReactApplicationContext().stopService(intent);
    }

    public Activity getCurrentReactActivity() {
        return reactContext.getCurrentActivity();
    }

    @ReactMethod
    public void backToApp() {
        Context context = getAppContext();
        if (context == null) return;
        String packageName = context.getApplicationContext().getPackageName();
        PackageManager packageManager = context.getPackageManager();
        // cloneFilter keeps only the launch intent's action, data, type, component and categories,
        // dropping its extras and flags before new flags are added.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName).cloneFilter();

        Activity activity = getCurrentReactActivity();
        // From a live activity, REORDER_TO_FRONT brings an existing instance of the launch
        // activity forward instead of stacking a new one; with no activity the start comes from
        // the application context and so needs NEW_TASK.
        if (activity != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            getReactApplicationContext().startActivity(intent);
        }
    }

    /**
     * No-ops that let a JavaScript event emitter built on this module call addListener and
     * removeListeners; torch events are sent whether or not listeners exist.
     */
    @ReactMethod
    public void addListener(String eventName) {

    }

    @ReactMethod
    public void removeListeners(Integer count) {

    }

    private static JSONObject convertMapToJson(ReadableMap readableMap) throws JSONException {
        JSONObject object = new JSONObject();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            switch (readableMap.getType(key)) {
                case Null:
                    object.put(key, JSONObject.NULL);
                    break;
                case Boolean:
                    object.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    object.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    object.put(key, readableMap.getString(key));
                    break;
                case Map:
                    object.put(key, convertMapToJson(readableMap.getMap(key)));
                    break;
                case Array:
                    object.put(key, convertArrayToJson(readableMap.getArray(key)));
                    break;
            }
        }
        return object;
    }

    private static JSONArray convertArrayToJson(ReadableArray readableArray) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < readableArray.size(); i++) {
            switch (readableArray.getType(i)) {
                case Null:
                    break;
                case Boolean:
                    array.put(readableArray.getBoolean(i));
                    break;
                case Number:
                    array.put(readableArray.getDouble(i));
                    break;
                case String:
                    array.put(readableArray.getString(i));
                    break;
                case Map:
                    array.put(convertMapToJson(readableArray.getMap(i)));
                    break;
                case Array:
                    array.put(convertArrayToJson(readableArray.getArray(i)));
                    break;
            }
        }
        return array;
    }

    /**
     * Builds and posts the call notification for Android 11 and below: tapping it opens
     * MainActivity, the full-screen intent opens LockScreenActivity, and the two buttons send
     * ANSWER_ACTION or REJECT_ACTION broadcasts to ActionReceiver.
     */
    private void displayCallingNotificationAndroid11OrBelow(String uuid, String bannerNotificationCallerName, String bannerNotificationMessage, String fullScreenCallerName, String fullScreenStatusText, String callerAvatar) {
        Context context = getAppContext();
        // Id from uptime milliseconds, with the cast keeping the low 32 bits. The same id goes
        // into the button broadcasts and the lock screen extras so they can address this
        // notification.
        int notificationId = (int) SystemClock.uptimeMillis();
        Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getApplicationContext().getPackageName() + "/" + R.raw.call_start_short);
        Intent fullScreenIntent = new Intent(context, MainActivity.class);
        fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // This PendingIntent and the lock screen one share request code 0 but target different
        // activities, so they stay separate PendingIntents.
        PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(context, 0, fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        PendingIntent answerCallPendingIntent = getActionIntent( notificationId, uuid, context, "ANSWER_ACTION");
        PendingIntent endCallPendingIntent = getActionIntent( notificationId, uuid, context, "REJECT_ACTION");
        NotificationCompat.Action actionAnswerCall =
                new NotificationCompat.Action.Builder(0 ,getActionText(context.getResources().getString(R.string.answer), android.R.color.holo_green_light), answerCallPendingIntent).build();
        NotificationCompat.Action actionEndCall =
                new NotificationCompat.Action.Builder(0 ,getActionText(context.getResources().getString(R.string.decline), android.R.color.holo_red_light), endCallPendingIntent).build();

        // Show activity when LOCKED
        Intent fullScreenAlternativeActivity = new Intent(getAppContext(), LockScreenActivity.class);
        fullScreenAlternativeActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        // APP_STATE carries isAppRunning's result for LockScreenActivity to read.
        fullScreenAlternativeActivity.putExtra("APP_STATE", isAppRunning());
        fullScreenAlternativeActivity.putExtra("FALL_BACK", true);

        fullScreenAlternativeActivity.putExtra("NOTIFICATION_ID", notificationId);
        fullScreenAlternativeActivity.putExtra("CALL_UUID", uuid);
        fullScreenAlternativeActivity.putExtra("FULLSCREEN_CALLER_NAME", fullScreenCallerName);
        fullScreenAlternativeActivity.putExtra("CALLER_AVATAR", callerAvatar);
        fullScreenAlternativeActivity.putExtra("FULLSCREEN_TEXT", fullScreenStatusText);
        PendingIntent pendingIntentFullScreen = PendingIntent.getActivity(context, 0, fullScreenAlternativeActivity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Maximum priority, the call category and the full-screen intent mark this as an urgent
        // call alert; setTimeoutAfter removes it after 30 seconds, and decline is added before
        // answer, which sets the button order.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "fcm_call_channel")
                .setContentTitle(bannerNotificationCallerName)
                .setContentText(bannerNotificationMessage)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setWhen(System.currentTimeMillis())
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setAutoCancel(true)
                .setTimeoutAfter(30000)
                .setSound(soundUri)
                .setOngoing(true)
                .addAction(actionEndCall)
                .addAction(actionAnswerCall)
                .setContentIntent(fullScreenPendingIntent)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setFullScreenIntent(pendingIntentFullScreen, true)
                .setLargeIcon((Bitmap) null)
                .setSmallIcon(R.drawable.ic_notification);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android 8; below that the channel id is ignored and the
        // builder's sound and vibration apply. Recreating an existing channel only updates its
        // name and description, so the sound and importance from the first call remain.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("fcm_call_channel", bannerNotificationMessage, NotificationManager.IMPORTANCE_HIGH);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build();
            channel.setSound(soundUri, audioAttributes);
            channel.setDescription(bannerNotificationMessage);
            channel.enableLights(true);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }
        Notification notificationConfig = builder.build();
        //  Repeat sound
        notificationConfig.flags |= Notification.FLAG_INSISTENT;
        notificationManager.notify(notificationId, notificationConfig);
    }

    /**
     * Broadcast PendingIntent for ActionReceiver carrying the notification id and call uuid.
     * Answer and reject share request code 1 but differ by action, so they stay two separate
     * PendingIntents.
     */
    private PendingIntent getActionIntent(int notificationId, String uuid, Context context, String action) {
        Intent answerCallIntent = new Intent(context, ActionReceiver.class);
        answerCallIntent.putExtra("NOTIFICATION_ID", notificationId);
        answerCallIntent.putExtra("CALL_UUID", uuid);
        answerCallIntent.setAction(action);

        return PendingIntent.getBroadcast(context, 1, answerCallIntent, PendingIntent.FLAG_IMMUTABLE |  PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Colors the button label over its full length; below Android 7.1 the text is returned
     * uncolored.
     */
    private Spannable getActionText(String string, int colorRes) {
        Spannable spannable = new SpannableString(string);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Context context = getAppContext();
            spannable.setSpan(
                    new ForegroundColorSpan(context.getColor(colorRes)),
                    0, spannable.length(),
                    0
            );
        }
        return spannable;
    }
    // Treats the app as running unless exactly one task is reported
    private boolean isAppRunning() {
        ActivityManager activityManager = (ActivityManager) getAppContext().getSystemService( Context.ACTIVITY_SERVICE );
        // At most ten tasks come back, so the count falls between 0 and 10.
        List<ActivityManager.RunningTaskInfo> services = activityManager.getRunningTasks(10);
        int size = 0;
        for (ActivityManager.RunningTaskInfo service: services) size++;
        return size != 1;
    }
}
