/*
 * Shows dated records as an interval chart (daily, weekly, monthly, yearly) on an MPAndroidChart
 * bar or line view, and keeps taps snapped to real data. A reload enters through setState, which
 * hands off to the subclass's loadState; the load path shown is BaseLoadTask. In the background,
 * that task works out a calendar range, queries items, groups them, builds one data set per pass
 * and runs prepareData. On the UI thread it then sets the chart data and calls applyViewState. The
 * fragment fields calendar, calendarRange, items, groups and loadedViewState are shared between
 * that background step and the UI-thread code, and the axis formatter, date labels and marker all
 * read them.
 */
package com.garnolia.healthcare.chart2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.H2Application;
import com.garnolia.healthcare.base.callback.ChartCalendarProvider;
import com.garnolia.healthcare.base.callback.ListScrollState;
import com.garnolia.healthcare.base.fragment.ProgressAsyncTask;
import com.garnolia.healthcare.chart.BaseMarkerView;
import com.garnolia.healthcare.data.dto.DtoData;
import com.garnolia.healthcare.data.dto.InfoDate;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.utils.DateFormatUtils;
import com.garnolia.healthcare.utils.GroupArray;
import com.garnolia.healthcare.utils.Utils;
import com.garnolia.healthcare.utils.Utils.ViewState;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * T is the concrete chart view, E is a record that carries both data and a date, and ENTRY is the
 * chart entry type that subclasses create for each group.
 */
