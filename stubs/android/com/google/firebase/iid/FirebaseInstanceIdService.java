// Stand-in for Firebase Instance ID: a real token needs Google Play services and the messaging
// server, which are not here. Nothing ever refreshes the token, so onTokenRefresh is only a hook
// that subclasses override (and tests may call).
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
