/*
 * Keeps one shared manager that ties the current Activity and ScanListener to a BLE scanner and to
 * a bound HSquareService reached through RemoteHSquareService. The scanner that initScanner
 * creates is started by onResume, and a timer stops it after 7 seconds; found devices pass a name
 * and default-device filter before the device list gets them on the UI thread. bindService stops
 * any scan, then starts and binds the service, and onServiceConnected registers serviceCallback so
 * service events reach the listener. Device commands check isConnected first and only print
 * RemoteException. initScanner must run after getInstance and before onResume, or no scan starts.
 */
package com.garnolia.healthcare.nrf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;

import com.garnolia.healthcare.adapter.BluetoothDeviceAdapter;
import com.garnolia.healthcare.base.activity.BaseActivity;
import com.garnolia.healthcare.ble.BleCallbacks;
import com.garnolia.healthcare.ble.BleGattManager;
import com.garnolia.healthcare.nrf.scan.ScanListener;
import com.garnolia.healthcare.utils.PrefManager;
import com.garnolia.healthcare.utils.Utils;

public class HSquareManager {
    private static final String TAG = "a";
    /**
     * Shared by all callers; getInstance creates it lazily under the class lock and afterwards
     * only re-initialises it.
     */
    private static HSquareManager instance = null;
    @Nullable
    private Activity activity = null;
    @Nullable
    private ScanListener listener = null;

    /**
     * Set by startScanning and cleared by stopScanning, onPause and bindService; isNotScanning
     * reports its inverse.
     */
    private boolean scanning = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the manager, and
     * the stop-scan timer runs there.
     */
    private final Handler handler = new Handler();
    /**
     * Created once and reused so that removeCallbacks in scheduleStopScan and stopScanning can
     * cancel the same posted instance.
     */
    private Runnable stopScanRunnable;

    @Nullable
    private BluetoothDeviceAdapter deviceList = null;
    private BleGattManager bleScanner = null;
    private BluetoothDeviceAdapter.Device pendingDevice = null;

    /**
     * Proxy or local object set in onServiceConnected; the disconnect paths and notifyBleMissing
     * set it back to null.
     */
    RemoteHSquareService service;

    /**
     * Registered with the service in onServiceConnected; each method forwards to the listener only
     * when one is set, so events with no listener are dropped.
     */
    RemoteHSquareServiceCallback serviceCallback = new RemoteHSquareServiceCallback.Stub() {
        @Override
        public void onRead(byte[] value, String uuid) {
            if(listener != null) {
                listener.callbackBeforeWrite(value, uuid);
            }
        }

        @Override
        public void onLowData(int lowing, int temper, int velocity, int flow, int az, int mlow, int exhaling, int reference) {
            if(listener != null) {
                listener.lowData(lowing, temper, velocity, flow, az, mlow, exhaling,reference);
            }
        }

        @Override
        public void onWrite(byte[] value, String uuid) {
            if(listener != null) {
                listener.callbackAfterRead(value, uuid);
            }
        }

        @Override
        public void onProgress(long total, long progress) {
            Log.d(TAG, "progress(" + total + ", " + progress + ")");
            if(listener != null) {
                listener.progress(total, progress);
            }
        }

        @Override
        public void onConnected(String deviceAddress) {
            if(listener != null) {
                listener.connected(deviceAddress);
            }
        }

        @Override
        public void onDisconnected(String deviceAddress) {
            BluetoothDeviceAdapter.Device defaultDevice = PrefManager.getDefaultDevice();
            // A default address of "test" never triggers bleMissing; otherwise only a disconnect
            // of the stored default device does, e.g. default "AA" and disconnect "AA" triggers
            // it, disconnect "BB" does not.
            if (!defaultDevice.getAddress().equals("test") && defaultDevice.getAddress().equals(deviceAddress)) {
                notifyBleMissing(true);
            }

            if (listener != null) {
                listener.onServiceDisconnected(null);
            }
            // Calls this stub's own onProgress, so the listener sees progress(0, 0) after a
            // disconnect.
            onProgress(0L, 0L);
            service = null;
        }

        @Override
        public void onSyncFinish() {
            Log.d(TAG, "syncFail");
            if (listener != null) {
                listener.syncFail();
            }
        }

        @Override
        public void onLowBattery(int battery) {
            if(listener != null) {
                listener.lowBatteryDevice(battery);
            }
        }

        @Override
        public void onBpMeasure(int bps, int bpd, int pr) {
            if(listener != null) {
                listener.bpMeasure(bps, bpd, pr);
            }
        }

        @Override
        public void onRunCommands() {
            if(listener != null) {
                listener.notifySyncFlowProtocol();
            }
        }

        @Override
        public void onSyncFlow() {
            if (listener != null) {
                listener.notifyRunCommands();
            }
        }

        @Override
        public void onSyncFail() {
            if (listener != null) {
                listener.notifyFinishSync();
            }
        }
    };

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            // Unregistering is attempted only while the service is still reported running; the
            // listener is told in every case.
            if(Utils.isServiceRunning(HSquareService.class, activity)) {
                try {
                    service.unregisterCallback(serviceCallback);
                } catch (RemoteException re) { re.printStackTrace(); }
                service = null;
            }