public abstract class BaseChartFragment<T extends BarLineChartBase, E extends DtoData & InfoDate, ENTRY extends Entry> extends Fragment
        implements ChartDateSource<T, E>, OnChartGestureListener, OnChartValueSelectedListener
{

    /**
     * All log lines in this class and in its inner load task use this tag.
     */
    private static final String TAG = "c";

    /**
     * Set in onAttach only when the hosting context implements ListScrollState, and cleared in
     * onDetach, so it is null whenever the fragment is detached.
     */
    protected ListScrollState host = null;

    /**
     * Changes only in applyViewState, which runs after a non-empty load, so a load that finds no
     * data leaves the old interval here.
     */
    protected Utils.ViewState viewState = Utils.ViewState.DAILY;
    /**
     * Written by the load task in the background, and only when its query returned at least one
     * item.
     */
    protected Utils.ViewState loadedViewState = Utils.ViewState.DAILY;

    /**
     * Reference date for queries and for the non-daily axis labels; setCalendar stores the
     * reference it is given, while refreshData passes in a clone.
     */
    protected Calendar calendar = Calendar.getInstance();
    /**
     * Cached query range built lazily in doInBackground; only setCalendar sets it back to null,
     * which forces the next load to recompute it.
     */
    protected BaseCalendarRange calendarRange = null;

    /**
     *
     * 차트화면을 새롭게 만들었는지 여부
     */
    protected boolean isFirstView = true;

    /**
     *
     *  Fragment에서 데이터 변경이 일어났는지
     */
    protected boolean b_change = false;

    /**
     * 차트의 인덱스 그룹
     */
    protected GroupArray groups = new GroupArray();

    /**
     *
     * 차트에 표시할 입력 데이터
     */
    protected ArrayList<E> items = null;

    /**
     * Assigned in setupChart by casting the root view; most methods dereference it through
     * getChart, so they need setupChart to have run first.
     */
    protected T chart = null;
    protected BarLineScatterCandleBubbleData chartData = null;

    /**
     * 데이터 로드 실제 구현을 위한 AsyncTask 하위 클래스
     */
    protected BaseLoadTask dataTask = null;

    /**
     * Candidate limit lines; applyLimitLines moves each one onto the left axis once a loaded value
     * comes close enough to it.
     */
    protected List<LimitLine> limitLines = new ArrayList<>();

    /**
     * Only logs; the interval and start date are passed later through initArgs.
     */
    public BaseChartFragment() {
        Log.d(TAG, "ChartItemAbs");
    }

    /**
     * Stores the interval as an enum ordinal under "chart_state" and the optional start time in
     * milliseconds under "init_date". The support Fragment rejects setArguments once the fragment
     * is active, so this call has to come before the fragment is added.
     */
    public void initArgs(@NonNull Utils.ViewState state, Calendar init) {
        Log.d(TAG, "initArgs");
        final Bundle args = new Bundle();

        args.putInt("chart_state", state.ordinal());

        if (init != null)
            args.putLong("init_date", init.getTimeInMillis());

        this.setArguments(args);
    }

    /**
     * The first creation only clears the flag, because setupChart already starts a load. When the
     * view is created again, the old chart content and chartData are dropped and reloadData
     * queries again with the current viewState, so chart must already be set by then.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Log.d(TAG, "onViewCreated");

        super.onViewCreated(view, savedInstanceState);

        if(isFirstView == false)
        {
            chart.clear();
            chartData = null;

            reloadData();
        }
        else
        {
            isFirstView = false;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");

        // The four interval items handled in onOptionsItemSelected come from this menu resource.
        inflater.inflate(R.menu.interval_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The root view must itself be the chart; the unchecked cast only checks against
     * BarLineChartBase. The steps run in this order: listeners, description and no-data text,
     * highlighting, then setState starts a load for viewState, and styleChart runs last.
     */
    protected View setupChart(View root) {
        Log.d(TAG, "init");

        chart = (T) root;
        chart.setOnChartGestureListener(this);
        chart.setOnChartValueSelectedListener(this);

        // Places the description 80 pixels right of and below the top-left corner of the content
        // area.
        chart.setDescriptionPosition(chart.getViewPortHandler().offsetLeft() + 80f, chart.getViewPortHandler().offsetTop() + 80f);
        chart.getPaint(Chart.PAINT_DESCRIPTION).setTextAlign(Paint.Align.LEFT);
        chart.setDescription("");
        chart.setNoDataTextDescription("");
        chart.setNoDataText(getString(R.string.no_data));

        // This paint draws the no-data message; 18dp is converted to pixels for the current screen
        // density.
        Paint p = chart.getPaint(Chart.PAINT_INFO); //Infomation Text (No Data Text)
        p.setTextSize(Utils.convertDpToPixel(18f, getActivity()));
        p.setColor(Color.BLACK);
        p.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

        chart.setHighlightEnabled(true);
        chart.setHighlightPerDragEnabled(false);
        chart.setTouchEnabled(true);
        chart.setExtraTopOffset(75f);

        applyHighlightSettings();

        setState(viewState);

        styleChart();

        return root;
    }

    /**
     * Hides the line, grid and labels of both Y axes, puts the X axis at the bottom with its line
     * but no grid, and turns off Y scaling so zoom is horizontal only. Both Y axes start at zero.
     * Returns the chart so subclasses can add their own styling.
     */
    protected T styleChart() {
        Log.d(TAG, "setChartStyle");

        final T chart = getChart();

        chart.setBackgroundColor(Color.WHITE);      //make chart bg white

        chart.setGridBackgroundColor(Color.WHITE); //acts like chart bg

        chart.getAxisLeft().setDrawAxisLine(false);
        chart.getAxisLeft().setDrawGridLines(false);
        chart.getAxisLeft().setDrawLabels(false);
        chart.getAxisLeft().setDrawLimitLinesBehindData(false);

        chart.getAxisRight().setDrawAxisLine(false);
        chart.getAxisRight().setDrawGridLines(false);
        chart.getAxisRight().setDrawLabels(false);
        chart.getAxisLeft().setDrawGridLines(false);

        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getXAxis().setDrawAxisLine(true);
        chart.getXAxis().setDrawGridLines(false);

        chart.setHighlightEnabled(true);
        chart.setHighlightPerDragEnabled(false);
        chart.setScaleYEnabled(false);
        chart.getLegend().setEnabled(false);

        chart.getAxisLeft().setAxisMinValue(0f);
        chart.getAxisRight().setAxisMinValue(0f);

        // The formatter is an inner class, so each label reads this fragment's viewState and
        // calendar at the time it is drawn.
        chart.getXAxis().setValueFormatter(new ChartXValueFormatter());   //SET X AXIS LABEL FORMATTER

        // The marker shows text only for x indexes that map to a group; see ChartMarker.
        chart.setMarkerView(new ChartMarker(getActivity(), R.layout.tv_graph_marker));

        return chart;
    }

    /**
     * Pages that draw with their own renderer install it here.
     */
    protected void initRenderer() {
    }

    /**
     * Any other menu id falls through unchanged. The super result is always returned, so handling
     * an interval here does not by itself mark the item as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.interval_daily:
                setState(Utils.ViewState.DAILY);
                break;
            case R.id.interval_weekly:
                setState(Utils.ViewState.WEEKLY);
                break;
            case R.id.interval_monthly:
                setState(Utils.ViewState.MONTHLY);
                break;
            case R.id.interval_yearly:
                setState(Utils.ViewState.YEARLY);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts a load without animation; the new mode is copied into viewState only later, by
     * applyViewState, and only if the load returns data.
     */
    public void setState(ViewState mode) {
        Log.d(TAG, "setState[" + mode + "] : " + DateFormatUtils.getFullDateString(getActivity(), calendar));
        loadState(mode, false);
    }

    /**
     * Sets the minimum visible range to the smaller of the x-value count and 2, so 1 value gives 1
     * and 5 values give 2. It then clears any highlight, scrolls to the last x index so the newest
     * data shows, and lets the axis pick its own label skipping again.
     */
    public void applyViewState(ViewState mode) {
        Log.d(TAG, "setStateReal " + mode);

        viewState = mode;

        final T chart = getChart();
        chart.setVisibleXRangeMinimum(chart.getXValCount() <= 2 ? chart.getXValCount() : 2);
        chart.highlightValues(null);

        chart.moveViewToX(chart.getXValCount() - 1);

        chart.getXAxis().resetLabelsToSkip();
    }

    public ViewState getViewState() {
        return viewState;
    }

    /**
     * Keeps the given reference rather than a copy, and drops the cached range so the next load
     * queries around the new date.
     */
    public void setCalendar(final Calendar calendar) {
        this.calendar = calendar;
        this.calendarRange = null;
    }

    /**
     * Clones the calendar so later changes by the caller do not move this chart. The reload runs
     * only when the fragment is added and its chart exists; otherwise the date and b_change are
     * stored but the state argument is discarded.
     */
    public void refreshData(ViewState state, Calendar calendar) {
        Log.d(TAG, "notifyDataSetChanged : " + DateFormatUtils.getFullDateTimeString(H2Application.getCurrentContext(), calendar));

        this.setCalendar((Calendar) calendar.clone());

        this.b_change = true;

        if(isAdded() && getChart() != null)
            setState(state);
    }

    /**
     * When the parent fragment is a ChartCalendarProvider, its interval and calendar replace any
     * values set earlier, and the cached range is reset through setCalendar.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ListScrollState) {
            this.host = (ListScrollState) context;
        }

        if (getParentFragment() instanceof ChartCalendarProvider) {
            this.viewState = ((ChartCalendarProvider) getParentFragment()).getViewState();
            setCalendar(((ChartCalendarProvider) getParentFragment()).getCalendarFromChartItem(this));
        }
    }

    @Override
    public void onDetach() {
        this.host = null;
        super.onDetach();
    }

    /**
     * Taps select values but drags do not, matching the flags set in setupChart and styleChart.
     */
    public void applyHighlightSettings() {
        Log.d(TAG, "setDate");
        getChart().setHighlightEnabled(true);
        getChart().setHighlightPerDragEnabled(false);
    }

    /**
     * Snaps the tapped x index to the nearest index whose primary value is not negative.
     */
    protected int resolveEntryIndex(Entry entry) {
        int i = entry.getXIndex();

        return findNearestValidIndex(i);
    }

    /**
     * Negative primary values mark empty slots. From such a slot the code scans upward and
     * downward for the first value above -1 and keeps the closer one, with ties going upward. For
     * values [5,-1,-1,7] at i=2, top=1 and bottom=2, so it returns 3; at i=1, top=2 and bottom=1,
     * so it returns 0.
     */
    protected int findNearestValidIndex(int i) {
        //Find nearest valid entry center
        int _size = getPrimaryValues().size();
        // The sentinels make a missing side count as very far away; the long subtraction below
        // keeps those distances from overflowing.
        int t = Integer.MAX_VALUE, b = Integer.MIN_VALUE;

        if (getPrimaryValue(i) < 0) {

            for (int x = i; x < _size; x++) {
                if (getPrimaryValue(x) > -1) {
                    t = x;
                    break;
                }
            }

            for (int x = i - 1; x > -1; x--) {
                if (getPrimaryValue(x) > -1) {
                    b = x;
                    break;
                }
            }

            long top = (long) t - i, bottom = (long) i - b; // i < t, b < i
            i = (bottom < top) ? b : t;
        }

        return i;
    }

    /**
     * Maps an x index to its group value and returns -1 when the index lies outside the group
     * array.
     */
    protected int getGroupOf(int index) {
        final GroupArray groups = getGroups();
        return (index > -1 && groups.size() > index) ? groups.get(index) : -1;
    }

    /**
     * The group value is used as an index into items. Weekly labels show the full date, monthly
     * the date without a year, yearly the month, and daily or any other interval a 24-hour time;
     * an unmapped index gives an empty string.
     */
    protected String getDateLabel(int xIndex) {
        int entryIndex = getGroupOf(xIndex);

        if (entryIndex < 0) {
            return "";
        } else {
            switch (viewState) {
                case WEEKLY:
                    return DateFormatUtils.getFullDateString(getActivity(), items.get(entryIndex).getDate());
                case MONTHLY:
                    return DateFormatUtils.getDateNoYearString(getActivity(), items.get(entryIndex).getDate());
                case YEARLY:
                    return DateFormatUtils.getMonthString(getActivity(), items.get(entryIndex).getDate());
                default:
                    return DateFormatUtils.get24TimeString(getActivity(), items.get(entryIndex).getDate());
            }
        }

    }

    /**
     * Highlights the snapped index in every data set at once, so all series mark the same x
     * column. dataSetIndex and h are ignored.
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        //Update Value
        final int _size = getDataSets().size();
        final Highlight[] _hs = new Highlight[_size];

        int i = resolveEntryIndex(e);

        for (int x = 0; x < _size; x++)
            _hs[x] = new Highlight(i, x);

        getChart().highlightValues(_hs);
    }

    /**
     * Needs chart data to be set; the element type is cast without a check to the data set type
     * the caller asks for.
     */
    protected <DATASET extends DataSet<ENTRY>> List<? extends DATASET> getDataSets() {
        return getChart().getData().getDataSets();
    }

    protected DataSet<ENTRY> getDataSet(int index) {
        return getDataSets().get(index);
    }

    protected List<ENTRY> getPrimaryValues() {
        return getValues(0);
    }

    protected List<ENTRY> getValues(int dataSetIndex) {
        return getDataSet(dataSetIndex).getYVals();
    }

    protected ENTRY getPrimaryEntry(int visualIndex) {
        return getEntryAt(0, visualIndex);
    }

    /**
     * Returns null for an index outside the list, so getValueAt below throws a
     * NullPointerException for such an index.
     */
    protected ENTRY getEntryAt(int dataSetIndex, int visualIndex) {
        List<? extends ENTRY> vals = getValues(dataSetIndex);

        return (vals != null && visualIndex > -1 && visualIndex < vals.size()) ? vals.get(visualIndex) : null;
    }

    protected float getPrimaryValue(int visualIndex) {
        return getValueAt(0, visualIndex);
    }

    protected float getValueAt(int dataSetIndex, int visualIndex) {
        return getEntryAt(dataSetIndex, visualIndex).getVal();
    }

    /**
     * Runs in the background on the fully built data, and its result goes straight to the chart;
     * any exception it throws is caught and the load then shows no data.
     */
    protected abstract BarLineScatterCandleBubbleData prepareData(BarLineScatterCandleBubbleData values);

    /**
     * Called once per fillGroups pass with the previous pass's result and the entries for that
     * pass.
     */
    protected abstract BarLineScatterCandleBubbleData buildData(BarLineScatterCandleBubbleData baseData, ArrayList<? extends Entry> values);

    protected abstract CharSequence getMarkerText(Entry e, Highlight h);

    protected ArrayList<E> loadItems(Calendar calendar, ViewState viewState)
            throws SqliteBaseException {
        return null;
    }
    /**
     * The end date comes first and the start date second; doInBackground passes them in that
     * order.
     */
    protected abstract ArrayList<E> queryItems(Calendar calendarEnd, Calendar calendarStart) throws SqliteBaseException;

    public abstract void loadState(ViewState mode, boolean animate);

    protected abstract int getLabelStepCount();

    public final BarLineScatterCandleBubbleData getChartData() {
        return chartData;
    }

    public T getChart() {
        return chart;
    }

    /**
     * Only the daily view uses the subclass's step count; all other intervals step by 1. The same
     * value sets the grouping interval and the minutes per label in the X formatter.
     */
    protected int getLabelStep(ViewState viewState) {
        switch (viewState) {
            case DAILY:
                return getLabelStepCount();
            default:
                return 1;
        }
    }

    protected void reloadData() {
        loadState(viewState, false);
    }

    public GroupArray getGroups() {
        return groups;
    }

    public void setItems(ArrayList<E> items) {
        this.items = items;
    }

    public BaseLoadTask getDataTask() {
        return dataTask;
    }

    public void setDataTask(BaseLoadTask dataTask) {
        this.dataTask = dataTask;
    }

    @Override
    public Calendar getDate() {
        return calendar;
    }

    /**
     * state is a Calendar field constant, stored in BaseCalendarRange as dayCount.
     */
    protected BaseCalendarRange newCalendarRange(int state) {
        return new BaseCalendarRange(calendar, state).computeRange();
    }

    @Nullable
    protected GroupArray groupItems(int field, int intervalField) {
        return Utils.groupBy(items, field, intervalField);
    }

    /**
     * Runs on the UI thread right after setData and before applyViewState.
     */
    protected void onDataLoaded() {
    }

    /**
     * Receives each label's calendar before it is formatted, so changes made here appear in the
     * label.
     */
    protected void onLabelDate(Calendar calendar) {
    }


    //Chart X Label
    public class ChartXValueFormatter implements XAxisValueFormatter {
        /**
         * Daily labels treat the index as index times the step in minutes since the epoch, minus
         * the zone's raw offset, so the local clock shows that time: with a step of 30, index 3
         * gives 01:30. Daylight saving is not included. Other intervals clear the reference
         * calendar at its field and add index units of the sub-field.
         */
        @Override
        public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
            Calendar calendar = Calendar.getInstance();
            final int field = Utils.getCalendarField(viewState);

            if (viewState == ViewState.DAILY) {
                //Minute based on UTC
                calendar.setTimeInMillis(index * getLabelStep(viewState) * 60000L
                        - (calendar.getTimeZone().getRawOffset()));
            } else {
                calendar = Utils.getNewClearTime(BaseChartFragment.this.calendar, field);
                calendar.add(Utils.getSubCalendarField(field), index);
            }

            onLabelDate(calendar);

            // A day-of-month sub-field gives the day only, a month sub-field the month, a
            // day-of-week sub-field the weekday, and anything else a 24-hour time.
            switch (Utils.getSubCalendarField(field)) {
                case Calendar.DAY_OF_MONTH:
                    return DateFormatUtils.getOnlyDayString(getActivity(), calendar);
                case Calendar.MONTH:
                    return DateFormatUtils.getMonthString(getActivity(), calendar);
                case Calendar.DAY_OF_WEEK:
                    return DateFormatUtils.getWeekString(getActivity(), calendar);
            }

            return DateFormatUtils.get24TimeString(getActivity(), calendar);
		}

	}

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2,
                             float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * start and end stay null until computeRange runs; base is kept by reference, not copied.
     */
    public static class BaseCalendarRange {

        protected Calendar start;
        protected Calendar end;

        protected final Calendar base;
        protected final int dayCount;

        public BaseCalendarRange(Calendar base, int state) {
            this.base = base;
            dayCount = state;
        }

        public Calendar getStart() {
            return start;
        }

        public Calendar getEnd() {
            return end;
        }

        public BaseCalendarRange computeRange() {
            start = Utils.getNewClearTime(base, dayCount);
            end = Utils.getPostClearTime(base, dayCount);

            return this;
        }

    }

    /**
     * Reads the group array without a bounds check. The marker is shown only when the entry's x
     * index maps to a group above -1, and an IllegalStateException from getMarkerText hides it.
     */
    protected class ChartMarker extends BaseMarkerView {

        public ChartMarker(Activity context, int resId) {
            super(context, resId);
        }

        @Override
        public void refreshContent(Entry e, Highlight highlight) {

            if (getGroups().get(e.getXIndex()) > -1) {
                try {
                    tvContent.setText(getMarkerText(e, highlight));
                    setVisibility(View.VISIBLE);
                } catch (IllegalStateException ise) {
                    ise.printStackTrace();
                    setVisibility(View.GONE);
                }

            } else
                setVisibility(View.GONE);

        }

    }

    /**
     * The task's viewState and ENTRY shadow the fragment's, so inside the task viewState means the
     * interval being loaded. With animate set, the child fragment manager goes to
     * ProgressAsyncTask; otherwise null is passed.
     */
    public abstract class BaseLoadTask<Data extends BarLineScatterCandleBubbleData, ENTRY extends Entry, R extends BarLineScatterCandleBubbleData> extends ProgressAsyncTask<Data, Integer, R> {

        protected ViewState viewState = ViewState.DAILY;
        protected boolean dataEmpty = false;

        public BaseLoadTask(ViewState viewState, boolean animate) {
            super(animate ? getChildFragmentManager() : null);

            Log.d(TAG, "AsyncChartDataMaker _ : " + viewState);
            this.viewState = viewState;
        }

        @Override
        protected void onPreExecute() {

            // Records on the UI thread whether the chart had no data before this load started.
            dataEmpty = getChart() == null || getChart().isEmpty();

            super.onPreExecute();
        }

        /**
         * Returns null when no parameters are given, so the caller must pass at least one
         * argument. This method writes the fragment fields calendarRange, items, groups and
         * loadedViewState from the background thread.
         */
        @Override
        protected R doInBackground(Data... params) {
            Log.d(TAG, "doInBackground");

            if (params.length == 0)
                return null;

            final Data baseData = createData();
            final int field = Utils.getCalendarField(viewState);
            final int intervalField = getLabelStep(viewState);

            Log.d(TAG, "doInBackground : " + calendar);

            Data convertedData = null;

            // The range is built from the task's interval only when none is cached, so it is
            // reused until setCalendar clears it.
            if (calendarRange == null)
                calendarRange = newCalendarRange(field);

            final Calendar start = calendarRange.start;
            final Calendar end = calendarRange.end;

            //Query For Range
            Log.d(TAG, "doInBackground a : " + DateFormatUtils.getFullDateTimeString(getActivity(), start));
            Log.d(TAG, "doInBackground a : " + DateFormatUtils.getFullDateTimeString(getActivity(), end));

            // If the query throws SqliteBaseException, the stack trace is printed and items keeps
            // the list from the previous load, which is then grouped below.
            try {
                //End Precedes Start
                setItems(queryItems(end, start));
                Log.d(TAG, "doInBackground mData size : " + items.size());
            } catch (SqliteBaseException e) {
                e.printStackTrace();
            }

            if (items != null && items.size() > 0) {
                groups = groupItems(field, intervalField);
                loadedViewState = viewState;

                if (groups != null)
                    Log.d(TAG, "doInBackground group size : " + groups.size());

                convertedData = fillGroups(baseData, groups);
            }


            // No items, or no built data, returns null, and onPostExecute then clears the chart.
            if (convertedData == null)
                return null;

            try {
                return (R) prepareData(convertedData);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * The do-while runs at least one pass, and each pass builds one data set. Each entry's x
         * index is set to its group position so all series line up, and null entries leave gaps.
         * shouldContinue gets the index before the increment: if it returns index < 2, passes 0, 1
         * and 2 run.
         */
        protected Data fillGroups(Data baseData, GroupArray groups) {
            Data convertedData = baseData;
            int chartIndex = 0;

            do {
                final ArrayList<ENTRY> vals = new ArrayList<ENTRY>();
                final int size = groups.size();

                for (int i = 0; i < size; i++) {
                    ENTRY entry = fetchGroupEntry(groups, i, chartIndex);

                    if (entry != null) {
                        entry.setXIndex(i);
                        vals.add(entry);

                        applyLimitLines(entry);
                    }
                }

                // each pass builds on the data produced by the previous one
                convertedData = (Data) buildData(convertedData, vals);

            } while (shouldContinue(chartIndex++));

            return convertedData;
        }

        /**
         * Only positive values count. A limit line is added once when a value reaches 85% of its
         * limit, since limit <= y + 0.15 * limit; for a limit of 100, a value of 85 or more adds
         * it. Lines already on the left axis are skipped.
         */
        protected void applyLimitLines(ENTRY entry) {
            final float y = entry.getVal();

            if (y > 0 && limitLines.size() > 0) {
                final float bound = -1 > y ? -1 : y;
                final List<LimitLine> hs = getChart().getAxis(YAxis.AxisDependency.LEFT).getLimitLines();

                for (LimitLine limit : limitLines) {
                    if (!hs.contains(limit)) {
                        if (limit.getLimit() <= bound + (limit.getLimit() * 3f / 20f))
                            getChart().getAxis(YAxis.AxisDependency.LEFT).addLimitLine(limit);
                    }
                }
            }
        }

        /**
         * A null result clears the chart. Otherwise the data is set, the hook runs, and
         * applyViewState copies the loaded interval into the fragment's viewState.
         */
        @Override
        protected void onPostExecute(R result) {
            Log.d(TAG, "onPostExecute");

            if (result == null) {
                super.onPostExecute(null);
                getChart().clear();

                return;
            }

            getChart().setData(result);
            onDataLoaded();

            applyViewState(viewState);

            super.onPostExecute(result);
        }

        /**
         * Receives the index of the pass that has just finished; returning false ends fillGroups.
         */
        protected abstract boolean shouldContinue(int index);

        protected abstract Data createData();

        /**
         * Returns the entry for one group in the given pass, or null to leave a gap at that x
         * index.
         */
        protected abstract ENTRY fetchGroupEntry(GroupArray arr, int groupIndex, int entryIndex);

        protected abstract ENTRY fetchEntry(int groupIndex, int entryIndex);

        protected abstract ENTRY createEntry();

    }
}
