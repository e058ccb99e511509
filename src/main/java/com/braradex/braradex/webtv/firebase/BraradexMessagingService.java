package com.braradex.braradex.webtv.firebase;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.braradex.braradex.webtv.MainActivity;
import com.braradex.braradex.webtv.activities.GCMinfoActivity;
import com.braradex.braradex.webtv.login.LoginFragment;
import com.braradex.braradex.webtv.util.Constants;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the push messages and hands their data on as intent extras: live_tv topic messages to
 * the player's overlay, credentials to the login screen, a menu message to the login screen (which
 * reloads the menu and opens the home screen), any other message to the push dialog.
 */
public class BraradexMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        Intent intent = new Intent();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        if ("/topics/live_tv".equals(message.getFrom())) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent.setAction("BROADCAST_LIVE_TV_FCM_NOTIFICATION"));
        } else if (data.containsKey("username") && data.containsKey("password")) {
            sendBroadcast(intent.setAction("credentials_filter").setPackage(getPackageName()));
        } else if ("menu".equals(data.get(Constants.Notification.TYPE))) {
            LoginFragment.from_GCM = true;
            startActivity(intent.setClass(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            startActivity(intent.setClass(this, GCMinfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
