/*
 * Checks the byte format of the band protocol by playing the device's side against the app's
 * packet sessions. fromDevice builds an encrypted device packet from a short hex string. Every
 * packet the app sends through the shared ProtocolListener is decrypted and checked by
 * readAsDevice, then recorded as hex in sent. Samples the sessions report go to samples. Each
 * session test writes device packets in order and compares the app's replies, along with the
 * counts, samples or field values the session keeps.
 */
package com.garnolia.healthcare.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnolia.healthcare.NativeCipherTestRunner;
import com.garnolia.healthcare.SettingsData;
import com.garnolia.healthcare.e.a.alarm.AlarmSyncCommand;
import com.garnolia.healthcare.e.a.pedometer.ActivitySyncCommand;
import com.garnolia.healthcare.fields.SignedShortField;
import com.garnolia.healthcare.message.history.HistoryCountMessage;
import com.garnolia.healthcare.message.sequence.sync.MessageCountMessage;
import com.garnolia.healthcare.message.sequence.sync.SyncCommand;
import com.garnolia.healthcare.message.type.Payload;
import com.garnolia.healthcare.message.type.ProtocolListener;
import com.garnolia.healthcare.message.type.Sample;
import com.garnolia.healthcare.command.device.DeviceRequest;
import com.garnolia.healthcare.command.device.DeviceResponse;
import com.garnolia.healthcare.command.pin.PinCodeAck;
import com.garnolia.healthcare.command.pin.PinCodeData;
import com.garnolia.healthcare.command.pin.PinCodeRequest;
import com.garnolia.healthcare.command.read.ReadRequest;
import com.garnolia.healthcare.command.read.ReadResponse;
import com.garnolia.healthcare.command.threshold.ThresholdRequest;
import com.garnolia.healthcare.command.threshold.TimeOutCommand;
import com.garnolia.healthcare.message.event.threshold.SyncErrorMessage;
import com.garnolia.healthcare.nrf.encryption.Encryption;
import com.garnolia.healthcare.protocol.pressure.PressureDataCommand;
import com.garnolia.healthcare.protocol.request.RequestCommand;
import com.garnolia.healthcare.protocol.request.StatusResponseCommand;
import com.garnolia.healthcare.sleep.SleepSyncSession;
import com.garnolia.healthcare.usersync.UserInfoSyncSession;

import android.content.Context;

import com.garnolia.healthcare.data.DataManager;
import com.garnolia.healthcare.data.dto.AlarmData;
import com.garnolia.healthcare.utils.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(NativeCipherTestRunner.class)
public class ProtocolPacketsTest {

