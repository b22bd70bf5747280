/*
 * Shows stored sleep records as a bar chart in which each bar is a time slot rather than a
 * measured value. loadState cancels any running SleepLoadTask and starts a new one. Its
 * doInBackground computes the calendar range, loads records from the data manager, groups them
 * into slots through Utils.groupBy, and fills one bar per slot. Deep sleep is drawn taller than
 * light sleep, and a record's bar is repeated over every slot it spans. The inherited fields
 * items, groups and calendarRange are written by the task and then read by the selection handler
 * and the marker text.
 */
package com.garnolia.healthcare.chart2;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.chart.SleepBarRenderer;
import com.garnolia.healthcare.data.DataManager;
import com.garnolia.healthcare.data.dto.InfoDate;
import com.garnolia.healthcare.data.dto.SleepData;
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

public class SleepChartFragment extends BaseChartFragment<BarChart, SleepData, BarEntry> {

    private final static String TAG = "e";

    @Override
    protected BarChart styleChart() {

        // The base class styles the chart first, and then the default renderer is swapped for
        // SleepBarRenderer.
        BarChart chart = (BarChart) super.styleChart();
        initRenderer();

        return chart;
    }

    /**
     * Creates a fragment initialised with the given view state and calendar.
     *
     * @return a new instance
     */
    public static SleepChartFragment newInstance(Utils.ViewState viewState, Calendar calendar) {

        SleepChartFragment fragment = new SleepChartFragment();
        fragment.initArgs(viewState, calendar);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.setupChart(createChart(getActivity()));
    }

    @Override
    protected void initRenderer() {
        BarChart chart = (BarChart)getChart();

        SleepBarRenderer renderer = new SleepBarRenderer(chart, chart.getAnimator(), chart.getViewPortHandler());
        chart.setRenderer(renderer);
        if (chart.getBarData() != null) {
            renderer.initBuffers();
        }
    }

    protected BarChart createChart(Activity activity) {

        return new BarChart(activity);
    }


    //プロットされるデータの設定があります。
    @Override
    protected BarLineScatterCandleBubbleData buildData(BarLineScatterCandleBubbleData values, ArrayList entries) {
        // Uses one blue data set with a green highlight at full alpha and no gap between bars, so
        // the adjacent slots of one record form a continuous band, and values are not drawn on the
        // bars.
        BarDataSet barDataSet = new BarDataSet(entries, "Candle DataSet");
        barDataSet.setColor(Color.rgb(17, 127, 221));
        barDataSet.setBarSpacePercent(0f);
        barDataSet.setValueTextSize(10f);
        barDataSet.setDrawValues(false);
        barDataSet.setHighlightEnabled(true);
        barDataSet.setHighLightColor(Color.rgb(61, 182, 112));
        barDataSet.setHighLightAlpha(255);
        // The x-value list is a DefArrayList sized by the entry count, which gives one x slot per
        // bar.
        return new BarData(new DefArrayList(barDataSet.getEntryCount()), barDataSet);
    }

    /**
     * Built by newCalendarRange and cached in calendarRange. Its start is the query start for
     * loadItems and is also the base for the daily label offset.
     */
    private class SleepRangeCalendar extends BaseCalendarRange {

        public SleepRangeCalendar(Calendar calendar, int field) {
            super(calendar, field);
        }

        // Uses the first and last stored sleep record as range, falling back to the cleared period bounds.
        @Override
        public SleepRangeCalendar computeRange() {
            try {
                Calendar start = Utils.getNewClearTime(calendar, dayCount);
                ArrayList<SleepData> sleepData = loadItems(start, getViewState());
                if (sleepData != null && sleepData.size() > 0) {
                    // Relies on loadItems returning records in time order: the first record gives
                    // the start and the last record's end date gives the end.
                    this.start = sleepData.get(0).getDate();
                    end = sleepData.get(sleepData.size() - 1).getEndDate();
                }
            } catch (SqliteBaseException e) {
                // A database error is only printed, and the finally block still sets any missing
                // bound from the cleared period.
                e.printStackTrace();
            } finally {
                // Here start is the field again, because the local start from the try block is out
                // of scope.
                if (start == null) {
                    start = Utils.getNewClearTime(calendar, dayCount);
                }
                if (end == null) {
                    end= Utils.getPostClearTime(calendar, dayCount);
                }
            }
            return this;
        }
    }

