/*
 * Shows the stored alarms in a list and lets the user add, edit, switch on or off, and delete
 * them, keeping the system AlarmManager in step with the database. Each alarm is scheduled as an
 * exact broadcast to H2AlarmReceiver under the same action and with its idx as the request code,
 * so cancelAlarm rebuilds a matching PendingIntent to remove it. A switch toggle moves the alarm
 * date forward as needed, then schedules or cancels, raises the PrefManager update flag, writes
 * the row and refreshes that item. Deletions go through a confirmation dialog, then reload the
 * list with LoadDataTask. The static helpers derive dates from an alarm's stored time of day and
 * weekday bits.
 */
package com.garnolia.healthcare.fragments.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.adapter.AlarmAdapter;
import com.garnolia.healthcare.adapter.ItemViewHolder;
import com.garnolia.healthcare.adapter.RecordAdapterBase;
import com.garnolia.healthcare.base.callback.ContainerView;
import com.garnolia.healthcare.base.fragment.BaseListFragment;
import com.garnolia.healthcare.data.DataManager;
import com.garnolia.healthcare.data.dto.AlarmData;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.receiver.H2AlarmReceiver;
import com.garnolia.healthcare.utils.BPToast;
import com.garnolia.healthcare.utils.GroupArray;
import com.garnolia.healthcare.utils.PrefManager;
import com.garnolia.healthcare.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmFragment extends BaseListFragment<AlarmData>
        implements AlarmAdapter.AlarmListener {

    private static final String TAG = "AlarmFragment";
    /**
     * Shared by setAlarm and cancelAlarm; if the two actions differed, the PendingIntent built for
     * cancelling would not match the scheduled one.
     */
    private static final String INTENT_ACTION = "com.garnolia.healthcare" + ".alarm_start";
    private static final String DIALOG_DISABLE = "dialog_disable";
    private static final String DIALOG_REMOVE = "dialog_remove";

    /**
     * Set in onCreate and used by cancelAlarm, which skips the system cancel while it is null;
     * setAlarm looks up its own instance.
     */
    private AlarmManager alarmManager;
    /**
     * Reused by cancelAlarm for each alarm it cancels, and cleared after a successful cancel or a
     * schedule.
     */
    private Intent intent;
    private PendingIntent pIntent;


    public AlarmFragment() {
        // Rows are not removed by swiping; removal goes through the remove button and the
        // confirmation dialog in onClickRemove.
        isEnableSwipeDelete = false;
    }

    public static AlarmFragment newInstance(ArrayList<AlarmData> mData) {
        AlarmFragment fragment = new AlarmFragment();

        fragment.initArgs(mData, true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((AlarmAdapter)mAdapter).setListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)  {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // The navigation listener may be null, so the title, FAB anchor and touch settings are
        // applied only when one is attached.
        if(mNavigateListener != null) {
            mNavigateListener.setTitleRes(R.string.alarm);
            mNavigateListener.setFabAnchor(R.id.log_list, true);
            mNavigateListener.setTouchEnabled(true);
        }
    }

    @Override protected int getLayoutResource() {
        return R.layout.alarm_list;
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ContainerView){
            Log.d(TAG, "onAttach");
        }
    }

    @Override public void onDetach() {
        super.onDetach();
    }

    @Override
    protected ArrayList<FloatingActionButton> getActions(View view) {
        // Lists the two FAB actions handled in onActionMenuClick: delete all, then add.
        ArrayList<FloatingActionButton> actions = new ArrayList<>();
        actions.add((FloatingActionButton) view.findViewById(R.id.fab_action_all_delete));
        actions.add((FloatingActionButton) view.findViewById(R.id.fab_action_edit));
        return actions;
    }

    @Override
    public boolean onActionMenuClick(View item) {
        switch (item.getId()){
            case R.id.fab_action_edit:
                // The add screen opens only while the list holds fewer than exactly 100 items; at
                // 100 a warning toast is shown instead.
                if(mList.getAdapter().getItemCount() == 100){
                    BPToast.showToast(getActivity(), R.string.warning_max_alarm);
                }
                else{
                    mNavigateListener.setMenuRes(R.layout.alarm_add);
                }
                break;

            case R.id.fab_action_all_delete:
                final ArrayList<AlarmData> data = getData();
                Fragment dialog = getChildFragmentManager().findFragmentByTag(
                        DIALOG_REMOVE);

                // With nothing to delete, a toast is shown and no dialog is created.
                if(data.size()==0) {
                    BPToast.showToast(getContext(), R.string.empty_alarm);
                    return super.onActionMenuClick(item);
                }

                // Using the same DIALOG_REMOVE tag as onClickRemove means no second confirmation
                // dialog opens while either one is showing.
                if (dialog == null) {
                    AlarmAllDeleteDialogFragment dialogFrag = new AlarmAllDeleteDialogFragment();
                    dialogFrag.setListener(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                try {
                                    // The snapshot taken before the dialog opened is deleted row
                                    // by row, and each system alarm is cancelled with it. The
                                    // first database failure ends the loop, so later rows keep
                                    // their alarms.
                                    for (int i = 0; i < data.size(); i++) {
                                        DataManager.getAndroidDataManager().deleteAlarm(data.get(i).getIdx());
                                        PrefManager.setUpdateAlarms(true);
                                        cancelAlarm(data.get(i));
                                    }
                                } catch (SqliteBaseException e) {
                                    e.printStackTrace();
                                }
                                notifyDataSetChanged();
                                // The list is reloaded from the database whether or not every
                                // delete succeeded.
                                new LoadDataTask().execute();
                            }
                        }
                    });
                    getChildFragmentManager().beginTransaction().add(dialogFrag, DIALOG_REMOVE).commitAllowingStateLoss();
                }
                break;
        }
        return super.onActionMenuClick(item);
    }

    @Override protected RecordAdapterBase<AlarmData> getLogAdapter(
            FragmentActivity activity) {
        return new AlarmAdapter(activity, mData, this);
    }

    @Override
    protected ArrayList<AlarmData> createData(Calendar calendar, Integer count) {
        try {
            // The calendar and count arguments are ignored: every stored alarm is returned, or
            // null when the query fails.
            return DataManager.getAndroidDataManager().getAlarm();
        } catch (SqliteBaseException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override public void onClick(ItemViewHolder holder) {
        AlarmData item = mAdapter.getItem(holder.getAdapterPosition());

        // Opens the add/edit screen with the tapped alarm as its extra, so the existing alarm is
        // edited instead of a new one being added.
        mNavigateListener.setExtra(R.layout.alarm_add, item);
    }

    @Override public void onClickRemove(ItemViewHolder holder) {
        final AlarmData item = mAdapter.getItem(holder.getAdapterPosition());
        Log.d(TAG, "onClickRemove : " + item);
        Fragment dialog = getChildFragmentManager().findFragmentByTag(
                DIALOG_REMOVE);

        if (dialog == null) {
            AlarmDeleteDialogFragment dialogFrag = new AlarmDeleteDialogFragment();
            dialogFrag.setListener(new DialogInterface.OnClickListener() {
                public void onClick(
                        DialogInterface dialogInterface,
                        int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {

                        try {
                            // On confirmation the row is deleted first, then the system alarm is
                            // cancelled; a database failure skips both the flag and the cancel,
                            // but the list still reloads.
                            DataManager.getAndroidDataManager().deleteAlarm(item.getIdx());
                            PrefManager.setUpdateAlarms(true);
                            cancelAlarm(item);
                        } catch (SqliteBaseException e) {
                            e.printStackTrace();
                        }
                        new LoadDataTask().execute();
                    }
                }
            });
            getChildFragmentManager().beginTransaction().add(dialogFrag, DIALOG_REMOVE).commitAllowingStateLoss();
        }
    }

    private void cancelAlarm(AlarmData item){
        intent = new Intent(getActivity(), H2AlarmReceiver.class);
        intent.setAction(INTENT_ACTION);

        try{
            // Intent matching ignores extras, so this intent (same receiver and action) with the
            // alarm's idx as request code finds the one built in setAlarm. FLAG_UPDATE_CURRENT
            // returns that existing PendingIntent or creates a fresh one, and both are then
            // cancelled.
            pIntent = PendingIntent.getBroadcast(getActivity(), item.getIdx(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            if(alarmManager != null){
                alarmManager.cancel(pIntent);
                pIntent.cancel();
                intent = null;
            }

            // Any exception here, including a null alarm date while logging, is caught and only
            // printed, so a failed cancel never reaches the caller.
            Log.i(TAG, "Check Alarm info id:"+item.getIdx()+" Alarm Add info:"+item.getAlarmDate().getTime().toString()+" Alarm Type:"+item.getAlarmType()+" enable: "+item.getEnable());
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setAlarm(int id, AlarmData item){
        Log.i(TAG, "set Alarm");

        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getContext(), H2AlarmReceiver.class);
        intent.setAction(INTENT_ACTION);
        // These extras are what the receiver gets when the alarm fires; the request code id gives
        // each alarm its own PendingIntent and FLAG_UPDATE_CURRENT replaces the extras of an
        // earlier one.
        intent.putExtra("Memo", item.getMemo());
        intent.putExtra("ID", id);
        intent.putExtra("Type", item.getRepeatWeekSetting());
        intent.putExtra("interval", item.getRepeatWeek());

        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // From API 23, setExactAndAllowWhileIdle lets the alarm fire during Doze idle; older
        // versions use setExact.
        if (Build.VERSION.SDK_INT >= 23) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    item.getAlarmDate().getTimeInMillis(), pendingIntent); //알람 설정.
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, item.getAlarmDate().getTimeInMillis(), pendingIntent); //알람 설정.
        }

        Log.i(TAG, "Alarm Add info id:"+id+" Alarm Add info:"+item.getAlarmDate().getTime().toString()+" Alarm Type:"+item.getAlarmType());
    }

    @Override public void onCheckedChanged(
            final ItemViewHolder holder,
            Switch s) {
        final AlarmData item = mAdapter.getItem(holder.getAdapterPosition());

        // The old state is needed to tell a real change from a repeated event, and the item is
        // updated before the branches below read it.
        boolean old = item.getEnable();
        item.setEnable(s.isChecked());

        if(s.isChecked()){
            // today is the current date at the alarm's time of day, so a non-zero compareTo means
            // the stored date is not today.
            Calendar today = getDate(item);
            if(today.compareTo(item.getDate()) != 0){
                // Both times are turned into whole days since the epoch. For example, a stored
                // date three days ago gives diff 3, which moves the alarm date to today; an
                // enabled alarm whose date is seven or more days old is switched back off instead.
                long todayMillis = today.getTimeInMillis()/ (24L*60*60*1000);
                long itemMillis = item.getDate().getTimeInMillis()/ (24L*60*60*1000);

                long diff = (todayMillis - itemMillis);
                if(old){
                    if(diff < 7)
                        item.setAlarmDate(today);
                    else{
                        item.setEnable(false);
                        s.setChecked(false);
                    }
                }
                else{
                    item.setAlarmDate(today);
                }
            } else{
                // Re-checking an enabled alarm whose date is already today changes nothing, and
                // unchecking an already disabled one likewise returns before any scheduling or
                // database write.
                if(old)
                    return;
            }
        }
        else{
            if(!old)
                return;
        }

        // The switch is read again because the branch above may have unchecked it.
        if(s.isChecked()){
            // A one-time alarm that has already passed moves to tomorrow's day number. For
            // example, at 10:00 on the 15th an alarm set for 08:00 becomes 08:00 on the 16th.
            if(item.getAlarmDate().getTimeInMillis() < Calendar.getInstance().getTimeInMillis() && item.getRepeatWeek() == 0b00000000){
                int next = Calendar.getInstance().get(Calendar.DATE) + 1;
                item.getAlarmDate().set(Calendar.DATE, next);
            } else if(item.getAlarmDate().getTimeInMillis() < Calendar.getInstance().getTimeInMillis() && item.getRepeatWeek() != 0b00000000){
                if(item.getAlarmDate().getTime().getDate() != Calendar.getInstance().getTime().getDate()){
                    item.getAlarmDate().set(Calendar.DATE, Calendar.getInstance().get(Calendar.DATE));
                }

                int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1;

                item.getAlarmDate().set(Calendar.HOUR_OF_DAY, hour);
                item.getAlarmDate().set(Calendar.MINUTE, 0);
            }


            setAlarm(item.getIdx(), item);
            intent = null;
        }
        else{
            if(!s.isChecked()){
                cancelAlarm(item);
            }
        }

        // The update flag is raised for every real toggle, before the database write and whether
        // or not that write succeeds.
        PrefManager.setUpdateAlarms(true);

        try {
            DataManager.getAndroidDataManager().updateAlarm(item, item.getIdx());
        } catch (SqliteBaseException e) {
            e.printStackTrace();
        }

        // The refresh is posted so that it runs after this switch callback finishes, and the
        // adapter position is read again at that time.
        holder.getItemView().post(
                new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyItemChanged(holder.getAdapterPosition());
                    }
                });
    }

    /**
     * Maps a single-bit repeat code to a repeat period. For example, 4 gives two hours and 32
     * gives six hours; 0 gives a day, and any other value leaves 0.
     */
    private long getInterval(AlarmData item){
        long interval = 0;
        switch (item.getRepeatWeek()){
            case 0:
                interval = AlarmManager.INTERVAL_DAY;
                break;
            case 1:
                interval = 1000*60*30;
                break;
            case 2:
                interval = AlarmManager.INTERVAL_HOUR;
                break;
            case 4:
                interval = AlarmManager.INTERVAL_HOUR*2;
                break;
            case 8:
                interval = AlarmManager.INTERVAL_HOUR*3;
                break;
            case 16:
                interval = AlarmManager.INTERVAL_HOUR*4;
                break;
            case 32:
                interval = AlarmManager.INTERVAL_HOUR*6;
                break;
        }
        return interval;
    }

    private boolean[] getWeekSetting(AlarmData item){
        boolean[] week = new boolean[7];
        //getRepeatWeek Example get 11110110
        String str = Integer.toBinaryString(item.getRepeatWeek());

        String reverse = new StringBuffer(str).reverse().toString(); //Reverse get 01101111
        if(reverse.length() != 7){
            // Integer.toBinaryString drops leading zeros, so the string is padded on the right up
            // to seven characters.
            for(int i=reverse.length(); i < 7; i++){
                reverse = reverse + "0";
            }
        }

        Log.i(TAG, "Alarm Week setting: " + reverse);
        for(int i=0; i<reverse.length(); i++){
            if(reverse.substring(i, i+1).equals("0")){
                week[i] = false;
            }
            else if(reverse.substring(i, i+1).equals("1")){
                week[i] = true;
            }
        }

        return week;
    }

    @Override
    protected void changeGroup(GroupArray aMatrix) {
    }

    /**
     * Returns the next date on or after today whose weekday bit is set, at the alarm's time of
     * day. Bit n stands for Calendar DAY_OF_WEEK n+1, so bit 0 is Sunday.
     */
    public static Calendar getNearDate(AlarmData item){
        Calendar today = item.getDate();
        Byte week = item.getRepeatWeek();
        Calendar today_time = Calendar.getInstance();
        Calendar getDate = (Calendar) today.clone();
        // Only the date fields are overwritten, so the clone keeps the alarm's hour and minute.
        getDate.set(today_time.get(Calendar.YEAR), today_time.get(Calendar.MONTH), today_time.get(Calendar.DAY_OF_MONTH));
        int dayOfWeek = today_time.get(Calendar.DAY_OF_WEEK);

        int week_day = -1;
        // Scans seven weekdays starting today, with i % 7 wrapping past Saturday. Today counts
        // only if its bit is set and the alarm minute is still ahead; times are compared in whole
        // minutes, so seconds do not matter.
        for(int i = today_time.get(Calendar.DAY_OF_WEEK)-1; i<(today_time.get(Calendar.DAY_OF_WEEK)-1)+7; i++){
            if(week_day < 0){
                if(Utils.isSet(week, 1 << (i % 7))){
                    if(i % 7 == today_time.get(Calendar.DAY_OF_WEEK)-1){
                        if(today_time.getTimeInMillis()/(60 * 1000) < getDate.getTimeInMillis()/(60 * 1000))
                            week_day = i;
                    }
                    else
                        week_day = i;
                }
            }
            else{
                break;
            }
        }

        // If nothing matched, this second scan from Sunday up to today picks the lowest set bit on
        // or before today; this covers an alarm set only for today whose time has already passed.
        if(week_day < 0){
            for(int i=0; i<today_time.get(Calendar.DAY_OF_WEEK); i++){
                if(week_day < 0){
                    if(Utils.isSet(week, 1 << i)){
                        week_day = i;
                    }
                }
                else{
                    break;
                }
            }
        }

        // week_day can be 7 or more when the scan wrapped. For example, on Friday (6) with only
        // Monday's bit set, week_day is 8 and the date moves forward 9 - 6 = 3 days.
        if((week_day+1) > dayOfWeek){
            getDate.add(Calendar.DATE, (week_day+1 - dayOfWeek));
        }
        else if((today_time.getTimeInMillis()/(60*1000)) > (getDate.getTimeInMillis()/(60*1000))){
            getDate.add(Calendar.DATE, (week_day+1+7 - dayOfWeek));
        }

        return getDate;
    }

    /**
     * Today's date at the alarm's time of day. Works on a clone, so callers can change the result
     * without touching the Calendar returned by item.getDate().
     */
    public static Calendar getDate(AlarmData item){
        Calendar today = Calendar.getInstance();
        Calendar getDate = (Calendar) item.getDate().clone();
        // Only year, month and day are replaced, so the result keeps the alarm's hour, minute and
        // seconds.
        getDate.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));

        return getDate;
    }
}