    /**
     * Hex of each packet the app sent, in send order, as readAsDevice renders it, for example "81
     * 02 01".
     */
    private final List<String> sent = new ArrayList<>();
    private final List<Sample> samples = new ArrayList<>();
    private final ProtocolListener app = new ProtocolListener() {
        public void onSample(Sample sample) { if (sample != null) samples.add(sample); }
        // Every outgoing packet goes through the device-side checks of length byte and CRC before
        // it is recorded, so a malformed reply fails the test here.
        public void onPayload(Payload payload) { sent.add(readAsDevice(payload.getBytes())); }
        public void onProgress(int progress, int total) { }
        public void onError(String error) { }
        public void onComplete(Sample result) { }
    };

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // Sessions read user and alarm data from the database and preferences, so both are set up
        // with a logged-in default user.
        DataManager.getAndroidDataManager().init(context);
        PrefManager.initContext(context);
        PrefManager.setDefaultUser(DataManager.getAndroidDataManager());
        PrefManager.setLoginUserIdx(DataManager.getAndroidDataManager().getLoginUser().getIdx());
    }

    /** The device's reading of an app packet: decrypt, check length byte and CRC; gives "op code data..." in hex. */
    static String readAsDevice(byte[] wire) {
        byte[] p = Encryption.decrypt(wire);
        // The header is 5 bytes: op, two CRC bytes, code and length. The length byte counts only
        // the data after them; "81 02 01" is 6 bytes with length 1.
        assertEquals(p.length - 5, p[4]);
        // The CRC covers bytes 3 onward (code, length and data) and is stored low byte first in
        // p[1] and p[2]. The cast to short drops the sign bits that p[2] << 8 can carry.
        assertEquals(Encryption.crc16(Arrays.copyOfRange(p, 3, p.length)), (short) ((p[1] & 0xFF) | (p[2] << 8)));
        StringBuilder s = new StringBuilder(String.format("%02X %02X", p[0], p[3]));
        // Only the first data byte gets a leading space, so data runs together as in "11 01 0000".
        for (int i = 5; i < p.length; i++) s.append(String.format(i == 5 ? " %02X" : "%02X", p[i]));
        return s.toString();
    }

    /** A device packet from "op code data" hex: length and CRC filled in, then encrypted. */
    static byte[] fromDevice(String hex) {
        // Splits into at most three parts, so the data part keeps its spaces until they are
        // removed below. "10 02 00" gives op 0x10, code 0x02 and one data byte.
        String[] parts = hex.split(" ", 3);
        String data = parts.length > 2 ? parts[2].replace(" ", "") : "";
        byte[] p = new byte[5 + data.length() / 2];
        p[0] = (byte) Integer.parseInt(parts[0], 16);
        p[3] = (byte) Integer.parseInt(parts[1], 16);
        p[4] = (byte) (p.length - 5);
        // Each data byte comes from the next two hex characters, so "2C01" gives 0x2C and 0x01.
        for (int i = 5; i < p.length; i++) p[i] = (byte) Integer.parseInt(data.substring(2 * (i - 5), 2 * (i - 4)), 16);
        short crc = Encryption.crc16(Arrays.copyOfRange(p, 3, p.length));
        // Writes the CRC low byte first, matching how readAsDevice reads it back.
        p[1] = (byte) crc;
        p[2] = (byte) (crc >> 8);
        return Encryption.encrypt(p);
    }

    @Test
    public void syncCountsClockAndUserInfo() throws Exception {
        DataManager.getAndroidDataManager().insertUserInfo(SettingsData.userInfo(170f, 65f, 60f));
        SyncCommand sync = new SyncCommand(app);
        sync.isBusy();
        // A count packet whose fields the test expects to give 4 blood-pressure messages and 5
        // sleep messages; 0500 is little-endian 5.
        sync.write(fromDevice("10 02 0F00 01 01 02 03 04 0500 01"));
        // The app answers the count packet with two replies first; the third reply carries the
        // clock.
        assertEquals(Arrays.asList("81 02 01", "11 01 0000"), sent.subList(0, 2));
        assertEquals(4, sync.getConfig().getNibpMessageCount());
        assertEquals(5, sync.getConfig().getSleepMessageCount());
        Calendar now = Calendar.getInstance();
        // The clock ends in day, 1-based month, year minus 2000 and DAY_OF_WEEK minus 1, so Sunday
        // is 0.
        assertTrue(sent.get(2).endsWith(String.format("%02X%02X%02X%02X", now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR) - 2000, now.get(Calendar.DAY_OF_WEEK) - 1)));
        sync.write(fromDevice("10 05 00"));
        // The first data byte of the user info reply depends on the current year, so the expected
        // string is built from it.
        assertEquals(String.format("11 06 %02X00AA41401F00010102000A", now.get(Calendar.YEAR) - 1980), sent.get(3));
        sync.write(fromDevice("10 07 00"));
        assertFalse(sync.hasNextStep());
        // the user info's signed field copies as its own type
        assertEquals("i", new SignedShortField().copy().getTypeName());
    }

    @Test
    public void alarm() {
        AlarmData data = new AlarmData();
        data.setAlarmDate(new GregorianCalendar(2024, Calendar.MAY, 10, 7, 30));
        data.setRepeatWeekSetting(true);
        data.setRepeatWeek((byte) 0x3E);
        data.setAlarmType(2);
        data.setEnable(true);
        data.setMemo("m");
        DataManager.getAndroidDataManager().insertAlarm(data);
        AlarmSyncCommand alarm = new AlarmSyncCommand(app);
        // Counts of one alarm and nothing else, so the session sends exactly one alarm packet and
        // then has no next step.
        alarm.setConfig(counts(1, 0, 0, 0));
        alarm.isBusy();
        alarm.write(fromDevice("20 02 00 00"));
        assertEquals(Arrays.asList("21 01 0018050A071E05013E02000000"), sent);
        assertFalse(alarm.hasNextStep());
    }

    @Test
    public void pedometer() {
        ActivitySyncCommand ped = new ActivitySyncCommand(app);
        // Three pedometer messages are announced, and each device packet below is answered with
        // the next reply in turn.
        ped.setConfig(counts(0, 3, 0, 0));
        ped.isBusy();
        ped.write(fromDevice("30 02 00 18 05 0A 09 1E 01"));
        ped.write(fromDevice("30 04 00 2C01"));
        ped.write(fromDevice("30 06 00 2C010000 1400 0300 0A00 0500 0700 0100"));
        assertEquals(Arrays.asList("31 01 000100", "31 03 0000", "31 05 0100", "31 07 0200"), sent);
        // The first sample the session reports has value 1.
        assertEquals(1, samples.get(0).getValue());
    }

    @Test
    public void bpHistory() {
        HistoryCountMessage bp = new HistoryCountMessage(app);
        bp.setConfig(counts(0, 0, 1, 0));
        bp.isBusy();
        bp.write(fromDevice("40 02 00 18 05 0A 09 1E 00 7800 5000 5D00 4600 0000"));
        assertEquals(Arrays.asList("41 01 000100"), sent);
        assertEquals(1, samples.get(0).getValue());
    }

    @Test
    public void sleep() {
        SleepSyncSession sleep = new SleepSyncSession(app);
        sleep.setConfig(counts(0, 0, 0, 1));
        sleep.isBusy();
        // One sleep record in a single packet; the session answers twice and reports one sample.
        sleep.write(fromDevice("50 02 0000 01 18 05 09 16 00 18 05 0A 06 00 7800 9600 0E01 0200 0100"));
        assertEquals(Arrays.asList("51 01 00000100", "51 03 000000"), sent);
        assertEquals(1, samples.size());
    }

    @Test
    public void userInfoSync() {
        UserInfoSyncSession user = new UserInfoSyncSession(app);
        user.getLimit();
        user.isBusy();
        user.write(fromDevice("D0 02 00"));
        assertEquals(Arrays.asList("D1 01 00"), sent);
        assertFalse(user.hasNextStep());
    }

    @Test
    public void pinResetMeasureBatteryThresholdAndTimeout() {
        for (Payload p : new Payload[]{new PinCodeRequest(0), new PinCodeAck(2), new DeviceRequest(0), new RequestCommand(0),
                new ReadRequest(0), new PressureDataCommand(0), new ThresholdRequest(0)}) {
            // Sizes per type: PinCodeAck 5, DeviceRequest 2, ThresholdRequest -1, all others 0.
            // The expected hex below shows how each size is written.
            p.setSize(p instanceof PinCodeAck ? 5 : p instanceof DeviceRequest ? 2 : p instanceof ThresholdRequest ? -1 : 0);
            app.onPayload(p);
        }
        assertEquals(Arrays.asList("A1 01 0000", "A1 03 05", "B1 01 02", "61 02 01", "71 02 01", "C1 01 01", "81 02 00"), sent);
        PinCodeData pin = new PinCodeData(1);
        // 3412 is little-endian, so the Pin_Code field reads 0x1234.
        pin.load(fromDevice("A0 02 3412 00"));
        // Set to 8, the same number as the code byte of the DeviceResponse packet loaded next.
        PrefManager.setKeyDataReset(8);
        DeviceResponse reset = new DeviceResponse(1);
        reset.load(fromDevice("B0 08 00 05"));
        StatusResponseCommand bp = new StatusResponseCommand(0);
        // 7800 is little-endian 0x0078, the 120 asserted for Pressure.
        bp.load(fromDevice("60 01 02 7800 00 0100"));
        ReadResponse read = new ReadResponse(0);
        read.load(fromDevice("70 01 06"));
        SyncErrorMessage error = new SyncErrorMessage(0);
        error.load(fromDevice("80 01 00"));
        TimeOutCommand timeout = new TimeOutCommand(0);
        timeout.load(fromDevice("90 00 0300 41 01"));
        // Every loaded response must end up locked.
        for (BasePacket b : new BasePacket[]{pin, reset, bp, read, error, timeout}) assertTrue(b.isLocked());
        assertEquals(0x1234, pin.findElement("Pin_Code").getValue().intValue());
        assertEquals(5, reset.findElement("Request").getValue().intValue());
        assertEquals(120, bp.findElement("Pressure").getValue().intValue());
        assertEquals(6, read.findElement("Response").getValue().intValue());
        assertEquals(0x41, timeout.findElement("Time Out Op Code").getValue().intValue());
    }

    @Test
    public void badCrcOrLengthIsAnsweredWithARetryCode() {
        SyncCommand sync = new SyncCommand(app);
        sync.isBusy();
        byte[] bad = Encryption.decrypt(fromDevice("10 02 0F00 01 01 02 03 04 0500 01"));
        // Changing the CRC's low byte after encoding makes the CRC check fail; the app answers
        // with code 03.
        bad[1]++;
        sync.write(Encryption.encrypt(bad));
        assertEquals("11 03 03", sent.get(2));
        sync.reset();
        sent.clear();
        sync.isBusy();
        // The count packet without its last data byte is answered with code 02.
        sync.write(fromDevice("10 02 0F00 01 01 02 03 04 0500"));
        assertEquals("11 03 02", sent.get(2));
    }

    private static MessageCountMessage counts(int alarm, int ped, int nibp, int sleep) {
        // The count packet data is built from a format string: alarm, pedometer and blood-pressure
        // counts take one byte each. The sleep count takes two bytes with a zero high byte,
        // matching the 0500 used in syncCountsClockAndUserInfo.
        MessageCountMessage counts = new MessageCountMessage(2);
        counts.load(fromDevice(String.format("10 02 0000 01 01 %02X %02X %02X %02X00 00", alarm, ped, nibp, sleep)));
        return counts;
    }
}
