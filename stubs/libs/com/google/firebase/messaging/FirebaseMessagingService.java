// Stand-in for Firebase Cloud Messaging's service base class (com.google.firebase.messaging): no Firebase server
// delivers here; the push host (on this machine the device console) creates the app's service and hands it messages.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** An app's messaging service, registered for {@code com.google.firebase.MESSAGING_EVENT}. */
public class FirebaseMessagingService extends Service {

    /** Called for each message the host delivers. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
