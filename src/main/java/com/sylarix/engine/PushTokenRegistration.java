package com.sylarix.engine;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Registers this device for push messages: its token is kept in the engine's preferences.
 */
public class PushTokenRegistration {
    public static final String PREF_PUSH_TOKEN = "PushToken";

    public static void initialize() {
        String token = FirebaseMessaging.getInstance().getToken();
        Engine.getPreferences().edit().putString(PREF_PUSH_TOKEN, token).apply();
    }
}
