package com.sylarix.zoom3.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sylarix.lib.Sylarix;

/**
 * The game screen. It becomes Sylarix's activity and hands its deep links to Marketing; the
 * game's renderer is not part of this code, so the screen stays plain.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Sylarix.setActivity(this);
        Marketing.handleOpenUrl(getIntent().getData());
        Marketing.deferredHandleOpenUrl();
        LoadActivityBase.postponedFinish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Marketing.handleOpenUrl(intent.getData());
    }

    @Override
    protected void onDestroy() {
        if (Sylarix.getActivity() == this)
            Sylarix.setActivity(null);
        super.onDestroy();
    }
}
