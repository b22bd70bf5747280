/*
 * Runs a ProgressAsyncTask whose progress dialog has no title and uses the loading string as its
 * message. Each override logs and then hands straight to the superclass, so the background work,
 * the dialog and its dismissal all come from ProgressAsyncTask.
 */
package com.garnolia.healthcare.fragments.intro.popup;

import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.H2Application;
import com.garnolia.healthcare.base.fragment.ProgressAsyncTask;

public class DeviceConnectDialog extends ProgressAsyncTask<Void, Void, Void> {

    private final Object Lock = new Object();
    private final static String TAG = DeviceConnectDialog.class.getSimpleName();

    public DeviceConnectDialog(FragmentManager fm) {
        // The message text is resolved once here, through the application instance, not when the
        // dialog appears.
        super(fm, null, H2Application.getInstance().getString(R.string.loading));
        Log.d(TAG, "fm: " + fm);
    }

    @Override
    public void init(FragmentManager fm, @Nullable String title, @Nullable String message) {
        super.init(fm, title, message);
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.i(TAG, "doInBackground");
        // The Void result can only be null and comes from the superclass's own background step.
        return super.doInBackground(params);
    }

    @Override
    protected void onPreExecute() {
        Log.i(TAG, "doInBackground");
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        Log.i(TAG, "doInBackground");
        super.onPostExecute(aVoid);
    }

    @Override
    protected boolean hasDialog() {
        return super.hasDialog();
    }

}
