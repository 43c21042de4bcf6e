// Stand-in for FirebaseMessagingService, since the Firebase SDK cannot be had or reach its servers here.
// Each start turns the intent's extras into a RemoteMessage, hands it to onMessageReceived, then stops.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        // Unlike the real service, which runs onMessageReceived on a background thread and first
        // checks the intent's action, this stub calls it on the main thread for every non-null
        // intent.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
