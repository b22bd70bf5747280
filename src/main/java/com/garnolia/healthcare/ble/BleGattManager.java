/*
 * Wraps one Bluetooth LE link for a caller-supplied BleCallbacks listener, substituting a no-op
 * listener when null is passed. initialize() must succeed before startScan, stopScan or connect,
 * since they use the cached adapter. Scan hits reach onDeviceFound; connect() opens a GATT link,
 * and gattCallback then reads RSSI, raises the connection priority and discovers services,
 * reporting each step. Reads, notifications, writes and RSSI results come back through
 * gattCallback, while the notify and log methods let other code raise the remaining listener
 * events. The gatt, device and connected fields are shared between the public methods and
 * gattCallback.
 */
package com.garnolia.healthcare.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.garnolia.healthcare.utils.PrefManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/*
* Helper class manages communication with Gatt server.
* */
public class BleGattManager {
    private static final String TAG = "c";
	/**
	 * Shared fallback listener; the constructor installs it for a null argument, so callback is
	 * never null after construction.
	 */
	private final static BleCallbacks defaultCallback = new BleCallbacks.NoOpBleCallback();
    private BleCallbacks callback = null;

    /**
     * Handed to the LE scanner by startScan and removed by stopScan; the same instance must be
     * used for stopScan to cancel the scan.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            handleScanResult(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Batched results are forwarded only when the device's string form contains "H2-BP";
            // single results in onScanResult are not filtered this way.
            for(ScanResult r : results) {
                if (r.getDevice().toString().contains("H2-BP"))
                    handleScanResult(r);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.i(TAG, "Scan fail: " + errorCode);
            stopScan();
            // Every failure stops the scan. An error code above SCAN_FAILED_ALREADY_STARTED also
            // turns the default adapter off and back on after 500 ms.
            if (errorCode > SCAN_FAILED_ALREADY_STARTED) {
                Log.d(TAG, "bluetooth adapter turned off");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "bluetooth adapter try to enable");
                        BluetoothAdapter.getDefaultAdapter().disable();
                        BluetoothAdapter.getDefaultAdapter().enable();
                    }
                }, 500);
            }
        }

        private void handleScanResult(ScanResult result) {
            // A null scan record makes getBytes throw, which is caught here, so that result is
            // dropped with only a stack trace.
            try {
                callback.onDeviceFound(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Per-device scan callback; the default device's address is read from PrefManager afresh for
     * each result.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Unless getAddress() equals "test", only a device with that address is reported; with
            // "test" every device is.
            if (!PrefManager.getDefaultDevice().getAddress().equals("test")) {
                if (device.getAddress().equals(PrefManager.getDefaultDevice().getAddress()))
                    callback.onDeviceFound(device, rssi, scanRecord);
            } else if (PrefManager.getDefaultDevice().getAddress().equals("test")) callback.onDeviceFound(device, rssi, scanRecord);
        }
    };
	
    /**
     * Drives the connection sequence: STATE_CONNECTED starts an RSSI read, a priority request and
     * service discovery, whose success calls reportServices; other events are forwarded to
     * callback.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Keeps the first handle seen; apart from a replaced link's disconnect, the calls below
            // use the stored field rather than the `gatt` parameter.
            if (BleGattManager.this.gatt == null) {
                BleGattManager.this.gatt = gatt;
            }

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
                // device is the field set by connect(), not one taken from the gatt parameter.
                callback.onGattConnected(BleGattManager.this.gatt, device);
                BleGattManager.this.gatt.readRemoteRssi();
                BleGattManager.this.gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                // The discovery result arrives in onServicesDiscovered below.
                discoverServices();

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A link that connect() has since replaced closes only its own handle.
                if (gatt != BleGattManager.this.gatt) {
                    gatt.close();
                    return;
                }
                // Closing and clearing the field makes the next connect() build a fresh
                // connection; listeners therefore receive null as the gatt argument.
                BleGattManager.this.gatt.close();
                BleGattManager.this.gatt = null;
                connected = false;
                callback.onGattDisconnected(BleGattManager.this.gatt, device);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery produces no report at all.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                reportServices();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                callback.onCharacteristicRead(gatt, characteristic);
                handleCharacteristic(characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // A notification is reported first as a read, then passed to handleCharacteristic,
            // then reported as a change.
            callback.onCharacteristicRead(gatt, characteristic);
            handleCharacteristic(characteristic);
            callback.onCharacteristicChanged(BleGattManager.this.gatt, device, service, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Names are looked up by lowercase UUID strings, and the text is built for both
            // outcomes, in the form "Device: D Service: S Characteristic: C".
            final String serviceName = GattAttributes.serviceName(characteristic.getService().getUuid().toString().toLowerCase(Locale.getDefault()));
            final String charName = GattAttributes.characteristicName(characteristic.getUuid().toString().toLowerCase(Locale.getDefault()));
            String text = "Device: " + gatt.getDevice().getName() + " Service: " + serviceName + " Characteristic: " + charName;

            if (status == BluetoothGatt.GATT_SUCCESS) {
                callback.onWriteResult(BleGattManager.this.gatt, device, service, characteristic, text);
            } else {
                // For a status of 5, the listener gets the text with " STATUS = 5" appended.
                callback.onCharacteristicLogged(BleGattManager.this.gatt, device, service, characteristic, text + " STATUS = " + status);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // Failed RSSI reads are dropped.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                callback.onRssiRead(BleGattManager.this.gatt, device, rssi);
            }
        }
    };

    /**
     * Used to fetch the Bluetooth system service and to open GATT connections.
     */
    private Context context = null;
    /**
     * Assigned only by gattCallback on connect and disconnect events and read by isConnected;
     * close() does not change it.
     */
    private boolean connected = false;
    /**
     * Last address passed to connect(); device is resolved from it.
     */
    private String address = "";

