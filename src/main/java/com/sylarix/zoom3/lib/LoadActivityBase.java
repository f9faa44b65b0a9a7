/*
 * Launches the game activity only after storage checks pass. onCreate runs the storage check, then
 * the free-space check, then the date check, and then forwards the incoming intent's data, extras
 * and action to the activity the subclass names and finishes itself. A failed storage or
 * free-space check stops there and shows a non-cancelable dialog whose button finishes the
 * activity. The date check only shows a toast. The static _this lets postponedFinish end this
 * activity from elsewhere.
 */
package com.sylarix.zoom3.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

public abstract class LoadActivityBase extends Activity {

    protected abstract Class<?> getActivityClass();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before any check so that postponedFinish can reach this instance even while a
        // dialog is showing.
        _this = this;
        if(!checkStorage()) return;
        if(!checkFreeSpace()) return;
        // Its result is ignored, so a failed date check warns with a toast and the launch still
        // proceeds.
        checkDate();
        launchMainActivity();
    }

    private void launchMainActivity() {
        Intent intent = new Intent(this, getActivityClass());
        Intent callerIntent = getIntent();
        Uri data = callerIntent.getData();
        if (data != null) {
            intent.setData(data);
        }
        Bundle extras = callerIntent.getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        String action = callerIntent.getAction();
        // An empty action is not copied, which leaves the new intent's action unset.
        if (action != null && !action.isEmpty()) {
            intent.setAction(action);
        }
        startActivity( intent );
        finish();
    }

    /**
     * Finishes the stored instance at most once and then clears the reference; it does nothing
     * when the reference is already null.
     */
    public static void postponedFinish() {
        if(_this != null) {
            _this.finish();
            _this = null;
        }
    }

    protected boolean checkStorage() {
        if(!Utils.checkExternalStorage(this)) {
            String message = Utils.getString(this, "checkStorage", "");
            // The dialog theme is applied only on the failure path, before the dialog is built.
            setTheme(R.style.LoadActivityTheme);
            showCloseDialog(message);
            return false;
        }
        return true;
    }

    protected boolean checkFreeSpace() {
        if(!Utils.checkFreeSpace(this)) {
            String message = Utils.getString(this, "checkStorageStart", "");
            setTheme(R.style.LoadActivityTheme);
            showCloseDialog(message);
            return false;
        }
        return true;
    }

    protected boolean checkDate() {
        // Outside debug builds the date is never checked.
        if(!Utils.isDebugBuild())
            return true;

        if(!Utils.checkCurrentDate()) {
            String message = Utils.getString(this, "checkDate", "");
            showAlertDialog(message);
            return false;
        }
        return true;
    }

    private void showAlertDialog(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }

    private void showCloseDialog(String message) {
        String closeText = Utils.getString(this, "closeButton", "OK");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(closeText, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    static LoadActivityBase _this;
}
