/*
 * Delivers messages on a Looper's thread to a callback object that is held only weakly. Both
 * constructors accept the callback only if it is an Activity, a framework or support Fragment, or
 * a Service, and throw IllegalArgumentException otherwise. Each incoming message is forwarded to
 * the callback's handleMessage. Once the callback has been garbage-collected, messages are logged
 * and dropped instead.
 */
package com.garnolia.healthcare.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Handler에서 leak이 발생하지 않도록 Reference처리하는 Handler 클래스
 *
 */

public class WeakRefHandler extends Handler {

    private static final String TAG = "WeakRefHandler";

    /**
     * The target is held only through a WeakReference, so a message waiting in the queue does not
     * by itself keep the Activity, Fragment or Service reachable.
     */
    private final WeakReference<IOnHandlerMessage> mIOnHandlerMessage;

    /**
     * Handles messages on the given looper's thread. It throws IllegalArgumentException if the
     * callback is none of the four component types checked below.
     */
    public WeakRefHandler(Looper looper, IOnHandlerMessage IOnHandlerMessage) {
        super(looper);

        if(checkIOHandlerUnImplements(IOnHandlerMessage))
            throw new IllegalArgumentException("IOnHandlerMessage has to be implementation to Activity or Fragment");

        mIOnHandlerMessage = new WeakReference<>(IOnHandlerMessage);
    }

    /**
     * Same as the looper constructor, but bound to the main looper, so the callback runs on the UI
     * thread.
     */
    public WeakRefHandler(IOnHandlerMessage IOnHandlerMessage) {
        super(Looper.getMainLooper());

        if(checkIOHandlerUnImplements(IOnHandlerMessage))
            throw new IllegalArgumentException("IOnHandlerMessage has to be implementation to Activity or Fragment");

        mIOnHandlerMessage = new WeakReference<>(IOnHandlerMessage);
    }

    /**
     * Returns true when the object is none of the four types. Because instanceof is false for
     * null, a null callback also returns true, so both constructors reject it.
     */
    private boolean checkIOHandlerUnImplements(IOnHandlerMessage IOnHandlerMessage) {
        return !(IOnHandlerMessage instanceof Activity)
                && !(IOnHandlerMessage instanceof Fragment)
                && !(IOnHandlerMessage instanceof android.support.v4.app.Fragment)
                && !(IOnHandlerMessage instanceof Service);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // get() returns null after the target has been collected, and the message is then dropped.
        IOnHandlerMessage ioHandler = mIOnHandlerMessage.get();
        if (ioHandler == null) {
            Log.d(TAG,"handleMessage ioHandler message is null");
            return;
        }
        ioHandler.handleMessage(msg);
    }

    /**
     * Implemented by the component, and invoked on the handler's looper thread.
     */
    public interface IOnHandlerMessage{
        void handleMessage(Message msg);
    }
}
