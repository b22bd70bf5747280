/*
 * Restores seven record types from the server one after another while a progress dialog shows the
 * sync message. doInBackground starts the first RestoreFromServer and then blocks on Lock. Each
 * finished callback starts the next type, and after the last one it sets restoreDone and notifies,
 * which releases the background thread to run the superclass step.
 */
package com.garnolia.healthcare.fragments.intro.popup;

import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.H2Application;
import com.garnolia.healthcare.base.fragment.ProgressAsyncTask;
import com.garnolia.healthcare.utils.RestoreFromServer;

import java.util.Arrays;
import java.util.List;

public class RestoreDialogFragment extends ProgressAsyncTask<Void, Void, Void> {
    private final Object Lock = new Object();
    /**
     * The list order is the restore order; the callback walks through it by index.
     */
    private final List<RestoreFromServer.TYPE> types =
            Arrays.asList(RestoreFromServer.TYPE.ALARM,
                    RestoreFromServer.TYPE.BP,
                    RestoreFromServer.TYPE.FOOD,
                    RestoreFromServer.TYPE.MEDICINE,
                    RestoreFromServer.TYPE.PED,
                    RestoreFromServer.TYPE.SLEEP,
                    RestoreFromServer.TYPE.WEIGHT);
    private int index;
    private boolean restoreDone;
    private RestoreFromServer.FinishedListener restoreFinishedListener;
    public RestoreDialogFragment(FragmentManager fm) {
        super(fm, null, H2Application.getInstance().getString(R.string.sync_with_server));
        Log.d(RestoreDialogFragment.class.getSimpleName(), "fm: " + fm);
    }

    @Override
    protected Void doInBackground(Void... params) {
        index = 0;
        restoreDone = false;

        // Restores each type in turn; the last one wakes up the waiting task
        restoreFinishedListener = new RestoreFromServer.FinishedListener() {
            @Override
            public void finished(RestoreFromServer.TYPE type) {
                // Counts finished types. After the seventh, index reaches 7, equal to the list
                // size, so the else branch ends the chain.
                index++;
                if (index < types.size()) {
                    // run() is called on whichever thread delivered the callback, unlike the first
                    // type, which is started with start().
                    new RestoreFromServer(types.get(index), restoreFinishedListener).run();
                } else {
                    synchronized (Lock) {
                        restoreDone = true;
                        Lock.notify();
                    }
                }
            }
        };

        new RestoreFromServer(types.get(index), restoreFinishedListener).start();
        synchronized (Lock) {
            try {
                // The loop keeps waiting until the flag is really set. Because the flag is checked
                // under the lock, a notify sent before wait begins is not lost.
                while (!restoreDone) {
                    Lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return super.doInBackground(params);
    }

}
