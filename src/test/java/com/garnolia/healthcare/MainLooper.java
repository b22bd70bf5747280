package com.garnolia.healthcare;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** Lets the main looper run while the app's own threads (server calls, AsyncTasks, the device) go on in real time. */
public final class MainLooper {
    private MainLooper() { }

    /** Sleeps ms, then runs the main looper over the same ms of its clock. */
    public static void pump(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** pump(50) until ms (rounded up to 50) have passed, so the looper also runs between the steps. */
    public static void pumpInSteps(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) pump(50);
    }

    /**
     * Runs the main looper, then lets the AsyncTasks queued so far (they run one at a time, as a
     * list's loads do) end and show their results.
     */
    public static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        FutureTask<Void> mark = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(mark);
        while (!mark.isDone()) pump(20);
        pump(100);
    }

    /** Runs the main looper and sleeps ms, at most tries times, until done; gives done's last answer. */
    public static boolean until(int tries, long ms, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < tries && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(ms);
        }
        return done.call();
    }
}