    @Override
    protected ArrayList<SleepData> queryItems(Calendar end, Calendar start) throws SqliteBaseException {
        Log.w(TAG, "makeData 2");
        return DataManager.getAndroidDataManager().getSleep(end, start);
    }

    @Override
    protected ArrayList<SleepData> loadItems(Calendar start, Utils.ViewState viewState) throws SqliteBaseException {

        return DataManager.getAndroidDataManager().findSleepChartView(start, viewState);
    }

    @Override
    protected BarLineScatterCandleBubbleData prepareData(BarLineScatterCandleBubbleData newData) {

        BarChart chart = (BarChart) getChart();
        // Rewraps the task's data sets in a new BarData whose x-value list is sized only by data
        // set 0's entry count. Registering the fragment as the listener here lets selection work
        // once the data is prepared.
        BarData data = new BarData(new DefArrayList(newData.getDataSetByIndex(0).getEntryCount()), newData.getDataSets());
        data.setHighlightEnabled(true);
        chart.setOnChartValueSelectedListener(this);

        return data;
    }

    @Override
    protected void onLabelDate(Calendar calendar) {

        // The calendar's time gets both the zone's raw offset and the range start's epoch millis
        // added. Example: 3,600,000 ms with a raw offset of 32,400,000 and range start S becomes S
        // + 36,000,000 ms.
        if (viewState == Utils.ViewState.DAILY) {
            long offset = (long)calendar.getTimeZone().getRawOffset() + calendarRange.getStart().getTimeInMillis();
            calendar.setTimeInMillis(calendar.getTimeInMillis() + offset);
        }
    }

    @Override
    protected BaseCalendarRange newCalendarRange(int field) {
        // computeRange runs loadItems synchronously, so this call queries the database on the
        // calling thread.
        return new SleepRangeCalendar(calendar, field).computeRange();
    }

    @Override
    @Nullable
    protected GroupArray groupItems(int limit, int visibleCount) {
        // The range is created on first use and reused by every later call.
        if (calendarRange == null) {
            calendarRange =  newCalendarRange(limit);
        }
        return Utils.groupBy(items, limit, visibleCount, calendarRange);
    }

    @Override
    public void loadState(Utils.ViewState viewState, boolean loadOlderData) {

        // Only one load runs at a time: an unfinished previous task is cancelled with interruption
        // before the new task replaces it. The current chart data is passed because doInBackground
        // returns null when it gets an empty argument array.
        SleepLoadTask dataTask = (SleepLoadTask)getDataTask();
        if (dataTask != null && dataTask.getStatus() != AsyncTask.Status.FINISHED) {
            dataTask.cancel(true);
        }

        dataTask = new SleepLoadTask(viewState, loadOlderData);
        setDataTask(dataTask);
        dataTask.execute((BarData) getChartData());
    }

    // Highlights every bar covered by the selected sleep record.
    @Override
    public void onValueSelected(Entry value, int dataSetIndex, Highlight highlight) {

        items.size();
        ArrayList<Highlight> highlights = new ArrayList<Highlight>();

        // When the entry can't be mapped, resolveEntryIndex gives -1, the list stays empty and
        // highlightValues receives an empty array.
        int entryIndex = resolveEntryIndex(value);
        if (entryIndex > -1) {
            GroupArray groupArray = getGroups();
            int visibleCount = getLabelStep(getViewState());
            int limit = Utils.getCalendarField(getViewState());
            int subCalendarField = Utils.getSubCalendarField(limit);
            int left = groupArray.getStart(entryIndex);
            // count is the number of sub-field slots the record spans as Utils.getBetween measures
            // them, which is the same measure fetchGroupEntry uses to repeat the bar, so the
            // highlight covers exactly the drawn run.
            int count = Utils.getBetween(items.get(left).getStartDate(), items.get(left).getEndDate(), subCalendarField, visibleCount);
            Log.d(TAG, "onValueSelected count : " + count);
            // Example: entryIndex 4 with count 3 highlights bars 4, 5 and 6, all in data set 0.
            int stop = entryIndex + count;
            for (int highlightIndex = entryIndex; highlightIndex < stop; highlightIndex++) {
                highlights.add(new Highlight(highlightIndex, 0));
            }
        }
        ((BarChart)getChart()).highlightValues(highlights.toArray(new Highlight[highlights.size()]));
    }

