/*
 * Blood pressure chart screen that plugs BP-specific parts into BaseChartFragment. newInstance
 * passes the readings and reference date to initArgs, and onCreateView inflates the BP graph
 * layout and hands it to init. The overrides supply the per-range titles, the two floating action
 * buttons, the chart page, an empty BpData template and the outline item. A click on an action
 * button tells the navigation listener to switch to the log list or to the add-record form.
 */
package com.garnolia.healthcare.fragments.bp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.chart.BaseChartFragment;
import com.garnolia.healthcare.chart.BpCombinedChart;
import com.garnolia.healthcare.chart2.BpChartFragment2;
import com.garnolia.healthcare.data.dto.BpData;
import com.garnolia.healthcare.data.outline.forchart.BpOutlineChartData;
import com.github.mikephil.charting.data.CandleEntry;

import java.util.ArrayList;
import java.util.Calendar;

public class BpChartFragment extends BaseChartFragment<BpCombinedChart, BpData, CandleEntry,
        BpChartFragment2, BpOutlineChartData> {
    private static final String TAG = BpChartFragment.class.getSimpleName();

    public static BpChartFragment newInstance(ArrayList<BpData> data, Calendar today) {
        BpChartFragment f = new BpChartFragment();

        f.initArgs(data, true, today);

        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.graph_blood_pressure, container, false);

        return super.init(rootView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // The listener may be absent, so title and FAB anchor are set only when it is attached;
        // NO_ID with false leaves the button unanchored to a view.
        if (mNavigateListener != null) {
            mNavigateListener.setTitleRes(R.string.outline_blood_pressure_title);
            mNavigateListener.setFabAnchor(View.NO_ID, false);
        }
    }

    @Override
    protected int[] getViewStateTitle() {
        // Four titles in daily, weekly, monthly, yearly order, one per chart range.
        return new int[]{R.string.daily_bp_graph_title,
                R.string.weekly_bp_graph_title,
                R.string.monthly_bp_graph_title,
                R.string.yearly_bp_graph_title};
    }

    @Override
    protected ArrayList<FloatingActionButton> getActions(View rootView) {
        ArrayList<FloatingActionButton> actions = new ArrayList<>();

        actions.add((FloatingActionButton) rootView.findViewById(R.id.fab_action_list));
        actions.add((FloatingActionButton) rootView.findViewById(R.id.fab_action_edit));

        return actions;
    }

    @Override
    public boolean onActionMenuClick(View view) {
        // The list button switches to the logs layout, and the edit button passes the add-record
        // layout with this fragment as the extra; any other id is ignored but still reported as
        // handled.
        switch (view.getId()) {
            case R.id.fab_action_list:
                mNavigateListener.setMenuRes(R.layout.blood_pressure_logs);
                break;

            case R.id.fab_action_edit:
                mNavigateListener.setExtra(R.layout.blood_pressure_add_record, this);
                break;

        }
        return true;
    }

    @Override
    protected BpData getTempData() {
        return new BpData();
    }

    @Override
    protected BpChartFragment2 createChart(Calendar calendar) {
        // Each chart page is built from the current viewState and the given date.
        return BpChartFragment2.newInstance(viewState, calendar);
    }

    @Override
    protected BpOutlineChartData getOutlineItem() {
        return new BpOutlineChartData(getActivity());
    }

    public int getGraphHeaderTitle() {
        return R.string.graph_header_today_bp;
    }
}
