/*
 * Shows a full-screen incoming-call screen over the lock screen, filled from intent extras with
 * the caller's name, status text, avatar URL and call id. Tapping accept or reject stops
 * IncomingCallService, sends androidAnswerCall or androidEndCall with the call id to JavaScript
 * through MainActivity, then finishes the task. onStart sets the static active flag and instance
 * reference, and destroyActivity clears active. If the screen is torn down while active is still
 * set, onDestroy sends the reject event, so a dismissed screen counts as a rejected call.
 */
package com.cyririo.CyririoMobile;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.squareup.picasso.Picasso;

public class IncomingCallActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler {
    /**
     * Set true in onStart and false only in destroyActivity; onDestroy reads it to tell a
     * button-driven finish from any other teardown.
     */
    static boolean active = false;
    /**
     * Cleared in onDestroy only while it still points to this object, so a newer screen's
     * reference survives an older one's destruction.
     */
    static IncomingCallActivity instance = null;
    private String uuid = "";
    /**
     * Non-null only when the keyguard was disabled on a locked device, which tells onDestroy to
     * re-enable it.
     */
    private KeyguardManager.KeyguardLock keyguardLock = null;

    public static IncomingCallActivity getInstance() {
        return instance;
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
        instance = this;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d("IncomingCallActivity", "onDestroy: ");
        // Still active means neither button ran, so the call is reported to JavaScript as
        // rejected.
        if(active){
            onAcceptOrRejectButtonAction(true);
        }
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * The empty override stops back from dismissing the call screen; React Native can still reach
     * default handling through invokeDefaultOnBackPressed.
     */
    @Override
    public void onBackPressed() {
        //  block going back
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setShowWhenLocked and setTurnScreenOn exist only from API 27; older versions rely on the
        // window flags added below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            // The keyguard is disabled only when the device is actually locked, and re-enabled in
            // onDestroy.
            if ( keyguardManager.isDeviceLocked() ) {
                keyguardLock =  keyguardManager.newKeyguardLock("Incoming:unLock");
                keyguardLock.disableKeyguard();
            }
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        setContentView(R.layout.incomingcall_activity);
        String callerName = extras.getString("fullScreenCallerName");
        String statusText = extras.getString("fullScreenStatusText");
        String callerAvatar = extras.getString("callerAvatar");
        uuid = extras.getString("callUUID");

        TextView callerNameTextView = findViewById(R.id.caller_name);
        callerNameTextView.setText(callerName);

        TextView statusTextView = findViewById(R.id.status_text);
        statusTextView.setText(statusText);

        ImageButton answerCallButton = findViewById(R.id.accept_call_btn);
        ImageButton rejectCallButton = findViewById(R.id.reject_call_btn);

        ImageView imageView= findViewById(R.id.caller_avatar);
        // Picasso loads the avatar asynchronously and shows bg_circle if loading fails.
        Picasso.get()
                .load(callerAvatar)
                .error(R.drawable.bg_circle)
                .into(imageView);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        answerCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false selects the androidAnswerCall event.
                onAcceptOrRejectButtonAction(false);
            }
        });

        rejectCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAcceptOrRejectButtonAction(true);
            }
        });
    }

    /**
     * Shared by both buttons and onDestroy; the flag picks the event name, and the call id is the
     * uuid read in onCreate.
     */
    private void onAcceptOrRejectButtonAction(boolean isRejected){
        stopService(new Intent(this, IncomingCallService.class));
        WritableMap params = Arguments.createMap();
        params.putBoolean("isFullScreenActionButton",true);
        params.putString("callUUID",uuid);
        MainActivity.sendEventToJavaScript(isRejected ? "androidEndCall" : "androidAnswerCall" ,params);
        // Clearing active here keeps the onDestroy that follows from sending a second event.
        destroyActivity();
    }

    public void destroyActivity(){
        active = false;
        // Also removes the task, so the call screen does not linger in recents.
        finishAndRemoveTask();
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Calls the inherited handler, bypassing the blocking override above.
        super.onBackPressed();
    }
}
