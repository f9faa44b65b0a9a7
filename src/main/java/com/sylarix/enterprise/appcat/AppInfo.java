/*
 * Holds five strings describing the installed application and turns them into the JSON object
 * string that the debug service sends as its app-info reply.
 */
package com.sylarix.enterprise.appcat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the debug service tells about the installed application.
 */
public class AppInfo {
    private final String mPackageName;
    private final String mVersionName;
    private final String mInstaller;
    private final String mBuildTimestamp;
    private final String mDataDir;

    public AppInfo(String packageName, String versionName, String installer, String buildTimestamp, String dataDir) {
        mPackageName = packageName;
        mVersionName = versionName;
        mInstaller = installer;
        mBuildTimestamp = buildTimestamp;
        mDataDir = dataDir;
    }

    /** All five keys are always there; an unknown value is JSON null. */
    public String toJsonString() {
        // JSONObject.wrap turns a null field into JSONObject.NULL, so put keeps the key; a plain
        // null would make put drop it instead.
        try {
            return new JSONObject()
                    .put("packageName", JSONObject.wrap(mPackageName))
                    .put("versionName", JSONObject.wrap(mVersionName))
                    .put("installer", JSONObject.wrap(mInstaller))
                    .put("buildTimestamp", JSONObject.wrap(mBuildTimestamp))
                    .put("dataDir", JSONObject.wrap(mDataDir))
                    .toString();
        } catch (JSONException e) {
            // The names are literals and the values are wrapped strings, so put has nothing to
            // reject and this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
