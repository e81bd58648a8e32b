package com.cyririo.CyririoMobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

public class ActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // When the extra is absent this defaults to 0. The cancel below uses a null tag, so it
        // only matches a notification posted without a tag.
        int notificationId = intent.getIntExtra("NOTIFICATION_ID", 0);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // Remove the notification from the notification center
        notificationManager.cancel(null, notificationId);

        // Depending on the action, perform different actions
        String uuid = intent.getStringExtra("CALL_UUID");

        // Any other action only dismisses the notification and sends no event.
        if (intent.getAction().equals("ANSWER_ACTION")) {
            this.performAnswerCallAction(uuid);
        }else if(intent.getAction().equals("REJECT_ACTION")){
            this.performEndCallAction(uuid);
        }
    }

    // Sends a javascript event to answer the incoming call
    public void performAnswerCallAction(String uuid) {
        WritableMap params = Arguments.createMap();
        // This flag lets JavaScript tell notification buttons apart from the full-screen buttons,
        // which send isFullScreenActionButton.
        params.putBoolean("isNotificationActionButton",true);
        params.putString("callUUID",uuid);
        MainActivity.sendEventToJavaScript("androidAnswerCall",params);
    }

    // Sends a javascript event to reject the incoming call
    public void performEndCallAction(String uuid) {
        WritableMap params = Arguments.createMap();
        params.putBoolean("isNotificationActionButton",true);
        params.putString("callerUUID",uuid);
        MainActivity.sendEventToJavaScript("androidEndCall",params);
    }
}