    @Override
    protected int findNearestValidIndex(int index) {
        GroupArray groupArray = getGroups();

        // Walks backwards to the closest group that starts a record. Example: values 2, -1, -1 at
        // groups 7, 8 and 9 with index 9 give 7. If no earlier group has a record, index is
        // returned unchanged.
        if (groupArray.get(index) > -1) {
            return index;
        }

        for (int i = index; i > -1; i--) {

            if (groupArray.get(i) > -1) {
                return i;
            }
        }
        return index;
    }

    @Override
    protected CharSequence getMarkerText(Entry value, Highlight lastHighlight) {
        int index = resolveEntryIndex(value);
        GroupArray groupArray = getGroups();
        // search the next group that starts a record
        int stop = index + 1;
        int lastItem = groupArray.getLastValidIndex();
        // The scan stops before lastItem; if it gets there, the test below checks lastItem itself.
        while (stop < lastItem) {
            if (groupArray.get(stop) >= 0) {
                break;
            }
            stop++;
        }
        // When the found group's value is not positive, the end record is taken from the selected
        // group instead. Example: values 3, -1, 4 at groups 10 to 12 with index 10 give stop 12,
        // so the time range ends at record 4's date.
        if (groupArray.get(stop) <= 0) {
            stop = index;
        }
        SleepData startData = null;
        int dataIndex = getGroupOf(index);
        String time = "";
        String sleep = null;
        if (dataIndex > -1) {
            startData = items.get(dataIndex);
        }
        if (startData != null) {
            SleepData endData = items.get(groupArray.get(stop));
            time =  DateFormatUtils.getSleepTimeRangeString(getActivity(), startData.getDate(), endData.getDate());
            // A null flag counts as deep sleep, as does any record that is not light sleep.
            sleep =  startData.getFlag() != null? startData.isLightSleep()?getString(R.string.light_sleep) : getString(R.string.deep_sleep) : getString(R.string.deep_sleep);
        }
        BarData data = (BarData)((BarChart)getChart()).getData();
        BarEntry entry = (BarEntry)((BarDataSet)data.getDataSets().get(0)).getEntryForXIndex(value.getXIndex());
        // Without a start record, time stays empty and sleep stays null, so the marker text is
        // empty.
        String result =  String.format("%s", time);
        if (sleep != null) {
            result += String.format("\n%s", sleep);
        }

        return result;
    }

    @Override
    protected int getLabelStepCount() {
        return 1;
    }

    private class SleepLoadTask extends BaseLoadTask<BarData, BarEntry, BarData> {

        /**
         * These carry the most recent record start across fetchGroupEntry calls, so groups must be
         * filled in ascending order. Each load uses a new task, so they start again at -1 and 0.
         */
        int lastValidStart = -1;
        int lastValidGroup = 0;

        public SleepLoadTask(Utils.ViewState viewState, boolean loadOlderData) {
            super(viewState, loadOlderData);
        }

        @Override
        protected BarEntry createEntry() {
            // Placeholder bar for slots without a record. Its value of -1 lies below the real
            // values of 60 and 100.
            return new BarEntry(-1, 0);
        }

