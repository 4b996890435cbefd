// Stand-in for Firebase Messaging's FirebaseMessagingService (the library is not served by a
// registry). A plain bound-less Service: no push transport is rebuilt; a message reaches the app
// when it is handed to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }
}
