/*
 * Declares the listener through which BleGattManager reports scan hits, GATT link events,
 * characteristic traffic and measurement-flow events. It also declares NoOpBleCallback, which
 * BleGattManager uses when it is constructed with a null listener. Calls come both from
 * BleGattManager's gattCallback and from whatever code invokes its notify and log methods.
 */
package com.garnolia.healthcare.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

public interface BleCallbacks {
    /**
     * Called after a write completes with GATT_SUCCESS; text names the device plus the service and
     * characteristic as resolved by GattAttributes. Failed writes go to onCharacteristicLogged
     * instead.
     */
    void onWriteResult(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic, String text);

    /**
     * Receives hits from both the filtered LE scanner and the per-device scan callback; scanRecord
     * holds the raw advertisement bytes.
     */
    void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);

    /**
     * Receives ints widened by notifyProgress.
     */
    void onProgress(long value, long deviceTick);

    /**
     * Fed by BleGattManager.notifyResult with its arguments unchanged.
     */
    void onBpMeasure(int status, int value, int deviceTick);

    void onLowBattery(int status);

    /**
     * Raised by BleGattManager.notifyFlowEnd.
     */
    void onRunCommands();

    /**
     * Raised by notifyRunStart; notifyRunEnd raises onSyncFail, notifyFailure raises
     * onSyncFinish.
     */
    void onSyncFlow();

    void onSyncFail();

    void onSyncFinish();

    /**
     * Raised once the link reaches STATE_CONNECTED, before the RSSI read and service discovery are
     * started.
     */
    void onGattConnected(BluetoothGatt gatt, BluetoothDevice device);

    /**
     * Raised at once by disconnect() and again when the stack reports STATE_DISCONNECTED; in the
     * second case gatt is null because the handle is closed and cleared first.
     */
    void onGattDisconnected(BluetoothGatt gatt, BluetoothDevice device);

    /**
     * Only successful RSSI reads arrive here.
     */
    void onRssiRead(BluetoothGatt gatt, BluetoothDevice device, int rssi);

    /**
     * Raised for each notification, after onCharacteristicRead has already received the same
     * characteristic.
     */
    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic);

    /**
     * Receives failed writes, with the description text followed by " STATUS = " and the status
     * code.
     */
    void onCharacteristicLogged(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic, String sData);

    /**
     * services is the list from getServices(), or, when no gatt is held, an empty list or null.
     */
    void onServicesDiscovered(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> services);

    /**
     * Raised for successful reads and for every notification.
     */
    void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    /**
     * Fed by BleGattManager.logSent.
     */
    void onDataRead(byte[] arr, String sDevice);

    /**
     * Fed by BleGattManager.logReceived.
     */
    void onDataWrite(byte[] arr, String sDevice);

    /**
     * No OP implementation of {@link BleCallbacks}
     */
    class NoOpBleCallback implements BleCallbacks {

        /**
         * Every method below has an empty body, so events are dropped and BleGattManager can call
         * its listener without null checks.
         */
        @Override
        public void onWriteResult(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic, String text) {

        }

        @Override
        public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {

        }

        @Override
        public void onProgress(long value, long deviceTick) {

        }

        @Override
        public void onBpMeasure(int status, int value, int deviceTick) {

        }

        @Override
        public void onLowBattery(int status) {

        }

        @Override
        public void onRunCommands() {

        }

        @Override
        public void onSyncFlow() {

        }

        @Override
        public void onSyncFail() {

        }

        @Override
        public void onSyncFinish() {

        }

        @Override
        public void onGattConnected(BluetoothGatt gatt, BluetoothDevice device) {

        }

        @Override
        public void onGattDisconnected(BluetoothGatt gatt, BluetoothDevice device) {

        }

        @Override
        public void onRssiRead(BluetoothGatt gatt, BluetoothDevice device, int rssi) {

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic) {

        }

        @Override
        public void onCharacteristicLogged(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic, String sData) {

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> services) {

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        }

        @Override
        public void onDataRead(byte[] arr, String sDevice) {

        }

        @Override
        public void onDataWrite(byte[] arr, String sDevice) {

        }
    }
}
