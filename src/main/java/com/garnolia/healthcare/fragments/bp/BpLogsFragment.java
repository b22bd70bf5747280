/*
 * Lists stored blood pressure readings and lets them be regrouped or deleted. createData loads
 * readings from DataManager for a start date and interval, and getLogAdapter wraps mData in a
 * BloodPressureAdapter. changeGroup turns the boundary indices in a GroupArray into one summary
 * row per group, using getMax and getMin over mData. deleteItemFromDB removes a record by its
 * index and then refreshes the list.
 */
package com.garnolia.healthcare.fragments.bp;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.adapter.BloodPressureAdapter;
import com.garnolia.healthcare.adapter.RecordAdapterBase;
import com.garnolia.healthcare.base.fragment.BaseListFragment;
import com.garnolia.healthcare.data.DataManager;
import com.garnolia.healthcare.data.dto.BpData;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.utils.GroupArray;

import java.util.ArrayList;
import java.util.Calendar;

public class BpLogsFragment extends BaseListFragment<BpData> {

    private static final String TAG = BpLogsFragment.class.getSimpleName();

    public static BpLogsFragment newInstance(ArrayList<BpData> data) {
        BpLogsFragment f = new BpLogsFragment();
        f.initArgs(data, true);

        return f;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        if (mNavigateListener != null) {
            mNavigateListener.setTitleRes(R.string.drawer_bp);
            mNavigateListener.setFabAnchor(R.id.log_list, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The daily interval puts the ungrouped mData back into the adapter, and the base
            // class still handles the item afterwards.
            case R.id.interval_daily:
                mAdapter.setItems(mData);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onActionMenuClick(View view) {
        int id = view.getId();

        // The edit button switches to the add-record layout; any other button falls through to the
        // base class.
        if (id == R.id.fab_action_edit) {
            mNavigateListener.setMenuRes(R.layout.blood_pressure_add_record);

            return true;
        }
        return super.onActionMenuClick(view);
    }

    @Override
    protected ArrayList<FloatingActionButton> getActions(View rootView) {
        ArrayList<FloatingActionButton> actions = new ArrayList<>();

        actions.add((FloatingActionButton) rootView.findViewById(R.id.fab_action_graph));
        actions.add((FloatingActionButton) rootView.findViewById(R.id.fab_action_edit));

        return actions;
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.blood_pressure_logs;
    }

    @Override
    protected RecordAdapterBase<BpData> getLogAdapter(FragmentActivity activity) {
        return new BloodPressureAdapter(activity, mData, null);
    }

    @Override
    protected void changeGroup(GroupArray groupArray) {
        // Each adjacent pair of boundaries is an inclusive index range into mData: boundaries [0,
        // 3, 5] give ranges 0–3 and 3–5, so row 3 counts in both groups; fewer than two boundaries
        // set an empty list.
        ArrayList<BpData> newData = new ArrayList<>();
        for (int i = 1; i < groupArray.size(); i++) {
            int start = groupArray.get(i - 1);
            int end = groupArray.get(i);

            BpData bpData = new BpData();
            // A group row takes the check date of its first reading and holds the highest systolic
            // and lowest diastolic in its range.
            bpData.setCheckDate(mData.get(start).getCheckDate());
            bpData.setSystolic(getMax(start, end, true));
            bpData.setDiastolic(getMin(start, end, false));

            // A positive error on a summary row ends the whole regroup, leaving the adapter's
            // current items unchanged.
            if (bpData.getError() != null && bpData.getError() > 0) {
                return;
            }
            newData.add(bpData);

        }
        mAdapter.setItems(newData);
    }

    /**
     * Scans start through end inclusive, so end must be a valid index of mData; when start is
     * greater than end the loop is skipped and Integer.MAX_VALUE is returned.
     */
    private int getMin(int start, int end, boolean isSystolic) {
        int min = Integer.MAX_VALUE;
        for(int i=start; i<=end; i++) {
            BpData item = mData.get(i);

            int handleValue;
            if (isSystolic) {
                handleValue = item.getSystolic();
            } else {
                handleValue = item.getDiastolic();
            }

            if (handleValue < min) {
                min = handleValue;
            }
        }

        return min;
    }

    /**
     * Mirror of getMin: an empty range returns Integer.MIN_VALUE.
     */
    private int getMax(int start, int end, boolean isSystolic) {
        int max = Integer.MIN_VALUE;
        for (int i = start; i <= end; i++) {
            BpData item = mData.get(i);

            int handleValue;
            if (isSystolic) {
                handleValue = item.getSystolic();
            } else {
                handleValue = item.getDiastolic();
            }

            if (handleValue > max) {
                max = handleValue;
            }
        }

        return max;
    }

    @Override
    protected ArrayList<BpData> createData(Calendar fromDate, Integer interval) {
        try {
            // Unboxing the Integer throws NullPointerException if interval is null; a database
            // error is printed and null is returned.
            return DataManager.getAndroidDataManager().getBPM(fromDate, (int)interval);
        } catch (SqliteBaseException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void deleteItemFromDB(BpData deleteItem) {
        // Items with no object or no index are skipped silently, and the list refreshes only after
        // a delete that did not throw.
        if (deleteItem != null) {
            if (deleteItem.getIdx() != null) {
                try {
                    DataManager.getAndroidDataManager().deleteBPM(deleteItem.getIdx());
                    notifyDataSetChanged();
                } catch (SqliteBaseException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