        @Override
        protected BarEntry fetchEntry(int index, int position) {
            // A negative index is made positive only when the result still lies inside items.
            // Example: with 5 items, -3 becomes 3; with 3 items, -3 stays negative and yields the
            // placeholder.
            if (index < 0) {
                if (items.size() > -index) {
                    index = -index;
                }
            }
            if (index > -1 && items.size() > index) {
                Boolean flag = items.get(index).isLightSleep();
                // A record that is not light sleep gets the taller value of 100 and light sleep
                // gets 60, each carrying the record's date as entry data.
                if (!flag) {
                    Log.d(TAG, "createEntry flag ; " + flag);
                    return new BarEntry( 100, 0, items.get(index).getDate());
                }
                return new BarEntry( 60, 0, items.get(index).getDate());
            }
            return createEntry();
        }

        // Groups without a record of their own continue the last record as long as it lasts.
        @Override
        protected BarEntry fetchGroupEntry(GroupArray groupArray, int group, int totalCount) {

            int dataIndex = groupArray.getStart(group);
            int dataSize = items.size();
            // A group with no record of its own and no earlier record inside items gets the
            // placeholder.
            if (dataIndex <= -1 && (lastValidStart <= -1 || lastValidStart >= dataSize)) {
                return createEntry();
            }
            if (dataIndex > -1) {
                lastValidStart = dataIndex;
                lastValidGroup = group;
            }

            int visibleCount = getLabelStep(viewState);
            int limit = Utils.getCalendarField(getViewState());
            int subCalendarField = Utils.getSubCalendarField(limit);
            int count = Utils.getBetween(items.get(lastValidStart).getStartDate(), items.get(lastValidStart).getEndDate(), subCalendarField, visibleCount);
            // A record starting at group 4 with a count of 2 also fills group 5. Group 6
            // gets the placeholder.
            if (group >= lastValidGroup + count) {
                return createEntry();
            }
            // A continuation group reuses the last record's entry, while a group with its own
            // record uses that record.
            if (dataIndex == -1) {
                return fetchEntry(lastValidStart, totalCount);
            }
            lastValidStart = dataIndex;
            return fetchEntry(dataIndex, totalCount);
        }

        @Override
        protected boolean shouldContinue(int group) {
            return false;
        }

        @Override
        protected BarData createData() {
            return new BarData();
        }

        @Override
        protected BarData doInBackground(BarData... barDatas) {

            String TAG = "doInBackground";
            Log.d(SleepChartFragment.TAG, TAG);
            if (barDatas.length == 0) {
                return null;
            }

            BarData dataSet = createData();
            int limit = Utils.getCalendarField(viewState);
            int visibleCount = getLabelStep(viewState);
            Log.d(SleepChartFragment.TAG, TAG + " : " + calendar);

            // The range comes first because its start is the query start for loadItems.
            if (calendarRange == null) {
                calendarRange =  newCalendarRange(limit);
            }
            Calendar start = calendarRange.getStart();

            try {
                // On a database error, items keep whatever the previous load left, or stay null,
                // and that is what gets charted.
                setItems(loadItems(start, viewState));
                Log.d(SleepChartFragment.TAG, TAG + " mData size : " + items.size());
                for(SleepData d : items) {
                    Log.e(SleepChartFragment.TAG, TAG + " item : " + d);
                }
            } catch (SqliteBaseException e) {
                e.printStackTrace();
            }

            BarData newData = null;
            if (items != null && items.size() > 0) {

                for (InfoDate date : items) {
                    String dateLabel = DateFormatUtils.getFullDateTimeString(getActivity(), date.getDate());
                    Log.d(SleepChartFragment.TAG, TAG + " infoDate : " + dateLabel);
                }
                // groups and loadedViewState are fragment fields written from this background
                // thread, and onValueSelected and getMarkerText read them later.
                groups = groupItems(limit, visibleCount);
                loadedViewState = viewState;
                // A null grouping ends the load with no data, although loadedViewState has already
                // been updated.
                if (groups == null) {
                    Log.d(SleepChartFragment.TAG, TAG + " group is null");
                    return null;
                }
                Log.d(SleepChartFragment.TAG, TAG + " group size : " + groups.size());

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

    }

}
