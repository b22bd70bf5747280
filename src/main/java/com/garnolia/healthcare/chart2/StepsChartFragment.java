/*
 * Shows step counts as a bar chart with one bar per time slot. loadState cancels any running
 * StepsLoadTask and starts a new one. Its doInBackground loads records from the data manager
 * starting at the calendar range's end, groups them into slots through Utils.groupBy, and fills
 * each slot with the step count of the record that starts it or with a placeholder. The loaded
 * records and groups stay in inherited fragment fields, and the marker text reads the selected
 * bar's value back from the chart for display.
 */
package com.garnolia.healthcare.chart2;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.data.DataManager;
import com.garnolia.healthcare.data.dto.InfoDate;
import com.garnolia.healthcare.data.dto.PedData;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.utils.DateFormatUtils;
import com.garnolia.healthcare.utils.DefArrayList;
import com.garnolia.healthcare.utils.GroupArray;
import com.garnolia.healthcare.utils.Utils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.Calendar;

public class StepsChartFragment extends BaseChartFragment<BarChart, PedData, BarEntry> {

    private final static String TAG = "d";

    @Override
    protected BarChart styleChart() {

        // Highlight settings and the renderer are applied on top of the base styling.
        BarChart chart = (BarChart) super.styleChart();
        applyHighlightSettings();
        initRenderer();

        return chart;
    }

    /**
     * Creates a fragment initialised with the given view state and calendar.
     *
     * @return a new instance
     */
    public static StepsChartFragment newInstance(Utils.ViewState viewState, Calendar calendar) {

        StepsChartFragment fragment = new StepsChartFragment();
        fragment.initArgs(viewState, calendar);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.setupChart(createChart(getActivity()));
    }

    protected BarChart createChart(Activity activity) {

        return new BarChart(activity);
    }

    //プロットされるデータの設定があります。
    @Override
    protected BarLineScatterCandleBubbleData buildData(BarLineScatterCandleBubbleData values, ArrayList entries) {
        BarDataSet barDataSet = new BarDataSet(entries, "steps DataSet");

        barDataSet.setColor(Color.rgb(61, 182, 112));
        // Half of each slot is left as a gap between bars; values are hidden and a selected bar
        // turns blue at full alpha.
        barDataSet.setBarSpacePercent(50f);
        barDataSet.setValueTextSize(10f);
        barDataSet.setDrawValues(false);
        barDataSet.setHighlightEnabled(true);
        barDataSet.setHighLightColor(Color.rgb(17, 127, 221));
        barDataSet.setHighLightAlpha(255);

        // The x-value list is sized by the entry count, giving one x slot per bar.
        return new BarData(new DefArrayList(barDataSet.getEntryCount()), barDataSet);
    }

    @Override
    protected ArrayList<PedData> queryItems(Calendar end, Calendar start) throws SqliteBaseException {

        ArrayList<PedData> pedData = DataManager.getAndroidDataManager().getPed(end, start);
        for (PedData item : pedData) {
            Log.d(TAG, "makeData item : " + item);
        }

        return pedData;
    }

    @Override
    protected ArrayList<PedData> loadItems(Calendar start, Utils.ViewState viewState) throws SqliteBaseException {
        return DataManager.getAndroidDataManager().findPedChartView(start, viewState);
    }

    @Override
    protected BarLineScatterCandleBubbleData prepareData(BarLineScatterCandleBubbleData newData) {

        BarChart chart = (BarChart) getChart();
        // Rewraps the data sets in a new BarData sized by data set 0's entry count and registers
        // the fragment as the selection listener.
        BarData data = new BarData(new DefArrayList(newData.getDataSetByIndex(0).getEntryCount()), newData.getDataSets());
        data.setHighlightEnabled(true);
        chart.setOnChartValueSelectedListener(this);

        return data;
    }

    @Override
    public void loadState(Utils.ViewState viewState, boolean loadOlderData) {

        // Only one load runs at a time: an unfinished previous task is cancelled with
        // interruption. The chart data is passed so doInBackground receives a non-empty argument
        // array.
        StepsLoadTask dataTask = (StepsLoadTask)getDataTask();
        if (dataTask != null && dataTask.getStatus() != AsyncTask.Status.FINISHED) {
            dataTask.cancel(true);
        }

        dataTask = new StepsLoadTask(viewState, loadOlderData);
        setDataTask(dataTask);
        dataTask.execute((BarData) getChartData());
    }