    private BluetoothManager bluetoothManager = null;
    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothDevice device = null;
    /**
     * The current link handle, shared with gattCallback; null until connect() and again after a
     * disconnect event or close().
     */
    private BluetoothGatt gatt = null;
    private BluetoothGattService service = null;
    /**
     * Last list handed to onServicesDiscovered by reportServices.
     */
    private List<BluetoothGattService> services = null;

    public BleGattManager(Context aContext, BleCallbacks callback) {
        context = aContext;
        this.callback = callback;

        if (this.callback == null) {
            this.callback = defaultCallback;
        }
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Queries the system service directly, so it works without initialize(); true when there is no
     * manager, no adapter, or the adapter is off.
     */
    public boolean isBluetoothDisabled() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        if (manager == null) {
            return true;
        }

        BluetoothAdapter adapter = manager.getAdapter();

        if (adapter == null || !adapter.isEnabled()) {
            return true;
        }

        return false;
    }

    /**
     * Unless getAddress() equals "test", the scan is limited to the default name and address. Otherwise, or if
     * reading them throws, the filter is empty and matches any device.
     */
    public void startScan() {
        final ScanFilter.Builder scanFilter = new ScanFilter.Builder();

        try {
            if (!PrefManager.getDefaultDevice().getAddress().equals("test")) {
                scanFilter.setDeviceName(PrefManager.getDefaultDevice().getName());
                scanFilter.setDeviceAddress(PrefManager.getDefaultDevice().getAddress());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        final ScanSettings.Builder scanSettings = new ScanSettings.Builder();
        // Low-power scanning; above API level M (23) matching is sticky with the maximum
        // advertisements per filter, and above O (26) only legacy advertisements are reported.
        scanSettings.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            scanSettings.setMatchMode(ScanSettings.MATCH_MODE_STICKY);
            scanSettings.setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            scanSettings.setLegacy(true);
        }

        List<ScanFilter> filters = new ArrayList<>();
        filters.add(scanFilter.build());
 
        // While the adapter is off the scan is silently not started; bluetoothAdapter must already
        // have been set by initialize().
        if (bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.getBluetoothLeScanner().startScan(filters, scanSettings.build(), scanCallback);
        }
    }

    /**
     * Cancels only a scan started with scanCallback, and does nothing while the adapter is off.
     */
    public void stopScan() {
        if (getBluetoothAdapter().isEnabled()) {
            bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
    }

    /**
     * Caches the BluetoothManager and its adapter on the first call and reuses them afterwards;
     * returns false when the service or adapter is missing and true once an adapter is held.
     */
    public boolean initialize() {
        try {
            if (bluetoothManager == null) {
                bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                if (bluetoothManager == null) {
                    return false;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (bluetoothAdapter == null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        return (bluetoothAdapter != null);
    }

    /**
     * Returns true once a connection attempt has been issued, not once connected; the outcome
     * arrives in gattCallback.onConnectionStateChange.
     */
    public boolean connect(final String address) {
        if (bluetoothAdapter == null || address == null) {
            return false;
        }

        this.address = address;

        // gatt for this address already exists, just reconnect it
        if (gatt != null) {
            // A handle for another address falls through and is overwritten without being closed;
            // the disconnect branch of gattCallback closes it when that link reports a disconnect.
            if (gatt.getDevice().getAddress().equals(address)) {
                Log.d(TAG, "connect just connect");
                try {
                    return gatt.connect();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }

        device = bluetoothAdapter.getRemoteDevice(this.address);
        if (device == null) {
            return false;
        }

        // fresh connection
        Log.d(TAG, "connect with remote device");
        // autoConnect false makes this a direct attempt; the handle is stored at once, so
        // gattCallback's first-handle check keeps this one.
        gatt = device.connectGatt(context, false, gattCallback);
        return true;
    }

    /**
     * Listeners are told at once, even with no handle; the stack's later STATE_DISCONNECTED event
     * also closes the handle and calls onGattDisconnected.
     */
    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
        callback.onGattDisconnected(gatt, device);
    }

    /**
     * Releases the handle without waiting for a disconnect event; connected is left as it was.
     */
    public void close() {
        if (gatt != null) {
            gatt.close();
        }
        gatt = null;
    }

    public void discoverServices() {
        if (gatt != null) {
            gatt.discoverServices();
        }
    }

    /**
     * Called by gattCallback after successful discovery, and usable directly to re-report the
     * current services.
     */
    public void reportServices() {
        Log.d(TAG, "getSupportedServices");
        // The previous list is emptied first, so with no gatt held listeners receive an empty
        // list, or null if none was ever stored.
        if (services != null && services.size() > 0) {
            services.clear();
        }

        if (gatt != null) {
            services = gatt.getServices();
        }

        callback.onServicesDiscovered(gatt, device, services);
    }

    /**
     * Does nothing without an adapter, a link or a characteristic; only characteristic2A19 is
     * examined.
     */
    public void handleCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || gatt == null || characteristic == null) {
            return;
        }

        byte[] value = characteristic.getValue();

        if (characteristic.getUuid().equals(BleUuids.CharacteristicUuids.characteristic2A19)) {
            // The first value byte is read as a signed Java byte: 0x4B gives 75 and the text "75%
            // battery level".
            int batteryLevel = value[0];
            String text = batteryLevel + "% battery level";
        }
    }

    /**
     * Each failed guard logs and returns without writing; completion is reported through
     * gattCallback.onCharacteristicWrite.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic ch, final byte[] data) {
        if (bluetoothAdapter == null) {
            Log.d(TAG, "writeDataToCharacteristic adapter is null");
            return;
        }
        if (gatt == null) {
            Log.d(TAG, "writeDataToCharacteristic gatt is null");
            return;
        }
        if (ch == null) {
            Log.d(TAG, "writeDataToCharacteristic ch is null");
            return;
        }

        // The value is stored on the characteristic first because the write request sends the
        // characteristic's current value.
        ch.setValue(data);
        gatt.writeCharacteristic(ch);
    }

    public void setNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (bluetoothAdapter == null || gatt == null) {
            return;
        }

        // Local enabling only controls delivery on this side; a failure here is logged and the
        // descriptor write below still goes ahead.
        if (!gatt.setCharacteristicNotification(characteristic, enabled)) {
            Log.e("------", "Seting proper notification status for characteristic failed!");
        }

        // 'Client Characteristic Configuration' is the standard descriptor that turns notifications on or off
        BluetoothGattDescriptor descriptor =
                characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));

        // Without the configuration descriptor only the local setting changes.
        if (descriptor != null) {
            descriptor.setValue((enabled) ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    /**
     * logSent raises onDataRead and logReceived raises onDataWrite, each with its arguments
     * unchanged.
     */
    public void logSent(byte[] arr, String type) {
        callback.onDataRead(arr, type);
    }

    public void logReceived(byte[] arr, String type) {
        callback.onDataWrite(arr, type);
    }

    /**
     * The ints widen to the long parameters of onProgress.
     */
    public void notifyProgress(int data, int deviceTick) {
        callback.onProgress(data, deviceTick);
    }

    /**
     * Raises onRunCommands.
     */
    public void notifyFlowEnd() {
        callback.onRunCommands();
    }

    /**
     * Passes status unchanged to onLowBattery.
     */
    public void setLowBattery(int status) {
        callback.onLowBattery(status);
    }

    /**
     * Passes all three values unchanged to onBpMeasure.
     */
    public void notifyResult(int status, int data, int deviceTick) {
        callback.onBpMeasure(status, data, deviceTick);
    }

    /**
     * Failure is reported as onSyncFinish.
     */
    public void notifyFailure() {
        callback.onSyncFinish();
    }

    /**
     * The end of the run is reported as onSyncFail.
     */
    public void notifyRunEnd() {
        callback.onSyncFail();
    }

    public void notifyRunStart() {
        callback.onSyncFlow();
    }
}
