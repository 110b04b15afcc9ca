// Stand-in for Firebase Instance ID: a real token needs Google Play services and the messaging
// server, which are not here. Makes one token for this install and keeps returning it.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The same token on every call, made on the first one. */
    public synchronized String getToken() {
        if (token == null) {
            token = "stand-in-" + UUID.randomUUID();
        }
        return token;
    }
}
