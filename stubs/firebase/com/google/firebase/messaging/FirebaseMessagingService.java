// Stand-in for Firebase messaging's service (a hosted service, not rebuilt): the app's service
// extends it; a run delivers a message by calling onMessageReceived with a RemoteMessage it made.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
