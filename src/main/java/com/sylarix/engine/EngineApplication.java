package com.sylarix.engine;

import android.app.Application;

/**
 * Gives the engine its context and loads the native engine.
 */
public class EngineApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Engine.setContext(getApplicationContext());
        System.loadLibrary("engine");
    }
}
