package com.garnolia.healthcare;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garnolia.healthcare.serverutils.ServerUtils;
import com.garnolia.healthcare.serverutils.datastruct.recv.ExtraResultBase;

/** Collects what ServerUtils hands to its callback, running the main looper where Retrofit delivers it. */
public class ServerReply implements ServerUtils.ServerCallback {
    public volatile ExtraResultBase result;
    public volatile Throwable failure;
    private volatile boolean done;

    public void onSuccess(ExtraResultBase r) { result = r; done = true; }
    public void onFailure(Throwable t) { failure = t; done = true; }

    public ServerReply await() throws InterruptedException {
        for (int i = 0; i < 1000 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no callback", done);
        return this;
    }
}
