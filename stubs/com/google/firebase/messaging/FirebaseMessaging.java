// Stand-in for the push messaging service (an outside service, not rebuilt here): it makes this
// device's token on this machine, one random token per process.
package com.google.firebase.messaging;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging sInstance = new FirebaseMessaging();
    private final String mToken = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    public String getToken() {
        return mToken;
    }
}
