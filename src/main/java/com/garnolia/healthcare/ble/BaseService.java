/*
 * Gives subclassed Android services one binder that onBind returns to every client, and
 * broadcast(), which sends an Intent whose action is the given string to matching receivers.
 */
package com.garnolia.healthcare.ble;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/*
* Base service with a local binder and a broadcast helper.
* */
public abstract class BaseService  extends Service {
    private int count = 0;

    private final IBinder binder = new LocalBinder();

    protected void broadcast(String message) {
        final Intent intent = new Intent(message);
        sendBroadcast(intent);
    }

    public class LocalBinder extends Binder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
