// Stand-in for the H2-BP wristband under Robolectric's Bluetooth shadows (service 0x1820, characteristic 0x2A80).
package com.garnolia.healthcare.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.garnolia.healthcare.ble.BleUuids;
import com.garnolia.healthcare.nrf.encryption.Encryption;

import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Holds BP readings, step days, sleep records, a PIN and a battery state, and answers each write
 * the app makes (decrypted with the app's Encryption, CRC-checked) from them; keeps the clock,
 * alarms and user info the app sends. Answers go out encrypted in 20-byte notification pieces
 * after the write returns. silent = true stops all answers. The events the band sends unasked
 * (sync error, timeout, comm check, pressure, low battery) go out on a call each.
 */
public class WristbandStandIn {
    public static final String NAME = "H2-BP 01";
    private static final int STEPS_PER_PIECE = 12;

    private final String address;
    /** {year-2000, month, day, hour, minute, second, systolic, diastolic, mean, pulse, error} */
    public final List<int[]> bpReadings = new ArrayList<>();
    /** {year-2000, month, day, hour, minute, step, step, ...}: one day of 10-minute step counts */
    public final List<int[]> stepDays = new ArrayList<>();
    /** {flag, start y,M,d,h,m, end y,M,d,h,m, sound, light, total, wake} */
    public final List<int[]> sleepRecords = new ArrayList<>();
    public int pin = 123;
    /** Low-battery answer: 5 battery fine, 6 battery low; 4 more with auto display on. */
    private final int batteryState = 6;
    private final int alarmSlots = 1;
    public boolean silent = false;

    public byte[] clock = null;
    public byte[] userInfo = null;
    public final Map<Integer, byte[]> alarms = new HashMap<>();
    public int pinAck = -1;
    public int resetLevel = -1;
    public final List<byte[]> writes = new ArrayList<>();

    private final BluetoothGattService service = new BluetoothGattService(BleUuids.ServiceUuids.service1820, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(BleUuids.CharacteristicUuids.characteristic2A80,
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private int stepDay = 0;
    private int stepPiece = 0;

    public WristbandStandIn(String address) {
        this.address = address;
        characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
        service.addCharacteristic(characteristic);
    }

    /**
     * Advertises name and address to the LE scanner and accepts the app's connectGatt.
     */
    public void advertise(BluetoothAdapter adapter) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
        byte[] name = NAME.getBytes();
        byte[] record = new byte[name.length + 2];
        record[0] = (byte) (name.length + 1);
        record[1] = 0x09;
        System.arraycopy(name, 0, record, 2, name.length);
        ScanRecord scanRecord = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, record));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, scanRecord, -50, 0L));
    }

    private void onNewGattConnection(final BluetoothGatt newGatt) {
        gatt = newGatt;
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(characteristic);
        handler.post(new Runnable() {
            @Override
            public void run() {
                appCallback = shadowOf(gatt).getGattCallback();
                shadowOf(gatt).setGattCallback(new Link());
                shadowOf(gatt).notifyConnection(address);
            }
        });
    }

    /** Sends a packet to the app as a notification on the read characteristic. */
    private void send(int op, int code, int... data) {
        final byte[] packet = packet(op, code, data);
        handler.post(new Runnable() {
            @Override
            public void run() {
                byte[] encrypted = Encryption.encrypt(packet);
                for (int from = 0; from < encrypted.length; from += 20) {
                    characteristic.setValue(Arrays.copyOfRange(encrypted, from, Math.min(from + 20, encrypted.length)));
                    appCallback.onCharacteristicChanged(gatt, characteristic);
                }
            }
        });
    }

    /** Calls every write of the app through to the app's callback after answering it. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            appCallback.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            appCallback.onServicesDiscovered(g, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            appCallback.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            appCallback.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            answer(Encryption.decrypt(ch.getValue()));
            appCallback.onCharacteristicWrite(g, ch, status);
        }
    }

    private void answer(byte[] w) {
        writes.add(w);
        int crc = Encryption.crc16(Arrays.copyOfRange(w, 3, w.length)) & 0xFFFF;
        if (silent || w.length < 5 || (w[1] & 0xFF) != (crc & 0xFF) || (w[2] & 0xFF) != crc >> 8) {
            return;
        }
        int op = w[0] & 0xFF;
        int code = w[3];
        int i = w.length > 5 ? w[5] & 0xFF : 0;
        if (op == 0x11 && code == 1) {
            int ped = 0;
            for (int[] day : stepDays) {
                ped += pieces(day) + 2;
            }
            int total = 2 + alarmSlots + ped + bpReadings.size() + sleepRecords.size();
            send(0x10, 2, total, total >> 8, 1, 1, alarmSlots, ped, bpReadings.size(),
                    sleepRecords.size(), sleepRecords.size() >> 8, autoDisplay());
        } else if (op == 0x11 && code == 4) {
            clock = Arrays.copyOfRange(w, 5, w.length);
            send(0x10, 5, 0);
        } else if (op == 0x11 && code == 6) {
            userInfo = Arrays.copyOfRange(w, 5, w.length);
            send(0x10, 7, 0);
        } else if (op == 0x21 && code == 1) {
            alarms.put(i, Arrays.copyOfRange(w, 5, w.length));
            send(0x20, 2, i, 0);
        } else if (op == 0x31 && code == 7) {
            // the day is done: the app's summary reply asks for the next day (the header comes on its code 3)
            stepDay++;
            stepPiece = 0;
        } else if (op == 0x31 && (code == 1 || code == 3 && w[6] != 0)) {
            // code 1 asks for day i; code 3 with a failed response asks for the current day's header again
            if (code == 1) stepDay = i;
            int[] day = stepDays.get(stepDay);
            stepPiece = 0;
            send(0x30, 2, stepDay, day[0], day[1], day[2], day[3], day[4], pieces(day));
        } else if (op == 0x31 && (code == 3 || code == 5)) {
            int[] day = stepDays.get(stepDay);
            if (stepPiece < pieces(day)) {
                sendSteps(day, stepPiece++);
            } else {
                int sum = 0;
                int max = 0;
                for (int s = 5; s < day.length; s++) {
                    sum += day[s];
                    max = Math.max(max, day[s]);
                }
                send(0x30, 6, stepDay, max, max >> 8, 0, 0, sum / 25, sum / 25 >> 8, sum, sum >> 8,
                        0, 0, 0, 0, 0, 0, 0, 0);
            }
        } else if (op == 0x41 && code == 1) {
            int[] r = bpReadings.get(i);
            send(0x40, 2, i, r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[6] >> 8, r[7], r[7] >> 8, r[8], r[8] >> 8,
                    r[9], r[9] >> 8, r[10], r[10] >> 8);
        } else if (op == 0x51 && (code == 1 || code == 3)) {
            int next = code == 1 ? 0 : (w[5] & 0xFF) + 1;
            if (next < sleepRecords.size()) {
                int[] r = sleepRecords.get(next);
                send(0x50, 2, next, next >> 8, r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7], r[8], r[9], r[10],
                        r[11], r[11] >> 8, r[12], r[12] >> 8, r[13], r[13] >> 8, r[14], r[14] >> 8, 0, 0);
            }
        } else if (op == 0xD1) {
            send(0xD0, 2, 0);
        } else if (op == 0xA1 && code == 1) {
            send(0xA0, 2, pin, pin >> 8, 0);
        } else if (op == 0xA1 && code == 3) {
            pinAck = w[5];
        } else if (op == 0xB1) {
            resetLevel = i;
            bpReadings.clear();
            stepDays.clear();
            sleepRecords.clear();
            send(0xB0, 8, 0, 1);
        } else if (op == 0x61) {
            int[] r = bpReadings.get(bpReadings.size() - 1);
            pressure(6, r[6], r[10]);
        } else if (op == 0x71) {
            lowBattery();
        }
    }

    /** The auto display setting (0 or 1) of the user info the app last sent. */
    private int autoDisplay() {
        return userInfo == null ? 0 : userInfo[7];
    }

    // Events the band sends unasked, laid out as the app's message classes read them.

    /** SyncErrorMessage: op 0x80, response 0. */
    public void syncError() {
        send(0x80, 0, 0);
    }

    /** TimeOutCommand: op 0x90, code, then the op code and message code of the step that timed out. */
    public void timeout(int op, int code) {
        send(0x90, 0, 0, 0, op, code);
    }

    /** ResponseCommand: op 0xE0, request 0; the app answers with op 0xE1. */
    public void commCheck() {
        send(0xE0, 1, 0);
    }

    /** StatusResponseCommand: op 0x60, measuring state (1 to 6), cuff pressure, error flag, counter. */
    public void pressure(int state, int pressure, int error) {
        send(0x60, 1, state, pressure, pressure >> 8, error, 0, 0);
    }

    /** ReadResponse: op 0x70, the battery state with the auto display last sent. */
    public void lowBattery() {
        send(0x70, 1, batteryState + 4 * autoDisplay());
    }

    private void sendSteps(int[] day, int piece) {
        int from = 5 + piece * STEPS_PER_PIECE;
        int to = Math.min(from + STEPS_PER_PIECE, day.length);
        // 7 counts would make a 20-byte message, which the app holds as a piece with more to follow:
        // such a piece gets one zero count more, which the app neither stores nor counts as time
        int[] data = new int[1 + 2 * (to - from) + (to - from == 7 ? 2 : 0)];
        data[0] = stepDay;
        for (int s = from; s < to; s++) {
            data[1 + 2 * (s - from)] = day[s];
            data[2 + 2 * (s - from)] = day[s] >> 8;
        }
        send(0x30, 4, data);
    }

    private static int pieces(int[] day) {
        return (day.length - 5 + STEPS_PER_PIECE - 1) / STEPS_PER_PIECE;
    }

    /** [op, crc16 LE over byte 3.., message code, data length, data...]; each int gives its low byte. */
    private static byte[] packet(int op, int code, int... data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(code);
        out.write(data.length);
        for (int d : data) {
            out.write(d);
        }
        byte[] body = out.toByteArray();
        int crc = Encryption.crc16(body) & 0xFFFF;
        byte[] packet = new byte[body.length + 3];
        packet[0] = (byte) op;
        packet[1] = (byte) crc;
        packet[2] = (byte) (crc >> 8);
        System.arraycopy(body, 0, packet, 3, body.length);
        return packet;
    }
}
