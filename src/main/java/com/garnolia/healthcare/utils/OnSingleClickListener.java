/*
 * Filters out repeated clicks, passing a click to onSingleClick only if more than one second has
 * passed since the previous click.
 */
package com.garnolia.healthcare.utils;

import android.os.SystemClock;
import android.view.View;

public abstract class OnSingleClickListener implements View.OnClickListener {
    private long                mLastClickTime;
    private static final long   MIN_CLICK_INTERVAL = 1000L;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long currentTime = SystemClock.uptimeMillis();
        long elapsedTime = currentTime - mLastClickTime;
        // The time is stored even for dropped clicks, so taps every 800 ms are all ignored after
        // the first.
        mLastClickTime = currentTime;
        if (elapsedTime <= MIN_CLICK_INTERVAL) {
            return;
        }

        onSingleClick(v);
    }
}
