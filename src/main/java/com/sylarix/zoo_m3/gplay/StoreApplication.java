/*
 * Runs the engine's application setup first, turns on strict mode only in debug builds, and then
 * initializes push token registration for the process.
 */
package com.sylarix.zoo_m3.gplay;

import com.sylarix.engine.EngineApplication;
import com.sylarix.engine.PushTokenRegistration;
import com.sylarix.zoom3.lib.Utils;
import com.sylarix.zoom3.lib.WsStrictMode;

public class StoreApplication extends EngineApplication
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        if( Utils.isDebugBuild() )
            WsStrictMode.enableStrictMode();

        PushTokenRegistration.initialize();
    }
}
