package com.garnolia.healthcare.fragments.alarm;

import static com.garnolia.healthcare.MainLooper.pumpInSteps;
import static com.garnolia.healthcare.MainLooper.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.garnolia.healthcare.MainActivity;
import com.garnolia.healthcare.R;
import com.garnolia.healthcare.SettingsData;
import com.garnolia.healthcare.data.DBManagerBase;
import com.garnolia.healthcare.data.dto.AlarmData;
import com.garnolia.healthcare.receiver.AlarmIntentService;
import com.garnolia.healthcare.receiver.H2AlarmReceiver;
import com.garnolia.healthcare.utils.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

/** Alarms from MainActivity's drawer: add, edit, switch, fire into AlarmAlert and set again, restore after boot, delete. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private Context app;
    private DBManagerBase dm;
    private MainActivity main;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        dm = SettingsData.open(app);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setMenuRes(R.id.drawer_alarm);
        pumpInSteps(400);
    }

    private void tap(View view) throws InterruptedException {
        view.performClick();
        pumpInSteps(400);
    }

    /** The list's first row, once the list's queued loads have ended and shown. */
    private View firstRow() throws InterruptedException {
        settle();
        return ((RecyclerView) main.findViewById(R.id.log_list)).getChildAt(0);
    }

    private View row(int id) throws InterruptedException {
        return firstRow().findViewById(id);
    }

    /** Picks the time on the manual-mode picker, writes the memo and presses done. */
    private void save(Calendar time, String memo) throws InterruptedException {
        // Taps within 1 s of the last are ignored (the clock here starts near 0).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(main.findViewById(R.id.add_alarm_record_wrapper));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) main.findViewById(R.id.alarm_memo)).setText(memo);
        tap(main.findViewById(R.id.two_buttons_done));
    }

    private long scheduledAt() {
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The stored date keeps whole seconds.
        return alarms.peekNextScheduledAlarm().getTriggerAtMs() / 1000 * 1000;
    }

    /** Fires the next scheduled alarm and presses OK on the AlarmAlert it opens, the ringer set to normal by then. */
    private void fireAndConfirm() throws InterruptedException {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        pumpInSteps(100);
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlarmAlert.class.getName(), alert.getComponent().getClassName());
        AlarmAlert alertActivity = Robolectric.buildActivity(AlarmAlert.class, alert).setup().get();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pumpInSteps(100);
        assertTrue(alertActivity.isFinishing());
    }

    @Test
    public void alarmIsAddedEditedSwitchedFiresIsSetAgainRestoredAndDeleted() throws Exception {
        Calendar now = Calendar.getInstance();
        tap(main.findViewById(R.id.fab_action_edit));
        save(now, "pill");
        AlarmData alarm = dm.getAlarm().get(0);
        assertEquals("pill", alarm.getMemo());
        // The picked minute has begun already, so the alarm moves to tomorrow.
        assertEquals(now.get(Calendar.DAY_OF_YEAR) % 365 + 1, alarm.getAlarmDate().get(Calendar.DAY_OF_YEAR) % 365);
        assertEquals(alarm.getAlarmDate().getTimeInMillis(), scheduledAt());
        assertTrue(PrefManager.isUpdatedAlarms());

        tap(firstRow());
        save(now, "pills");
        assertEquals(1, dm.getAlarm().size());
        assertEquals("pills", dm.getAlarm().get(0).getMemo());
        scheduledAt();

        tap(row(R.id.alarm_switch));
        assertFalse(dm.getAlarm().get(0).getEnable());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        tap(row(R.id.alarm_switch));
        assertTrue(dm.getAlarm().get(0).getEnable());
        long first = scheduledAt();

        // The alarm fires: the receiver opens AlarmAlert, whose OK sets the next one a day later.
        // It starts vibrating, and OK stops that though the ringer is normal again by then.
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        fireAndConfirm();
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(first);
        next.set(Calendar.DATE, Calendar.getInstance().get(Calendar.DATE) + 1);
        assertEquals(next.getTimeInMillis(), scheduledAt());
        assertEquals(next.getTimeInMillis(), dm.getAlarm().get(0).getAlarmDate().getTimeInMillis());

        // After a reboot the receiver starts AlarmIntentService, which sets the enabled alarms again.
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancelAll();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        pumpInSteps(100);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AlarmIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(AlarmIntentService.class, service).create().handleIntent();
        assertEquals(next.getTimeInMillis(), scheduledAt());

        tap(row(R.id.alarm_remove));
        ((android.support.v7.app.AlertDialog) ((AlarmDeleteDialogFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.h2_content).getChildFragmentManager().findFragmentByTag("dialog_remove"))
                .getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(dm.getAlarm().isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.log_list)).getAdapter().getItemCount());
    }

    @Test
    public void anOldOneShotAlarmSavedAgainIsSetForTomorrow() throws Exception {
        Calendar old = Calendar.getInstance();
        old.add(Calendar.DATE, -40);
        stored(old, false);
        // The list reads it when shown again.
        tap(main.findViewById(R.id.fab_action_edit));
        main.onBackPressed();
        tap(firstRow());
        tap(main.findViewById(R.id.two_buttons_done));
        // Its time has passed today, so it is set for tomorrow.
        Calendar tomorrow = (Calendar) old.clone();
        tomorrow.add(Calendar.DATE, 41);
        assertEquals(tomorrow.getTimeInMillis() / 1000 * 1000, dm.getAlarm().get(0).getAlarmDate().getTimeInMillis());
        assertEquals(tomorrow.getTimeInMillis() / 1000 * 1000, scheduledAt());
    }

    private void stored(Calendar date, boolean enable) {
        AlarmData data = new AlarmData();
        data.setAlarmDate(date);
        data.setRepeatWeekSetting(false);
        data.setRepeatWeek((byte) 0);
        data.setAlarmType(1);
        data.setEnable(enable);
        data.setMemo("");
        data.setUpdated(Calendar.getInstance());
        dm.insertAlarm(data);
    }

    private AlarmData newest() throws Exception {
        AlarmData last = null;
        for (AlarmData a : dm.getAlarm()) if (last == null || a.getIdx() > last.getIdx()) last = a;
        return last;
    }

    private boolean alertOpens(int id) throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        app.sendBroadcast(new Intent("com.garnolia.healthcare.alarm_start").putExtra("ID", id));
        pumpInSteps(100);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null;
    }

    @Test
    public void repeatTimesAndTheChecksOfListAddAndReceiver() throws Exception {
        Calendar now = Calendar.getInstance();
        Calendar stale = (Calendar) now.clone();
        stale.add(Calendar.DATE, -10);
        stale.add(Calendar.HOUR_OF_DAY, 2);
        stored(stale, true);
        Calendar recent = (Calendar) now.clone();
        recent.add(Calendar.DATE, -3);
        stored(recent, true);

        // Manual mode without a time is refused.
        tap(main.findViewById(R.id.fab_action_edit));
        tap(main.findViewById(R.id.two_buttons_done));
        assertEquals(app.getString(R.string.alarm_manual_recheck), ShadowToast.getTextOfLatestToast());
        assertEquals(2, dm.getAlarm().size());

        // Shown again in the list, an enabled alarm 7 days old or more is switched off; a newer one
        // is set for its next time.
        main.onBackPressed();
        settle();
        assertFalse(dm.getAlarm().get(0).getEnable());
        Calendar tomorrow = (Calendar) now.clone();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(tomorrow.getTimeInMillis() / 1000 * 1000, dm.getAlarm().get(1).getAlarmDate().getTimeInMillis());
        assertEquals(tomorrow.getTimeInMillis() / 1000 * 1000, scheduledAt());

        // The receiver ignores an unknown ID, and a one-shot alarm outside its hour.
        assertFalse(alertOpens(99));
        assertFalse(alertOpens(dm.getAlarm().get(0).getIdx()));

        // Auto mode: every 30 minutes, 1, 2, 3, 4 or 6 hours, one bit of repeatWeek each; the first
        // at the next half or full hour.
        for (int i = 0; i < 6; i++) {
            tap(main.findViewById(R.id.fab_action_edit));
            tap(main.findViewById(R.id.alarm_auto));
            ((Spinner) main.findViewById(R.id.alarm_auto_select)).setSelection(i);
            // The 100th alarm, below, is the last one the list lets in.
            for (int n = 0; i == 5 && n < 92; n++) stored(Calendar.getInstance(), false);
            now = Calendar.getInstance();
            tap(main.findViewById(R.id.two_buttons_done));
            AlarmData alarm = newest();
            assertEquals(1 << i, (int) alarm.getRepeatWeek());
            boolean half = i == 0 && now.get(Calendar.MINUTE) <= 30;
            assertEquals(half ? 30 : 0, alarm.getAlarmDate().get(Calendar.MINUTE));
            assertEquals((now.get(Calendar.HOUR_OF_DAY) + (half ? 0 : 1)) % 24, alarm.getAlarmDate().get(Calendar.HOUR_OF_DAY));
        }
        settle();
        tap(main.findViewById(R.id.fab_action_edit));
        assertEquals(app.getString(R.string.warning_max_alarm), ShadowToast.getTextOfLatestToast());

        // The 6-hour alarm fires: the next is six hours on from this hour.
        AlarmData sixHours = newest();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
            if (shadowOf(a.operation).getRequestCode() != sixHours.getIdx()) ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(a.operation);
        fireAndConfirm();
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, next.get(Calendar.HOUR_OF_DAY) + 6);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        assertEquals(next.getTimeInMillis(), scheduledAt());
    }
}