            if (listener != null) {
                listener.onServiceDisconnected(name);
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            // A null binder leaves service unchanged and registers nothing, but the listener is
            // still notified below.
            if (serviceBinder != null) {
                service = RemoteHSquareService.Stub.asInterface(serviceBinder);
                try {
                    // Without this registration no event from the service reaches serviceCallback.
                    service.registerCallback(serviceCallback);
                } catch (RemoteException re) { re.printStackTrace(); }
            }

            if (listener != null) {
                listener.onServiceConnected(name, serviceBinder);
            }
        }
    };

    private HSquareManager(@Nullable Activity activity, @Nullable ScanListener listener) {
        init(activity, listener);
    }

    public void bindService(BluetoothDeviceAdapter.Device device, boolean requestSync) {
        // While the service runs and pendingDevice is set, that device replaces the argument;
        // otherwise a null device ends the call here.
        if (isServiceRunning() && pendingDevice != null) {
            device = pendingDevice;
        } else if (device == null) {
            Log.d(TAG, "bindService cannot connect with invalid device item");
            return;
        }

        // Binding needs a BaseActivity that is not stopped; any other Activity type is refused.
        if(activity == null || !(activity instanceof BaseActivity) || ((BaseActivity) activity).isStopped()) {
            Log.d(TAG, "bindService cannot bind while activity is not resumed");
            return;
        }

        Log.d(TAG, "bindService");
        // When PrefManager.getKeySync returns false, nothing is bound and nothing is logged.
        if (!PrefManager.getKeySync()) return;

        Intent serviceIntent = new Intent(getActivity(), HSquareService.class);
        serviceIntent.putExtra("device_name", device.getName());
        serviceIntent.putExtra("device_address", device.getAddress());
        serviceIntent.putExtra("request_sync", requestSync);

        // Any running scan is stopped before connecting, and the flag is cleared first, so a
        // failing stopScan still leaves scanning false.
        if (scanning) {
            scanning = false;
            try {
                bleScanner.stopScan();
            } catch (Exception re) {
                re.printStackTrace();
            }
        }

        // Starting as well as binding keeps the service running after unbind until stopAndUnbind
        // calls stopService.
        getActivity().startService(serviceIntent);
        getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * unbindService throws IllegalArgumentException for a connection that is not bound; it is
     * caught, so repeated calls from onStop and notifyBleMissing only log a warning.
     */
    private void stopAndUnbind() {
        try {
            getActivity().stopService(new Intent(getActivity(), HSquareService.class));
            getActivity().unbindService(serviceConnection);
        } catch (IllegalArgumentException iae) { Log.w(TAG, "stopServiceBind " + iae.getMessage()); }
    }

    /**
     * Returns true only when the service runs, a proxy is held and the remote isConnected answers
     * true; a RemoteException gives false.
     */
    public boolean isConnected() {
        if (!Utils.isServiceRunning(HSquareService.class, activity)) {
            Log.d(TAG, "isConnected : service is not running1");
            return false;
        }
        if (isServiceRunning() && service != null) {
            try {
                boolean isConnected = service.isConnected();
                Log.d(TAG, "isConnected : " + isConnected);
                return isConnected;
            } catch (RemoteException re) {
                re.printStackTrace();
                Log.d(TAG, "isConnected cannot check device is connected");
                return false;
            }
        } else {
            Log.d(TAG, "isConnected : service is not running2");
            return false;
        }
    }

    /**
     * Only non-null arguments replace the stored values, so passing null keeps the previous
     * activity or listener.
     */
    private void init(@Nullable Activity activity, @Nullable ScanListener listener) {
        Log.d(TAG, "init");
        if (activity != null) {
            this.activity = activity;
        }
        if (listener != null) {
            this.listener = listener;
        }
    }

    /**
     * Later calls close and drop the existing scanner, so the caller must run initScanner again
     * before onResume can scan.
     */
    public static HSquareManager getInstance(Activity activity, ScanListener listener) {
        synchronized (HSquareManager.class) {
            if (instance == null) {
                instance = new HSquareManager(activity, listener);
            } else {
                instance.init(activity, listener);
                if (instance.bleScanner != null) {
                    instance.bleScanner.close();
                }
                instance.bleScanner = null;
            }
        }
        return instance;
    }

    public Activity getActivity() { return activity; }

    public RemoteHSquareService getService() {
        Log.d(TAG, "getService : " + service);
        return service;
    }

    /**
     * Builds the adapter on first use with whatever activity is current at that moment.
     */
    public BluetoothDeviceAdapter getDeviceList() {
        if(deviceList == null) {
            deviceList = new BluetoothDeviceAdapter(getActivity());
        }

        return deviceList;
    }

    /**
     * The scanner is built only once under the instance lock; each found device goes to
     * handleFoundDevice and then to the listener whether or not it passes the filter.
     */
    public void initScanner() {
        Log.d(TAG, "onViewCreated");
        synchronized (this) {
            if(bleScanner == null) {
                bleScanner = new BleGattManager(getActivity(), new BleCallbacks.NoOpBleCallback() {
                    @Override
                    public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
                        handleFoundDevice(device, rssi);
                        if(listener != null) {
                            listener.deviceFound(device, rssi, scanRecord);
                        }
                    }
                });
            }
        }
    }

    /**
     * If initScanner has not run, bleScanner is null and startScanning returns at once, so only
     * the device list gets reset.
     */
    public void onResume() {
        Log.d(TAG, "onResume");

        if(bleScanner != null) {
            // enable bluetooth
            if(bleScanner.isBluetoothDisabled()) {
                Utils.setBluetooth(true);
            }

            bleScanner.initialize();
        }

        if(deviceList != null) {
            deviceList.clear();
        } else {
            deviceList = new BluetoothDeviceAdapter(getActivity());
        }

        startScanning();
    }

    /**
     * The pending stop timer is not cancelled here; when it fires, stopScanning stops the scanner
     * again and tells the listener.
     */
    public void onPause() {
        Log.d(TAG, "onPause");

        scanning = false;
        if(bleScanner != null) {
            bleScanner.stopScan();
        }

        if(deviceList != null) {
            deviceList.clear();
        }
    }

    /**
     * Removing before posting restarts the 7000 ms window on each start, e.g. starts at 0 s and 5
     * s stop the scan at 12 s.
     */
    private void scheduleStopScan() {
        if(stopScanRunnable == null) {
            stopScanRunnable = new Runnable() {
                @Override
                public void run() {
                    stopScanning();
                }
            };
        }

        handler.removeCallbacks(stopScanRunnable);
        handler.postDelayed(stopScanRunnable, 7000L);
    }

    private void handleFoundDevice(final BluetoothDevice device, final int rssi) {
        // Results are dropped once the activity is gone, finishing or destroyed, since
        // runOnUiThread below needs it.
        if(getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }

        final BluetoothDeviceAdapter.Device foundDevice = new BluetoothDeviceAdapter.Device(device, rssi);
        Log.d(TAG, "handleFoundDevice : " + device.getName() + " address: " + device.getAddress());

        // Unnamed devices are skipped; the startsWith check below needs a non-null name.
        if(device.getName() == null) return;

        final BluetoothDeviceAdapter.Device defaultDevice = PrefManager.getDefaultDevice();
        // With a default address of "test" every device passes; otherwise only the default
        // device's address does.
        if (!defaultDevice.getAddress().equals("test") && !defaultDevice.getAddress().equals(device.getAddress())) {
            return;
        }

        // The adapter is changed only on the UI thread, and only names starting with "H2-BP" are
        // added.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (deviceList != null) {
                    if (device.getName().startsWith("H2-BP"))
                        deviceList.addDevice(foundDevice);
                }
            }
        });
    }

    /**
     * The flag and the stop timer are set before the scan begins; a disabled adapter is switched
     * on through BluetoothAdapter.enable first.
     */
    private void startScanning() {
        Log.d(TAG, "startScanning");
        if(bleScanner == null) return;

        scanning = true;
        scheduleStopScan();

        if(bleScanner.isBluetoothDisabled()) {
            bleScanner.getBluetoothAdapter().enable();
        }
        bleScanner.startScan();

        if(listener != null) {
            listener.startScanning();
        }
    }

    private void stopScanning() {
        Log.d(TAG, "stopScanning");
        if(bleScanner == null) return;

        scanning = false;
        if(handler != null) {
            // Cancelling the timer keeps a manual stop from firing stopScanning a second time
            // later.
            handler.removeCallbacks(stopScanRunnable);
        }
        bleScanner.stopScan();

        if(listener != null) {
            listener.stopScanning();
        }
    }

    /**
     * With no listener nothing is posted, so the service is neither stopped nor unbound.
     */
    private void notifyBleMissing(final boolean missing) {
        Log.d(TAG, "bleMissing");
        if (listener != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            // Posted to the main looper; unbinding, the listener call and clearing service happen
            // there in that order.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stopAndUnbind();
                    listener.bleMissing(missing);
                    service = null;
                }
            });
        }
    }

    public void onStop() {
        Log.d(TAG, "onStop");

        stopAndUnbind();
    }

    public boolean isNotScanning() {
        return !scanning;
    }

    /**
     * Catches Exception rather than RemoteException, so a null proxy here ends up only printed.
     */
    public void stopSync() {
        if (isServiceRunning()) {
            RemoteHSquareService service = getService();
            try {
                service.stopSync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isServiceRunning() {
        return Utils.isServiceRunning(HSquareService.class, activity);
    }

    /**
     * Returns false when the service is not running, no proxy is held, or the remote call fails.
     */
    public boolean isSyncing() {
        if (Utils.isServiceRunning(HSquareService.class, activity)) {
            RemoteHSquareService service = getService();
            if (service == null) return false;
            try {
                return service.isSyncing();
            } catch (RemoteException re) {
                re.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * True means the request reached the service without an exception, not that the sync is
     * complete.
     */
    public boolean requestSyncFlow() {
        if (Utils.isServiceRunning(HSquareService.class, activity)) {
            RemoteHSquareService service = getService();
            if (service == null) return false;
            try {
                service.requestSyncFlow();
                Log.d(TAG, "requestSyncFlow");
                return true;
            } catch (RemoteException re) {
                re.printStackTrace();
                return false;
            }
        }

        return false;
    }

    /**
     * isConnected already requires a running service and a proxy, so the running check below
     * repeats that condition.
     */
    public void requestLowBatteryTest() {
        if (!isConnected()) {
            Log.d(TAG, "requestLowBatteryDeviceTest not connected");
            return;
        }

        if (Utils.isServiceRunning(HSquareService.class, activity)) {
            try {
                service.requestLowBatteryTest();
            } catch (RemoteException re) {
                re.printStackTrace();
            }
        }
    }

    public void requestBpMeasureTest() {
        if (!isConnected()) {
            Log.d(TAG, "requestBpMeasureTest not connected");
            return;
        }

        if (Utils.isServiceRunning(HSquareService.class, activity)) {
            try {
                service.requestBpMeasure();
            } catch (RemoteException re) {
                re.printStackTrace();
            }
        }
    }

    public void requestPinCode() {
        if (!isConnected()) {
            Log.d(TAG, "requestPinCode not connected");
            return;
        }

        if (Utils.isServiceRunning(HSquareService.class, activity)) {
            try {
                Log.d(TAG, "requestPinCode send");
                service.requestPinCode();
            } catch (RemoteException re) {
                re.printStackTrace();
            }
        }
    }

    /**
     * option is sent as the int key of the remote sendPinCode call.
     */
    public void sendPinCode(int option) {
        if (!isConnected()) {
            Log.d(TAG, "requestPinCode not connected");
            return;
        }

        if (Utils.isServiceRunning(HSquareService.class, activity)) {
            try {
                Log.d(TAG, "requestPinCode send");
                service.sendPinCode(option);
            } catch (RemoteException re) {
                re.printStackTrace();
            }
        }
    }

    /**
     * key is passed unchanged to the remote requestDeviceReset.
     */
    public void requestDeviceReset(int key) {
        if (!isConnected()) {
            Log.d(TAG, "requestDeviceReset not connected");
            return;
        }

        if (Utils.isServiceRunning(HSquareService.class, activity)) {
            try {
                Log.d(TAG, "requestDeviceReset send");
                service.requestDeviceReset(key);
            } catch (RemoteException re) {
                re.printStackTrace();
            }
        }
    }
}
