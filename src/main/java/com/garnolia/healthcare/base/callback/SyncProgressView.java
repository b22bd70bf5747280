/*
 * Contract for a sync progress view: set and read progress and step, get run and finish
 * notifications, and dismiss.
 */
package com.garnolia.healthcare.base.callback;

import android.content.ComponentCallbacks;

public interface SyncProgressView extends ComponentCallbacks {
    void dismissAllowingStateLoss();
    boolean isAdded();
    int getProgress();
    void notifyRunCommands();
    void notifyFinishSync();
    void setProgress(int progress);
    void setStep(int step);
}