    @Override
    protected CharSequence getMarkerText(Entry entry, Highlight highlight) {
        int index = resolveEntryIndex(entry);
        String date = getDateLabel(index);

        // The entry's value is the step count that fetchEntry stored.
        BarEntry e = (BarEntry)getPrimaryEntry(index);
        float entryTotal = e.getVal();
        String result =  String.format("%s\n", date);

        String suffix =  "";
        if (!suffix.isEmpty()) {
            result += String.format("%s\n", suffix);
        }
        // The span covers only the number. Example: date label D and value 8423.6 give D, a line
        // break, then 8424 and the steps string, with 8424 drawn at 15 dp in sans-serif.
        int metricLabelStart = result.length();
        result += String.format("%.0f", entryTotal);
        int metricLabelEnd = result.length();
        result += String.format(" %s", getString(R.string.steps));

        SpannableString coloredResult = new SpannableString(result);
        coloredResult.setSpan(new AbsoluteSizeSpan(15, true), metricLabelStart, metricLabelEnd, 0);
        coloredResult.setSpan(new TypefaceSpan("sans-serif"), metricLabelStart, metricLabelEnd, 0);
        return coloredResult;
    }

    @Override
    protected int getLabelStepCount() {
        return 10;
    }

    private class StepsLoadTask extends BaseLoadTask<BarData, BarEntry, BarData> {

        public StepsLoadTask(Utils.ViewState viewState, boolean loadOlderData) {
            super(viewState, loadOlderData);
        }

        @Override
        protected boolean shouldContinue(int group) {
            boolean result = false;
            return result;
        }

        @Override
        protected BarEntry createEntry() {
            return new BarEntry(-1, 0);
        }

        @Override
        protected BarEntry fetchEntry(int index, int position) {
            // The entry value is the step count and the entry data is the record's date. An index
            // outside items, including -1 for a group without a record, gives the placeholder of
            // -1.
            if (index > -1 && items.size() > index) {
                float heart = items.get(index).getSteps();
                return new BarEntry(heart, 0, items.get(index).getDate());
            }
            return createEntry();
        }

        @Override
        protected BarEntry fetchGroupEntry(GroupArray groupArray, int group, int totalCount) {
            // Each group maps straight to the record that starts it, and no record is carried into
            // later groups.
            return fetchEntry(groupArray.getStart(group), totalCount);
        }

        @Override
        protected BarData doInBackground(BarData... barDatas) {

            String TAG = "doInBackground";
            Log.d(StepsChartFragment.TAG, TAG);
            if (barDatas.length == 0) {
                return null;
            }

            BarData dataSet = createData();
            int limit = Utils.getCalendarField(viewState);
            int visibleCount = getLabelStep(viewState);
            Log.d(StepsChartFragment.TAG, TAG + " : " + calendar);

            if (calendarRange == null) {
                calendarRange = newCalendarRange(limit);
            }
            // The load starts from the range's end, not its start.
            Calendar start = calendarRange.getEnd();

            try {
                // On a database error, items keep whatever the previous load left, or stay null.
                setItems(loadItems(start, viewState));
                Log.d(StepsChartFragment.TAG, TAG +" mData size : " + items.size());
                for(PedData d : items) {
                    Log.e(StepsChartFragment.TAG, TAG + " item : " + d);
                }
            } catch (SqliteBaseException e) {
                e.printStackTrace();
            }

            BarData newData = null;
            if (items != null && items.size() > 0) {

                for (InfoDate date : items) {
                    String dateLabel = DateFormatUtils.getFullDateTimeString(getActivity(), date.getDate());
                    Log.d(StepsChartFragment.TAG, TAG + " infoDate : " + dateLabel);
                }
                groups = groupItems(limit, visibleCount);
                // groups and loadedViewState are fragment fields written here on the background
                // thread.
                loadedViewState = viewState;
                if (groups != null) {
                    Log.d(StepsChartFragment.TAG, TAG + " group size : " + groups.size());
                }
                newData = (BarData) fillGroups(dataSet, groups);
            }

            if (newData == null) {
                return null;
            }

            BarData result = null;
            try {
                // Any exception from prepareData is printed and the task returns null.
                result = (BarData) prepareData(newData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected BarData createData() {
            return new BarData();
        }

    }

}
