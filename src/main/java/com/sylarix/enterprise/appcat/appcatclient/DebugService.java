/*
 * Runs a TCP debug server inside the app's process whenever the service receives an intent.
 * onHandleIntent sets up logging and stops any server still held in the static field. startServer
 * then builds a ServerProtocol, starts a TcpServer and blocks the worker thread with 50 ms polls
 * until the server ends. ServerProtocol supplies package details, resolves file names inside the
 * app's data directory, and adds command handlers from an optional extension class named in
 * manifest metadata.
 */
package com.sylarix.enterprise.appcat.appcatclient;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sylarix.enterprise.appcat.AppInfo;
import com.sylarix.enterprise.appcat.AppcatProtocol;
import com.sylarix.enterprise.appcat.ICommandHandler;
import com.sylarix.enterprise.tcplib.TcpServer;
import com.sylarix.enterprise.utlib.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DebugService extends IntentService {

    /**
     * The implementing class is loaded by the name stored under CLASSNAME_METADATA_KEY and built
     * with newInstance, so it needs a public no-argument constructor.
     */
    public interface Extension {
        final String CLASSNAME_METADATA_KEY = "appcat_extension_class";

        ArrayList<ICommandHandler> getHandlers();
    }

    /**
     * Static, so a later intent can stop a server that an earlier one created; startServer's
     * polling loop also exits once this becomes null.
     */
    private static TcpServer mServer;
    private Log LOG;

    public DebugService() {
        super(DebugService.class.getSimpleName());
    }

    private class ServerProtocol extends AppcatProtocol.Server {
        private Context mCtx;

        public ServerProtocol(Context ctx) {
            super();
            mCtx = ctx;
            try {
                // Any failure while reading the key or loading and instantiating the extension is
                // only logged by the Throwable catch, and construction still succeeds.
                ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo.metaData != null)
                    mExtendedHandlers = ((DebugService.Extension) Class.forName(appInfo.metaData.getString(Extension.CLASSNAME_METADATA_KEY)).newInstance()).getHandlers();
            } catch (PackageManager.NameNotFoundException e) { // no extension.
            } catch (Throwable e) {
                DebugService.this.LOG.e("Exception while creating extension", e);
            } finally {
                // Runs on every path, so mExtendedHandlers is non-null after construction even
                // when no extension loads.
                if (mExtendedHandlers == null)
                    mExtendedHandlers = new ArrayList<>();
            }
        }

        @Override
        public boolean enableUnsafeHandlers() {
            return false;
        }

        @Override
        public String getAppInfo() {
            String pkgName = mCtx.getPackageName();

            // Each lookup falls back on failure, the version to "?" and the installer to an empty
            // string, so the JSON is still built.
            String pkgVersion;
            try {
                PackageInfo info = mCtx.getPackageManager().getPackageInfo(DebugService.this.getPackageName(), 0);
                pkgVersion = info.versionName;
            } catch ( Exception e ) {
                e.printStackTrace();
                pkgVersion = "?";
            }

            String pkgInstaller;
            try {
                pkgInstaller = mCtx.getPackageManager().getInstallerPackageName(pkgName);
            } catch ( Exception e ) {
                e.printStackTrace();
                pkgInstaller = "";
            }

            return new AppInfo(pkgName, pkgVersion, pkgInstaller, BuildConfig.TIMESTAMP, mCtx.getApplicationInfo().dataDir).toJsonString();
        }

        @Override
        public File getPrivateFile(String filename) {
            // Returns null when the canonical path leaves the data directory; e.g. with base
            // /data/data/p, "../q/f" resolves to /data/data/q/f and is refused. Appending the
            // separator stops a sibling such as /data/data/pX from passing the prefix check.
            File base = new File(mCtx.getApplicationInfo().dataDir);
            File file = new File(base, filename);
            try {
                String basePath = base.getCanonicalPath();
                String filePath = file.getCanonicalPath();
                if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator))
                    return null;
            } catch (IOException e) {
                return null;
            }
            return file;
        }
    }

    private void startServer(final Log log) {
        TcpServer.Result result = TcpServer.Result.NONE;
        // Without the INTERNET permission no server is created, and the final log reports result
        // NONE.
        if (PackageManager.PERMISSION_GRANTED == checkCallingOrSelfPermission(Manifest.permission.INTERNET)) {
            ServerProtocol protocol = new ServerProtocol(this);
            mServer = new TcpServer();

            mServer.start(protocol);

            // Waits until the server is either listening or has recorded a result, so the
            // isStarted check below does not run too early; interrupts are ignored.
            while (!mServer.isListening() && mServer.getResult() == TcpServer.Result.NONE)
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
            if (mServer.isStarted()) {
                log.i("Debug server started on port " + mServer.getServerPort());
                // Blocks this IntentService worker thread for the server's whole lifetime.
                while (mServer != null && mServer.isStarted())
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
            }
            // Reads the result before stopping and clearing the server, so the log line shows why
            // it ended.
            if (mServer != null) {
                result = mServer.getResult();
                mServer.stop();
                mServer = null;
            }
        }
        log.i("Debug server stopped; result=" + result.name());
    }

    @Override
    protected void onHandleIntent(android.content.Intent intent) {
        LOG = new Log(getPackageName() + "-" + DebugService.class.getSimpleName());
        // The "data" extra serves only as the tag for the Log handed to startServer.
        String disthash = intent.getExtras().getString("data");
        final Log log = new Log(disthash);
        if (mServer != null) {
            mServer.stop();
            mServer = null;
        }

        startServer(log);
    }
}
