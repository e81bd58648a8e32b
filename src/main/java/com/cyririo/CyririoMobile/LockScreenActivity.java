/*
 * Shows a full-screen incoming-call screen above the lock screen, filled from intent extras, and
 * reports an accept or reject tap to JavaScript through MainActivity.sendEventToJavaScript with
 * the call UUID. Accept, reject and a 30-second timeout each call removeNotification and then
 * finish, and a local close broadcast also finishes it. onCreate sets up the receiver, timeout
 * handler and ringtone that onDestroy releases. The static ringtone is shared with MainActivity,
 * which can stop it.
 */
package com.cyririo.CyririoMobile;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.squareup.picasso.Picasso;

public class LockScreenActivity extends ReactActivity {

    /** The ringtone this screen plays when FALL_BACK is false; MainActivity stops it too. */
    static Ringtone ringtone;
    LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Holds the pending 30-second timeout so onDestroy can cancel it.
     */
    private Handler handler;

    /**
     * Finishes the screen on the close action; it is registered in onCreate and removed in
     * onDestroy, so it acts only while the screen exists.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.lockscreenactivity.action.close")) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lockscreenactivity.action.close");
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver,intentFilter);
        // Lets the window appear above the keyguard, dismiss it, wake the screen, keep it on while
        // shown and hide the status bar.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN

        );
        setContentView(R.layout.incomingcall_activity);
        
        Intent intent = getIntent();

        Integer notifID = intent.getIntExtra("NOTIFICATION_ID",-1);
        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        // Reassigns the shared static field on every launch, even when the tone will not be
        // played, so onDestroy and MainActivity act on this instance.
        ringtone = RingtoneManager.getRingtone(getApplicationContext(), ringtoneUri);
        // FALL_BACK defaults to true. When it is false, this screen plays the default ringtone
        // itself, looping from API 28. When it is true, removeNotification cancels the posted
        // notification.
        Boolean fallBack = intent.getBooleanExtra("FALL_BACK",true);
        if (!fallBack){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ringtone.setLooping(true);
            }
            ringtone.play();
        }
        String callerName = intent.getStringExtra("FULLSCREEN_CALLER_NAME");
        String callerAvatar = intent.getStringExtra("CALLER_AVATAR");
        String fullScreenText = intent.getStringExtra("FULLSCREEN_TEXT");
        // Defaults to false; it decides whether accept launches MainActivity and whether reject
        // reopens it.
        Boolean isAppRunning = intent.getBooleanExtra("APP_STATE", false);
        String callUUID = intent.getStringExtra("CALL_UUID");


        TextView txtCallerName = findViewById(R.id.caller_name);
        txtCallerName.setText(callerName);
        TextView txtStatus = findViewById(R.id.status_text);
        txtStatus.setText(fullScreenText);
        ImageView imgCaller = findViewById(R.id.caller_avatar);
        // Loads the avatar URL asynchronously and shows bg_circle if loading fails.
        Picasso.get().load(callerAvatar).error(R.drawable.bg_circle).into(imgCaller);
        // Stretches the image to fill the view, ignoring its aspect ratio.
        imgCaller.setScaleType(ImageView.ScaleType.FIT_XY);

        ImageButton btnAccept = findViewById(R.id.accept_call_btn);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeNotification(fallBack,notifID);
                // finish only schedules closing, so the rest of this listener still runs and the
                // event below is still sent.
                finish();
                if (!isAppRunning){
                    Context context = getApplicationContext();
                    // FLAG_UPDATE_CURRENT reuses a matching pending intent with request code 0,
                    // and FLAG_IMMUTABLE keeps later senders from changing it.
                    PendingIntent pendingIntent = PendingIntent.getActivity(
                            context, 0,
                            new Intent(context, MainActivity.class),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    try {
                        // If the pending intent was canceled, the error is only printed and the
                        // answer event is still sent.
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }

                }
                // The call UUID may be null if its extra was absent; sending needs the bridge
                // context to be set already.
                WritableMap eventParams = Arguments.createMap();
                eventParams.putBoolean("isFullScreenActionButton", true);
                eventParams.putString("callUUID",callUUID);
                MainActivity.sendEventToJavaScript("androidAnswerCall", eventParams);
            }
        });

        ImageButton btnReject = findViewById(R.id.reject_call_btn);
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeNotification(fallBack,notifID);
                // When the app was running, reject returns to MainActivity with NO_HISTORY, so
                // that instance leaves no back-stack entry once the user moves away; otherwise the
                // screen just closes.
                if (isAppRunning) {
                    Intent launchIntent = new Intent(LockScreenActivity.this, MainActivity.class);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    finish();
                    startActivity(launchIntent);
                } else {
                    finish();
                }
                WritableMap eventParams = Arguments.createMap();
                eventParams.putBoolean("isFullScreenActionButton", true);
                eventParams.putString("callUUID",callUUID);
                MainActivity.sendEventToJavaScript("androidEndCall", eventParams);
         }
        });

        // Closes after 30 * 1000 = 30000 ms if no button is pressed. No JavaScript event is sent
        // on this timeout. onDestroy removes it if the screen closes sooner.
        handler = new Handler();
        // Handler() binds to the looper of the thread running onCreate, so this runs on the main
        // thread like the button listeners.
        handler.postDelayed(new Runnable() {
            public void run() {                
                removeNotification(fallBack,notifID);
                finish();
            }
        }, 30*1000); // 1000 milliseconds = 1 second
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        // A null token removes every pending callback, so the timeout cannot call
        // removeNotification or finish after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        // getRingtone can return null, and the tone is stopped whether or not this screen played
        // it.
        if (ringtone != null) {
            ringtone.stop();
        }
    }

    /**
     * Cancels the notification by id only when fallBack is true; with false it does nothing. An id
     * of -1 comes from a missing NOTIFICATION_ID extra.
     */
    private void removeNotification(Boolean fallBack,Integer notificationId) {
        if (fallBack) {
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
        }
    }
}
