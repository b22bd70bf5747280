/*
 * Adds or edits one reminder alarm, either a manual one at a picked time or an auto one repeating
 * at a chosen interval, then saves it and books it with AlarmManager. newInstance packs an
 * optional AlarmData into the arguments, and onCreateView reads it back, fills memo and time, and
 * preselects mode and interval. In manual mode a wrapper tap opens a time picker whose result
 * replaces the entry in arrayList; in auto mode the spinner sets an interval flag. onDoneClicked
 * routes to setManual or setAuto, which store the alarm, cancel the old broadcast when editing,
 * and schedule an exact broadcast to H2AlarmReceiver.
 */
package com.garnolia.healthcare.fragments.alarm;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.activity.BaseActivity;
import com.garnolia.healthcare.base.callback.ContainerView;
import com.garnolia.healthcare.base.fragment.BaseRecordFragment;
import com.garnolia.healthcare.data.DataManager;
import com.garnolia.healthcare.data.dto.AlarmData;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.receiver.H2AlarmReceiver;
import com.garnolia.healthcare.utils.BPToast;
import com.garnolia.healthcare.utils.PrefManager;
import com.garnolia.healthcare.views.CustomTimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class AlarmAddFragment extends BaseRecordFragment
{
    // region Constants
    public static final String CHOOSER_DATE = "chooser_date";
    /**
     * setArg stores this key as true in every argument bundle it builds.
     */
    public static final String CHOOSER_FUTURE = "chooser_future";

    /**
     * Bundle key for the serialized AlarmData, written by setArg and read back in onCreateView.
     */
    private static final String KEY_DATA = "key_data";
    /**
     * setAlarm and Cancel_Alarm both use this action, the same receiver class and the alarm id as
     * request code. Intent matching ignores extras, so the cancel intent finds the alarm that was
     * scheduled earlier.
     */
    private static final String INTENT_ACTION = "com.garnolia.healthcare.alarm_start";
    /**
     * onClick ignores a wrapper tap that comes within this many milliseconds of the previous tap.
     */
    private static final long MIN_CLICK_INTERVAL = 1000;

    private static final String TAG = AlarmAddFragment.class.getSimpleName();
    // endregion

    // region Variables
    private RadioGroup alarm_mode;
    /**
     * True while manual mode is selected, and onClick opens the time picker only then. It is
     * static, so every instance of this fragment reads and writes the same value.
     */
    public static boolean alarm_mo;
    /**
     * Static count of picked times, set to arrayList's size after each pick. onClick adds it to
     * the stored alarm count when it checks the limit.
     */
    public static int arraysize;
    /**
     * Holds the alarm time for manual mode. The picker clears it before adding, and only index 0
     * is read.
     */
    private ArrayList<Calendar> arrayList = new ArrayList<>();
    private FrameLayout auto_alarm_mode_fl, manual_alarm_mode_fl;
    /**
     * The alarm being edited, or null for a new one. setManual and setAuto write into this same
     * object.
     */
    private AlarmData mAlarmData = null;

    private TextView tvMemo = null;
    /**
     * Set only when the host activity implements ContainerView, and cleared again in onDetach.
     */
    ContainerView mDataSyncListener = null;

    /**
     * True when setArg received data with an idx, meaning a stored alarm is being edited. Saving
     * then cancels the old broadcast first. The value lives only in this instance and is not
     * placed in the bundle.
     */
    private boolean chk = false;
    private Spinner alarm_select;
    private ArrayList<String> mTypeValues = new ArrayList<>();
    private int selection = 0;
    /**
     * Interval flag from the spinner: 1, 2, 4, 8, 16 or 32, which is 2 to the power of the spinner
     * position. setAuto stores it as the repeat week.
     */
    private byte selection_alarm;
    /**
     * value is the stored alarm's repeat setting. select is its repeat flag, or 1 when there is
     * none.
     */
    private boolean value = false;
    private int select = 0 ;
    /**
     * Starting hour and minute for the time picker, filled by setAlarmTime.
     */
    private int hour  =0;
    private int min = 0, sec = 0, ampm = 0;
    private TextView manual_date;
    /**
     * Sum of arraysize and size, compared with the alarm limit in onClick.
     */
    private int arrayList_alarm;
    private int size;
    /**
     * mLastClickTime starts at 0, so the first tap passes once uptime is past 1000 ms.
     */
    private long mLastClickTime;
    long currentClickTime = SystemClock.uptimeMillis();
    long elapsedTime = currentClickTime;

    // endregion

    public static AlarmAddFragment newInstance(AlarmData data)
    {
        // Builds the fragment and attaches data, which may be null, as its arguments.
        AlarmAddFragment fragment = new AlarmAddFragment();
        fragment.setArg(data);
        return fragment;
    }

    private void setArg(AlarmData data)
    {
        Bundle args = new Bundle();
        args.putSerializable(KEY_DATA, data);
        // The bundle keeps the data across fragment recreation, but chk below does not.
        args.putBoolean(CHOOSER_FUTURE, true);

        setArguments(args);
        Log.d(TAG, "setArg : " + data);
        try
        {
            // A null data throws here, and the catch leaves chk false. Data with idx 5 sets chk to
            // true.
            if (data.getIdx() != null)
            {
                chk = true;
            }
        }
        catch (NullPointerException e)
        {
            chk = false;
        }
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.v(TAG, "onCreateView");

        if (getArguments() != null)
        {
            Log.v(TAG, "getArguments() is not null" + getArguments());
            // The data is read from the bundle rather than kept in a field, so it is also
            // available after the fragment is recreated.
            mAlarmData = (AlarmData) getArguments().getSerializable(KEY_DATA);
            Log.v(TAG, "mAlarmData : " + mAlarmData);
        }

        if (mAlarmData != null)
        {
            Log.v(TAG, "mAlarmData is not Null");
            Log.d(TAG, "onCreateView alarm data : " + mAlarmData.getDate());

            // A clone, so later changes to the inherited mCalendar do not touch the stored alarm's
            // date.
            mCalendar = (Calendar) mAlarmData.getDate().clone();
        }

        final View root = super.onCreateView(inflater, container, savedInstanceState);

        tvMemo = (TextView) root.findViewById(R.id.alarm_memo);
        manual_date = (TextView) root.findViewById(R.id.add_manual_date);

        if (mAlarmData != null)
        {
            tvMemo.setText(mAlarmData.getMemo());

            // A one-shot alarm (repeat week 0) shows and seeds its stored time. A repeating alarm
            // shows the current time instead. Either way, editing leaves one entry in arrayList,
            // so Done in manual mode works without picking again.
            if(mAlarmData.getRepeatWeek() == 0){
                manual_date.setText(new SimpleDateFormat("hh:mm a").format(mAlarmData.getAlarmDate().getTime()));
            }else{
                manual_date.setText(new SimpleDateFormat("hh:mm a").format(Calendar.getInstance().getTime()));
            }
            if(mAlarmData.getRepeatWeek() == 0){
                arrayList.add(mAlarmData.getAlarmDate());
            }else{
                arrayList.add(Calendar.getInstance());
            }

        }

        alarm_select = (Spinner) root.findViewById(R.id.alarm_auto_select);

        // The list is cleared before filling, so it holds exactly these six entries even if the
        // view is rebuilt. The order must match the position switch below.
        mTypeValues.clear();
        mTypeValues.add(getString(R.string.alarm_30minutes));
        mTypeValues.add(getString(R.string.alarm_1hr));
        mTypeValues.add(getString(R.string.alarm_2hr));
        mTypeValues.add(getString(R.string.alarm_3hr));
        mTypeValues.add(getString(R.string.alarm_4hr));
        mTypeValues.add(getString(R.string.alarm_6hr));

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_view, mTypeValues);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        alarm_select.setAdapter(spinnerAdapter);

        alarm_select.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // repeat interval flags: 30 min, 1 h, 2 h, 3 h, 4 h, 6 h
                switch (position)
                {
                    // For example, position 3 (3 hours) gives flag 8, and position 5 (6 hours)
                    // gives 32.
                    case 0:
                        selection_alarm = 1;
                        break;
                    case 1:
                        selection_alarm = 2;
                        break;
                    case 2:
                        selection_alarm = 4;
                        break;
                    case 3:
                        selection_alarm = 8;
                        break;
                    case 4:
                        selection_alarm = 16;
                        break;
                    case 5:
                        selection_alarm = 32;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        alarm_mode = (RadioGroup) root.findViewById(R.id.alarm_mode);

        auto_alarm_mode_fl = (FrameLayout) root.findViewById(R.id.auto_alarm);
        manual_alarm_mode_fl = (FrameLayout) root.findViewById(R.id.manual_alarm);
        // The mode is checked before the listener is attached, so no callback fires here. The mode
        // flag is set further down.
        alarm_mode.check(R.id.alarm_manual);

        // Shows the panel for the chosen mode, enables the spinner only in auto mode, and keeps
        // the static alarm_mo in step.
        alarm_mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                switch (checkedId)
                {
                    case R.id.alarm_auto:

                        auto_alarm_mode_fl.setVisibility(View.VISIBLE);
                        manual_alarm_mode_fl.setVisibility(View.GONE);
                        alarm_select.setEnabled(true);
                        setAlarm_mo(false);

                        break;
                    case R.id.alarm_manual:
                        auto_alarm_mode_fl.setVisibility(View.GONE);
                        manual_alarm_mode_fl.setVisibility(View.VISIBLE);
                        alarm_select.setEnabled(false);
                        setAlarm_mo(true);

                        break;
                }
            }
        });

        try
        {
            // With no data, or a null repeat setting that fails unboxing, the catch selects manual
            // mode and interval flag 1.
            value = mAlarmData.getRepeatWeekSetting();
            if (value) {
                select = mAlarmData.getRepeatWeek();
            } else {
                select = 1;
            }

        }catch (NullPointerException error){
            error.printStackTrace();
            value = false;
            select = 1;
        }

        if(value){
            // The listener is attached by now, so this check fires it. The lines after it repeat
            // what it sets.
            alarm_mode.check(R.id.alarm_auto);
            alarm_select.setEnabled(true);

            // The reverse of the spinner mapping. For example, flag 16 gives position 4 (4 hours).
            // An unmatched flag leaves position 0.
            switch (select){
                case 1:
                    selection = 0;
                    break;
                case 2:
                    selection = 1;
                    break;
                case 4:
                    selection = 2;
                    break;
                case 8:
                    selection = 3;
                    break;
                case 16:
                    selection = 4;
                    break;
                case 32:
                    selection = 5;
                    break;
            }
            alarm_select.setSelection(selection);
            setAlarm_mo(false);
        }else{
            // Manual mode is already checked earlier in this method, so RadioGroup fires no
            // callback. The spinner state and alarm_mo are therefore set by hand below.
            alarm_mode.check(R.id.alarm_manual);

            // The disabled spinner still points at the stored interval, or at 30 minutes by
            // default, so switching to auto mode starts there.
            switch (select){
                case 1:
                    selection = 0;
                    break;
                case 2:
                    selection = 1;
                    break;
                case 4:
                    selection = 2;
                    break;
                case 8:
                    selection = 3;
                    break;
                case 16:
                    selection = 4;
                    break;
                case 32:
                    selection = 5;
                    break;
            }

            alarm_select.setSelection(selection);
            alarm_select.setEnabled(false);
            setAlarm_mo(true);
        }


        // Taps on the wrapper reach onClick.
        root.findViewById(R.id.add_alarm_record_wrapper).setOnClickListener(this);
        return root;
    }




    /**
     * Static accessors for the shared pick count and mode flag.
     */
    public static int getArraysize() {
        return arraysize;
    }

    public static void setArraysize(int arraysize) {
        AlarmAddFragment.arraysize = arraysize;
    }

    public static boolean isAlarm_mo() {
        return alarm_mo;
    }

    public static void setAlarm_mo(boolean alarm_mo) {
        AlarmAddFragment.alarm_mo = alarm_mo;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // A host that does not implement ContainerView leaves the listener null.
        if (context instanceof ContainerView)
        {
            Log.d(TAG, "onAttach");
            mDataSyncListener = (ContainerView) context;
        }
    }

    @Override
    public void onDetach()
    {
        Log.v(TAG, "onDetach()");

        super.onDetach();
        mDataSyncListener = null;
    }

    /**
     * Opens a 12-hour time picker seeded from arrayList's first time, or from now when the list is
     * empty.
     */
    public void setAlarmTime(){
        Calendar currentCalendar = Calendar.getInstance();

        if (arrayList.isEmpty())
        {
            hour = currentCalendar.get(Calendar.HOUR_OF_DAY);
            min = currentCalendar.get(Calendar.MINUTE);
            sec = currentCalendar.get(Calendar.SECOND);
            ampm = currentCalendar.get(Calendar.AM_PM);
        }

        else
        {
            Calendar temp = arrayList.get(0);
            hour = temp.get(Calendar.HOUR_OF_DAY);
            min = temp.get(Calendar.MINUTE);
            sec = temp.get(Calendar.SECOND);
            ampm = temp.get(Calendar.AM_PM);
        }

        CustomTimePickerDialog dialog = new CustomTimePickerDialog(getContext(), AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute)
            {
                // The picked time is set on today's date with seconds at 0. A time that has
                // already passed is moved to the next day only later, in setManual. For example,
                // 7:05 PM is shown as "07:05 PM".
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);

                if (!arrayList.isEmpty()) {
                    // Replacing the entry rather than appending keeps one time in the list.
                    arrayList.clear();
                }

                arrayList.add(calendar);
                manual_date.setText(new SimpleDateFormat("hh:mm a").format(calendar.getTime()));
                setArraysize(arrayList.size());
            }
        }, hour, min, false);
        dialog.show();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.add_alarm_record_wrapper)
        {
            // The picker opens only in manual mode.
            if (isAlarm_mo()) {

                currentClickTime = SystemClock.uptimeMillis();
                // mLastClickTime is updated even for ignored taps, so steady rapid tapping stays
                // ignored. With taps at 5000, 5600 and 6400 ms, the second and third are both
                // dropped, with gaps of 600 and 800 ms.
                elapsedTime = currentClickTime - mLastClickTime;
                mLastClickTime = currentClickTime;
                if (elapsedTime <= MIN_CLICK_INTERVAL) {
                    return;
                }

                try {
                    // The stored alarm count minus one, or 0 when reading fails.
                    size = DataManager.getAndroidDataManager().getAlarm().size() - 1;
                } catch (SqliteBaseException e) {
                    e.printStackTrace();
                    size = 0;
                }

                arrayList_alarm = getArraysize() + size;
                // Only an exact total of 100 blocks the picker. For example, 100 stored alarms and
                // an arraysize of 1 give 99 + 1 = 100, which shows the warning.
                if (arrayList_alarm == 100) {

                    BPToast.showToast(getActivity(),R.string.warning_max_alarm);
                } else {

                    ((BaseActivity) getActivity()).hideKeyboard();
                    // The cast requires the host to be a BaseActivity. The keyboard is hidden
                    // before the dialog opens.
                    setAlarmTime();
                }
            }
        }
    }

    @Override
    public void onDoneClicked()
    {
        Log.d(TAG, "onDoneClicked");

        int id = alarm_mode.getCheckedRadioButtonId();

        switch (id)
        {
            case R.id.alarm_auto:
                setAuto();
                break;
            case R.id.alarm_manual:
                // A new manual alarm with no picked time shows a toast and saves nothing.
                if (arrayList.isEmpty())
                {
                    BPToast.showToast(getContext(),  getString(R.string.alarm_manual_recheck));
                }
                else
                    {
                    setManual();
                }
                break;
        }
    }

    private void setManual()
    {
        // The method needs the view for the memo text and the posted close, so without a view it
        // returns.
        if (getView() == null)
        {
            Log.d(TAG, "onDoneClicked view is not attached");
            return;
        }

        AlarmData data = mAlarmData;
        int idx;
        int result;

        if (data == null)
        {
            Log.d(TAG, "onDoneClicked create alarm data");
            data = new AlarmData();
        }

        // A saved alarm is always enabled, and Cancel_Alarm relies on this flag.
        data.setEnable(true);

        // A time that has already passed today moves to the next day. For example, picking 07:00
        // at 22:00 gives tomorrow 07:00. An older stored date is first moved to today.
        if (arrayList.get(0).getTimeInMillis() < Calendar.getInstance().getTimeInMillis())
        {
            Calendar today = Calendar.getInstance();
            arrayList.get(0).set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
            if (arrayList.get(0).getTimeInMillis() < today.getTimeInMillis())
            {
                arrayList.get(0).add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        // This is the same Calendar object that was adjusted above.
        data.setAlarmDate(arrayList.get(0));
        data.setRepeatWeekSetting(false);
        // Repeat week 0 marks a one-shot alarm, which is the test onCreateView uses when it
        // reloads the alarm.
        data.setRepeatWeek((byte) 0);
        data.setAlarmType(arrayList.size());
        data.setMemo(tvMemo.getText().toString());
        data.setUpdated(GregorianCalendar.getInstance());

        idx = 0;
        result = -1;

        Log.d(TAG, "onDoneClicked idx : " + data.getIdx());
        Log.d(TAG, "onDoneClicked uid : " + data.getUserId());

        // edit alarm
        if (data.getIdx() != null && data.getUserId() != null)
        {
            try
            {
                DataManager.getAndroidDataManager().updateAlarm(data, data.getIdx());
                Log.d(TAG, "onDoneClicked : saved : " + String.valueOf(DataManager.getAndroidDataManager().getEnabledAlarm().get(0)));
                // result is set only after the update succeeds. On an exception, result stays -1
                // and idx stays 0, and the steps below still run with those values.
                result = idx = data.getIdx();
            }
            catch (SqliteBaseException e)
            {
                Log.d(TAG, "data: " + data.toString());
                e.printStackTrace();
            }
        }
        // add alarm
        else
        {
            // insertAlarm's return value becomes result and the first idx. The scan below then
            // replaces idx with the idx of the last stored alarm whose date equals this one.
            result = idx = DataManager.getAndroidDataManager().insertAlarm(data);

            try
            {
                ArrayList<AlarmData> alarmData = DataManager.getAndroidDataManager().getAlarm();
                for (int i = 0; i <alarmData.size() ; i++)
                {
                    if (alarmData.get(i).getAlarmDate().equals(data.getAlarmDate()))
                    {
                        idx = alarmData.get(i).getIdx();
                    }
                }
                Log.d(TAG, "id: " + idx);
            }
            catch (SqliteBaseException e)
            {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "onDoneClicked result : " + result + " id: " + idx);

        if (result > -1)
        {
            // async
            tvMemo.post(new Runnable()
            {
                @Override
                public void run()
                {
                    tvMemo.clearFocus();

                    PrefManager.setUpdateAlarms(true);
                    getActivity().onBackPressed();
                }
            });

        }

        // When editing, the old broadcast is cancelled first, matched by request code idx.
        if (chk)
        {
            Cancel_Alarm(idx, data);
        }

        // The broadcast is scheduled whatever result is.
        setAlarm(idx, data);

    }

    private void setAuto()
    {
        if (getView() == null)
        {
            Log.d(TAG, "onDoneClicked view is not attached");
            return;
        }

        // Follows the same save, close and schedule path as setManual, but with a computed first
        // fire time and a repeat flag.
        AlarmData data = mAlarmData;
        int idx;
        int result;

        if (data == null)
        {
            Log.d(TAG, "onDoneClicked create alarm data");
            data = new AlarmData();
        }

        data.setEnable(true);

        // The first fire of an auto alarm. With the 30-minute interval, 10:10 gives 10:30 and
        // 10:40 gives 11:00. Every longer interval starts at the top of the next hour, so 10:10
        // gives 11:00. Hour 24 carries into the next day. mCalendar is first reset to now.
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        if(selection_alarm == 1){
            // getMinutes returns the minute in local time. A minute above 30 rolls to the next
            // hour, and a minute of 30 or less sets minute 30.
            if(Calendar.getInstance().getTime().getMinutes() > 30) {
                int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)+1;
                mCalendar.set(Calendar.HOUR_OF_DAY,hour);
                mCalendar.set(Calendar.MINUTE,0);
                mCalendar.set(Calendar.SECOND,0);
            }else{
                mCalendar.set(Calendar.MINUTE,30);
                mCalendar.set(Calendar.SECOND,0);
            }
        }
        else{
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)+1;
            mCalendar.set(Calendar.HOUR_OF_DAY,hour);
            mCalendar.set(Calendar.MINUTE,0);
            mCalendar.set(Calendar.SECOND,0);
        }
        data.setAlarmDate(mCalendar);
        // Marks the alarm as repeating, with the spinner flag as its interval.
        data.setRepeatWeekSetting(true);
        data.setRepeatWeek(selection_alarm);
        // arrayList is not filled in auto mode on a new alarm, so the type can be 0 here.
        data.setAlarmType(arrayList.size());
        data.setMemo(tvMemo.getText().toString());
        data.setUpdated(GregorianCalendar.getInstance());

        idx = 0;
        result = -1;

        Log.d(TAG, "onDoneClicked idx : " + data.getIdx());
        Log.d(TAG, "onDoneClicked uid : " + data.getUserId());

        // edit alarm
        if (data.getIdx() != null && data.getUserId() != null)
        {
            try
            {
                DataManager.getAndroidDataManager().updateAlarm(data, data.getIdx());
                Log.d(TAG, "onDoneClicked : saved : " + String.valueOf(DataManager.getAndroidDataManager().getEnabledAlarm().get(0)));
                result = idx = data.getIdx();
            }
            catch (SqliteBaseException e)
            {
                e.printStackTrace();
            }
        }
        // add alarm
        else
        {
            result = idx = DataManager.getAndroidDataManager().insertAlarm(data);

            try
            {
                ArrayList<AlarmData> alarmData = DataManager.getAndroidDataManager().getAlarm();
                for (int i = 0; i <alarmData.size() ; i++)
                {
                    if (alarmData.get(i).getAlarmDate().equals(data.getAlarmDate()))
                    {
                        idx = alarmData.get(i).getIdx();
                    }
                }
            }
            catch (SqliteBaseException e)
            {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "onDoneClicked result : " + result + " id: " + idx);

        // Closes the screen after this method returns, once the alarm is scheduled below.
        if (result > -1)
        {
            // async
            tvMemo.post(new Runnable()
            {
                @Override
                public void run()
                {
                    tvMemo.clearFocus();

                    PrefManager.setUpdateAlarms(true);
                    getActivity().onBackPressed();
                }
            });

        }

        // When an existing alarm is edited, its old broadcast is cancelled before the new one is
        // booked.
        if (chk)
        {
            Cancel_Alarm(idx, data);
        }

        setAlarm(idx, data);

    }
    /**
     * Cancels the pending broadcast with request code id. The extras differ from setAlarm's (ID is
     * data's idx here), but extras play no part in matching.
     */
    private void Cancel_Alarm(int id, AlarmData data)
    {
        Log.i(TAG, "Cancel Alarm()");
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(getContext(), H2AlarmReceiver.class);
        intent.setAction(INTENT_ACTION);
        intent.putExtra("Memo", data.getMemo());
        intent.putExtra("ID", data.getIdx());
        intent.putExtra("Type", data.getRepeatWeekSetting());
        intent.putExtra("interval", data.getRepeatWeek());

        // FLAG_CANCEL_CURRENT replaces any existing matching PendingIntent. AlarmManager.cancel
        // still removes alarms whose intent matches by action and component.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), id, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        if (chk )
        {
            // Both callers set enable to true before this call.
            if(data.getEnable()) {
                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
            }
        }
    }



    /**
     * Books one exact RTC_WAKEUP delivery at the alarm's date. The Type and interval extras carry
     * the repeat information to the receiver.
     */
    private void setAlarm(int id, AlarmData data)
    {
        Log.i(TAG, "set Alarm");
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(getContext(), H2AlarmReceiver.class);
        intent.setAction(INTENT_ACTION);
        intent.putExtra("Memo", data.getMemo());
        intent.putExtra("ID", id);
        intent.putExtra("Type", data.getRepeatWeekSetting());
        intent.putExtra("interval", data.getRepeatWeek());

        // FLAG_UPDATE_CURRENT keeps the PendingIntent for this id but refreshes its extras, so a
        // saved memo or interval reaches the receiver.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= 23)
        {
            // 마쉬멜로 이상
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, data.getAlarmDate().getTimeInMillis(), pendingIntent);
        }
        else
        {
            // 그 이하
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, data.getAlarmDate().getTimeInMillis(), pendingIntent);
        }

        Log.i(TAG, "Alarm Add info id:" + id + " Alarm Add info:" + data.getAlarmDate().getTime().toString() + " Alarm Type:" + data.getAlarmType());
    }

    /**
     * Turns a repeat flag into milliseconds. Flag 0 gives one day, and flag 8 gives 3 hours, which
     * is 10,800,000 ms. Any other value gives 0.
     */
    private long getInterval(AlarmData data)
    {
        long interval = 0;

        switch (data.getRepeatWeek().intValue())
        {
            case 0:
                interval = AlarmManager.INTERVAL_DAY;
                break;

            case 1:
                interval = AlarmManager.INTERVAL_HALF_HOUR;
                break;

            case 2:
                interval = AlarmManager.INTERVAL_HOUR;
                break;

            case 4:
                interval = AlarmManager.INTERVAL_HOUR * 2;
                break;

            case 8:
                interval = AlarmManager.INTERVAL_HOUR * 3;
                break;

            case 16:
                interval = AlarmManager.INTERVAL_HOUR * 4;
                break;

            case 32:
                interval = AlarmManager.INTERVAL_HOUR * 6;
                break;
        }

        return interval;
    }

    @Override
    protected int getLayoutResourceId()
    {
        // Layout inflated by the base class in super.onCreateView.
        return R.layout.alarm_add;
    }
}
