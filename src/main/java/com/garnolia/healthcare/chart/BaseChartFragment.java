/*
 * Shows a swipeable set of chart pages, one per day, week, month or year depending on viewState,
 * above an outline panel that summarizes the selected period. Subclasses supply the chart pages,
 * the query template, the outline item, the FAB actions and the header titles. Each page position
 * maps to a date: the position is added, in units of the current calendar field, to the date of
 * the first record in firstData. init must have set up mViewPager before onViewCreated, which
 * notifies the adapter and moves the pager to mCalendar. Changing the interval reloads firstData,
 * resets the target date to now and notifies the adapter again, which runs moveTo again.
 */
package com.garnolia.healthcare.chart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.base.callback.ActionMenuClickListener;
import com.garnolia.healthcare.base.callback.ChartCalendarProvider;
import com.garnolia.healthcare.base.callback.FabController;
import com.garnolia.healthcare.base.callback.ListScrollState;
import com.garnolia.healthcare.base.fragment.BaseFragment;
import com.garnolia.healthcare.chart2.ChartDateSource;
import com.garnolia.healthcare.adapter.ItemViewHolder;
import com.garnolia.healthcare.data.DataManager;
import com.garnolia.healthcare.data.dto.DtoData;
import com.garnolia.healthcare.data.dto.InfoDate;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.data.outline.forchart.OutlineItemCartExt;
import com.garnolia.healthcare.utils.DateFormatUtils;
import com.garnolia.healthcare.utils.Utils;
import com.garnolia.healthcare.utils.Utils.ViewState;
import com.garnolia.healthcare.utils.ViewTranslator;
import com.garnolia.healthcare.views.viewpager.CustomViewPager;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public abstract class BaseChartFragment<T extends BarLineChartBase, E extends DtoData & InfoDate, ENTRY extends Entry, C extends com.garnolia.healthcare.chart2.BaseChartFragment<T, E, ENTRY>, K extends OutlineItemCartExt<E>>
        extends BaseFragment
        implements ViewPager.OnPageChangeListener, ChartCalendarProvider, ActionMenuClickListener {
    private final static String TAG = "c";
    protected static final String CHART_DATA = "chart_data";
    protected final static String ENABLE_FAB = "enable_fab";
    protected final static String INIT_DATE = "init_date";

    /**
     * Read from the ENABLE_FAB argument in init. When true, tapping the outline toggles the FAB
     * and the subclass's actions are registered with mNavigateListener.
     */
    protected boolean isEnableFab = true;
    protected FabController mNavigateListener = null;
    protected ListScrollState mSetupListener = null;
    protected ViewState viewState = ViewState.DAILY;
    /**
     * Target date for the pager. The adapter's notifyDataSetChanged moves to it each time. It
     * starts at construction time and is replaced by INIT_DATE, by an "added_calendar" activity
     * result, or reset to now when the interval changes.
     */
    private Calendar mCalendar = Calendar.getInstance();
    protected TextView tvHeader = null;
    protected TextView tvToday = null;
    protected CustomViewPager mViewPager = null;
    protected ChartPagerAdapter mPageAdapter = null;
    protected boolean isNotifyDataSetChanged = false;
    /**
     * Set in init only when arguments exist. While it is null, setDate updates only the header
     * date text.
     */
    K mOutlineItem = null;
    protected View vOutline = null;
    /**
     * Records returned by DataManager.getEachDate. The date of element 0 anchors page 0, and the
     * date of the last element is where a header tap moves. Null or empty means the adapter shows
     * a single page.
     */
    private ArrayList<E> firstData = null;
    /**
     * 페이저 위치별로 생성된 차트 아이템들
     */
    protected SparseArray<C> mChartItems = new SparseArray<C>();

    @Override
    public ViewState getViewState() {
        return this.viewState;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public BaseChartFragment() {
        Log.d(TAG, "ChartFragment");
    }

    public ArrayList<E> getFirstData() {
        return firstData;
    }

    public void setFirstData(ArrayList<E> firstData) {
        this.firstData = firstData;
    }

    /**
     * Packs the arguments that init reads back. INIT_DATE is stored only for a non-null date.
     * Without it, getLong yields 0, and init then keeps mCalendar as it is.
     */
    public void initArgs(ArrayList<E> arrayList, boolean isEnableFab, Calendar initDate) {
        Log.d(TAG, "initArgs");
        Bundle bundle = new Bundle();
        bundle.putSerializable(CHART_DATA, arrayList);
        bundle.putBoolean(ENABLE_FAB, isEnableFab);
        if (initDate != null) {
            bundle.putLong(INIT_DATE, initDate.getTimeInMillis());
        }
        setArguments(bundle);
    }

    /**
     * Returns the cached chart for a page, or creates one for that page's date. A cached chart is
     * refreshed with the current view state and date, so it can follow an interval change. The put
     * runs in both cases, which keeps the SparseArray entry current.
     */
    protected C getChartItemNotNull(int i) {
        C chart = mChartItems.get(i);
        Calendar position2Calendar = getCalendarFromIndex(i);
        if (chart == null) {
            chart = createChart(position2Calendar);
        } else {
            chart.refreshData(getViewState(), position2Calendar);
        }
        mChartItems.put(i, chart);
        return chart;
    }

    /**
     * Example: in WEEKLY state, position 3 gives the first record's date plus 3 weeks. The time of
     * day is not cleared here, unlike in getCalendarFromChartItem.
     */
    private Calendar getCalendarFromIndex(int position) {
        if (getFirstData() != null && getFirstData().size() != 0) {
            Calendar firstDate = ((E) getFirstData().get(0)).getDate();
            Calendar clone = (Calendar) firstDate.clone();
            clone.add(Utils.getCalendarField(getViewState()), position);
            return clone;
        }
        // With no records there is no anchor, so every position maps to the current moment.
        return GregorianCalendar.getInstance();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // mNavigateListener is dereferenced directly, so the host Context must implement
        // FabController (set in onAttach).
        mNavigateListener.setDrawerEnabled(true);
        mNavigateListener.setHomeVisible(false);
        // notifyDataSetChanged posts its work to the pager first, so the adapter refresh runs
        // before the position that moveTo posts next is computed.
        notifyDataSetChanged();
        moveTo(mCalendar);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        // The inflated items are handled by onOptionsItemSelected, which maps each interval id to
        // setState.
        inflater.inflate(R.menu.interval_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Binds the header, pager, outline and listeners to a freshly inflated view. The pager part is
     * set up only when arguments exist, but the listeners that follow use mViewPager and vOutline
     * in every case.
     */
    protected View init(@NonNull View view) {
        Log.d(TAG, "init");
        isNotifyDataSetChanged = false;
        if (getArguments() != null) {
            mOutlineItem = getOutlineItem();
            vOutline = view.findViewById(R.id.outline_wrapper);
            ViewTranslator outlineStickyHandler = new ViewTranslator(vOutline);
            outlineStickyHandler.setSticky(false, false, false, true, Utils.convertDpToPixel(424.f, getActivity()), 0f, getActivity());
            // A stored date is accepted only when it is positive; the 0 that getLong returns for
            // an absent key leaves mCalendar unchanged.
            isEnableFab = getArguments().getBoolean(ENABLE_FAB);
            long initDateTime = getArguments().getLong(INIT_DATE);
            if (initDateTime > 0) {
                mCalendar.setTimeInMillis(initDateTime);
            }
            tvHeader = (TextView) view.findViewById(R.id.header_title);
            tvToday = (TextView) view.findViewById(R.id.header_date);
            // Loads firstData before the adapter exists, so the first getCount already sees the
            // record range.
            initFirstData(viewState);
            mViewPager = (CustomViewPager) view.findViewById(R.id.chart_view_pager);
            mPageAdapter = new ChartPagerAdapter(getChildFragmentManager());
            mViewPager.setAdapter(mPageAdapter);
            mViewPager.addOnPageChangeListener(this);
            // Keeps up to four pages on each side of the current one alive, so nearby charts are
            // not recreated while swiping.
            mViewPager.setOffscreenPageLimit(4);
            mPageAdapter.notifyDataSetChanged();
        }
        // Tapping the graph header jumps to the period of the last loaded record. Nothing happens
        // when no records are loaded.
        view.findViewById(R.id.graph_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick 1");
                if (getFirstData() != null && getFirstData().size() > 0) {
                    moveTo(getFirstData().get(getFirstData().size() - 1).getDate());
                }
            }
        });

        // A second page listener, added beside the fragment itself. It adjusts the allowed swipe
        // direction and refreshes the chart and outline on selection.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.v(TAG, "getCurrentItem() : " + mViewPager.getCurrentItem());
                Log.v(TAG, "getCount() : " + mPageAdapter.getCount());
                Log.v(TAG, "position : " + position);
                // On the last page the pager is limited to SwipeDirection.left; on every other
                // page all directions are allowed.
                if (position == mPageAdapter.getCount() - 1) { // Last
                    mViewPager.setAllowedSwipeDirection(CustomViewPager.SwipeDirection.left);
                } else {
                    mViewPager.setAllowedSwipeDirection(CustomViewPager.SwipeDirection.all);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Refreshes or creates the selected chart, then points the outline and header at
                // that page's date.
                getChartItemNotNull(position);
                setDate(getView(), getCalendarFromIndex(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        if (isEnableFab) {
            // The outline acts as a toggle: a visible FAB is hidden, otherwise the FAB is anchored
            // to R.id.outline.
            vOutline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "onClick");
                    if (mNavigateListener != null) {
                        if (mNavigateListener.getFab().isShown()) {
                            mNavigateListener.hideActionButton();
                        } else {
                            mNavigateListener.setFabAnchor(R.id.outline, true);
                        }
                    }
                }
            });
            ArrayList<FloatingActionButton> actions = getActions(view);
            mNavigateListener.setFabs(actions);
        }
        // Starts the header and outline at the current moment, independent of mCalendar.
        setDate(view, Calendar.getInstance());
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.interval_daily:
                setState(ViewState.DAILY);
                break;
            case R.id.interval_weekly:
                setState(ViewState.WEEKLY);
                break;
            case R.id.interval_monthly:
                setState(ViewState.MONTHLY);
                break;
            case R.id.interval_yearly:
                setState(ViewState.YEARLY);
                break;
        }
        // The state is changed first, and then the item is still passed on to the superclass, so
        // its return value decides whether the click counts as consumed.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Sets the flag, reloads records and updates the header title. The state argument only chooses
     * the title; the query itself uses getTempData and is not given the state.
     */
    protected void initFirstData(ViewState state) {
        isNotifyDataSetChanged = true;
        Log.d(TAG, "Start setFirstData");
        Log.d(TAG, "initFirstData");
        try {
            // On SqliteBaseException the exception is printed and firstData keeps its previous
            // value.
            setFirstData(DataManager
                    .getAndroidDataManager()
                    .getEachDate(getTempData(), 5));
            Log.i(TAG, "BPData count is " + DataManager.getAndroidDataManager()
                    .getBPCount());
        } catch (SqliteBaseException e) {
            e.printStackTrace();
        }
        // A null title array skips the header update. Otherwise the state's ordinal picks the
        // title, falling back to index 0. For example, with two titles, YEARLY, whose ordinal is 3
        // if declared after the other three cases shown, would get titles[0].
        int[] titles = getViewStateTitle();
        if (titles == null) {
            return;
        }
        int totalLength = titles.length;
        int nowIndex = state.ordinal();
        if (nowIndex < totalLength) {
            tvHeader.setText(titles[nowIndex]);
        } else {
            tvHeader.setText(titles[0]);
        }
        Log.d(TAG, "End setFirstData");
    }

    /**
     * Switches the interval. Selecting the current state again only clears isNotifyDataSetChanged
     * and leaves pages and position untouched.
     */
    public void setState(ViewState state) {
        Log.d(TAG, "setState : " + state + "(" + !(viewState == state) + ")");
        if (viewState == state) {
            isNotifyDataSetChanged = false;
            return;
        }
        // Resets the target to now, so the following adapter notification moves the pager to the
        // current period in the new interval.
        mCalendar.setTimeInMillis(Calendar.getInstance().getTimeInMillis());
        initFirstData(state);
        // viewState is assigned after the reload but before setDate and the notification, so the
        // header format, getCount and moveTo all use the new calendar field.
        viewState = state;
        setDate(getView(), Calendar.getInstance());
        mPageAdapter.notifyDataSetChanged();
    }

    /**
     * Listeners are kept only when the host implements the matching interface; they are cleared
     * again in onDetach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FabController) {
            mNavigateListener = (FabController) context;
        }
        if (context instanceof ListScrollState) {
            mSetupListener = (ListScrollState) context;
        }
    }

    @Override
    public void onDetach() {
        mSetupListener = null;
        mNavigateListener = null;
        super.onDetach();
    }

    /**
     * Updates the header date immediately and fills the outline later on the UI thread. A null
     * rootView, for example getView() before a view exists, skips both.
     */
    public void setDate(final View rootView, final Calendar calendar) {
        Log.d(TAG, "setDate");
        if (rootView == null) {
            Log.d(TAG, "setDate pass outline");
            return;
        }
        setTitleDateView(calendar);

        if (mOutlineItem == null) {
            Log.d(TAG, "setDate outline item is not exists");
            return;
        }
        // The runnable reads viewState when it runs, not when it is posted.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null or empty result, or a database exception, leaves the outline with
                    // null data, which shows the no_data view and hides the body.
                    ArrayList<E> data = mOutlineItem.makeData(calendar, viewState);
                    Log.d(TAG, "setDate : " + data);
                    if (data != null && data.size() > 0) {
                        Log.d(TAG, "setDate : " + data.size());
                        mOutlineItem.setData(mOutlineItem.manufacturingData(data));
                    } else {
                        mOutlineItem.setData(null);
                    }
                } catch (SqliteBaseException e) {
                    e.printStackTrace();
                    mOutlineItem.setData(null);
                }
                TextView tvTitle = (TextView) ItemViewHolder.findView(rootView, R.id.item_name);
                TextView tvDate = (TextView) ItemViewHolder.findView(rootView, R.id.item_update_time);
                final FrameLayout bodyGroup = (FrameLayout) ItemViewHolder.findView(rootView, R.id.item_body);
                tvTitle.setText(mOutlineItem.getName());
                tvDate.setText(mOutlineItem.getUpdateTimeString());
                if (mOutlineItem.getData() == null) {
                    Log.d(TAG, "setDate outlineItem has no data");
                    ItemViewHolder.findView(rootView, R.id.no_data).setVisibility(View.VISIBLE);
                    bodyGroup.setVisibility(View.GONE);
                } else {
                    ItemViewHolder.findView(rootView, R.id.no_data).setVisibility(View.GONE);
                    bodyGroup.setVisibility(View.VISIBLE);
                    mOutlineItem.setBodyView(bodyGroup);
                }
            }
        });
    }

    /**
     * Truncates the date to the start of the current period before formatting. DAILY, and any
     * state not listed in the switch, uses the full date format.
     */
    protected void setTitleDateView(Calendar calendar) {
        Calendar postClearTime = Utils.getPostClearTime(calendar, Utils.getCalendarField(viewState));
        switch (viewState) {
            case WEEKLY:
                tvToday.setText(DateFormatUtils.getYearMonthWeekCountString(getActivity(), postClearTime));
                break;
            case MONTHLY:
                tvToday.setText(DateFormatUtils.getMonthYearString(getActivity(), postClearTime));
                break;
            case YEARLY:
                tvToday.setText(DateFormatUtils.getYearString(getActivity(), postClearTime));
                break;
            default:
                tvToday.setText(DateFormatUtils.getFullDateString(getActivity(), postClearTime));
                break;
        }
    }

    /**
     * Calls getItem directly, which goes through getChartItemNotNull and so also refreshes or
     * creates the current chart. It returns that chart's date when it is a ChartDateSource, else
     * now.
     */
    public Calendar setGraphHeaderDate() {
        Log.d(TAG, "setGraphHeaderDate : " + mViewPager.getCurrentItem());
        Fragment item = mPageAdapter.getItem(mViewPager.getCurrentItem());
        Log.d(TAG, "setGraphHeaderDate item position : " + mPageAdapter.getItemId(mViewPager.getCurrentItem()));
        if (item instanceof ChartDateSource) {
            Log.d(TAG, "setGraphHeaderDate current selected chart date : " + ((ChartDateSource) item).getDate());
            return ((ChartDateSource) item).getDate();
        } else {
            Log.d(TAG, "setGraphHeaderDate current date");
            return Calendar.getInstance();
        }
    }

    @Override
    public boolean onActionMenuClick(View v) {
        boolean handled = true;
        switch (v.getId()) {
            default:
                break;
        }
        return handled;
    }

    /**
     * Only RESULT_OK with a positive "added_calendar" extra is acted on; every other result is
     * ignored. The date is also written into the arguments so a later init starts from it, and the
     * next adapter notification moves the pager there.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (data != null) {
                    long initDateTime = data.getLongExtra("added_calendar", 0);
                    if (initDateTime > 0) {
                        mCalendar.setTimeInMillis(initDateTime);
                        getArguments().putLong(INIT_DATE, mCalendar.getTimeInMillis());
                        Log.d(TAG, "onActivityResult ok : " + DateFormatUtils.getFullDateTimeString(getActivity(), mCalendar));
                    }
                }
                break;
        }
    }

    /**
     * Posted so that the adapter refresh, and the moveTo it triggers, run after pending layout on
     * the UI thread.
     */
    @Override
    public void notifyDataSetChanged() {
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                mViewPager.getAdapter().notifyDataSetChanged();
            }
        });
    }


    /**
     * Converts a date into a page index counted back from the end. back is the Utils.getBetween
     * result from the date's period to the current one. The index is taken at run time as count
     * minus back, so a back of 1 lands on page count - 1, the last page.
     */
    public void moveTo(Calendar calendar) {
        Log.d(TAG, "moveTo " + DateFormatUtils.getFullDateTimeString(getActivity(), calendar));
        int calendarField = Utils.getCalendarField(viewState);
        Calendar prevCal = Utils.getNewClearTime(calendar, calendarField);
        Calendar latest = Calendar.getInstance();
        Calendar postLatest = Utils.getPostClearTime(latest, calendarField);
        Log.d(TAG, "moveTo latest : " + DateFormatUtils.getFullDateTimeString(getActivity(), postLatest));
        final int back = Utils.getBetween(prevCal, postLatest, calendarField);
        Log.d(TAG, "moveTo back : " + back);
        Log.d(TAG, "moveTo mViewPager.getAdapter().getCount() : " + mViewPager.getAdapter().getCount());
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                int newPosition = mViewPager.getAdapter().getCount() - back;
                // Setting the current page again does not fire onPageSelected, so the chart is
                // refreshed directly in that case.
                if (mViewPager.getCurrentItem() == newPosition) {
                    getChartItemNotNull(newPosition);
                } else {
                    mViewPager.setCurrentItem(newPosition);
                }
            }
        });
    }

    /**
     * Recovers a chart fragment's date from its tag: the digits after the last colon are the page
     * position. Example: position 2 in MONTHLY state gives the oldest record's date, truncated to
     * its month, plus 2 months.
     */
    @Override
    public Calendar getCalendarFromChartItem(ChartDateSource chartItem) {
        Calendar source;
        if (chartItem instanceof Fragment) {
            String tag = ((Fragment) chartItem).getTag();
            if (tag != null) {
                int index = tag.lastIndexOf(":");
                if (index > -1 && index < tag.length()) {
                    int position = Integer.parseInt(tag.substring(index + 1));
                    if (getFirstData() != null) {
                        // An empty record list or an out-of-range position falls back to mCalendar
                        // truncated to the current period; a null record list falls through to
                        // now.
                        if (getFirstData().size() == 0 ||
                                position < 0 ||
                                position >= mPageAdapter.getCount()) {
                            Log.d(TAG, "getCalendarFromChartItem position invalid : " + position);
                            return Utils.getNewClearTime(mCalendar, Utils.getCalendarField(viewState));
                        } else {
                            int calendarField = Utils.getCalendarField(viewState);
                            source = Utils.getNewClearTime(getFirstData().get(0).getDate(), calendarField);
                            source.add(calendarField, position);
                            return source;
                        }
                    }
                }
            }
        }
        // Reached for non-fragments, untagged fragments, tags without a colon, and a null record
        // list.
        return Calendar.getInstance();
    }

    protected abstract C createChart(Calendar calendar);

    protected abstract E getTempData();


    protected abstract K getOutlineItem();

    protected abstract ArrayList<FloatingActionButton> getActions(View view);

    protected abstract int[] getViewStateTitle();

    /**
     * Both hooks return true here; subclasses can override them.
     */
    public boolean needFab() {
        return true;
    }

    public boolean showAtFirst() {
        return true;
    }

    /**
     * Serves chart pages from getChartItemNotNull, with the number of pages derived from the
     * record range.
     */
    private class ChartPagerAdapter extends FragmentPagerAdapter {

        ChartPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * FragmentPagerAdapter builds each fragment's tag from this id, ending in ":" plus the id.
         * getCalendarFromChartItem parses that suffix back into a position.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Existing pages are never removed or moved on notification. They are refreshed in place
         * through getChartItemNotNull when selected instead.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_UNCHANGED;
        }

        @Override
        public Fragment getItem(int i) {
            Log.d(TAG, "getItem " + i);
            return getChartItemNotNull(i);
        }

        @Override
        public int getCount() {
            Log.d(TAG, "getCount firstData.size() : " + (getFirstData() == null ? null : getFirstData().size()));
            // With no records the pager still has one page.
            int count = 1;
            if (getFirstData() != null && getFirstData().size() > 0) {
                Calendar oldest = Utils.getNewClearTime(getFirstData().get(0).getDate(), Utils.getCalendarField(viewState));
                Calendar latest = GregorianCalendar.getInstance();
                Calendar postLatest = Utils.getPostClearTime(latest, Utils.getCalendarField(viewState));
                Log.d(TAG, "getCount 000000 : " + DateFormatUtils.getFullDateTimeString(getActivity(), getFirstData().get(0).getDate()));
                Log.d(TAG, "getCount oldest : " + DateFormatUtils.getFullDateTimeString(getActivity(), oldest));
                Log.d(TAG, "getCount latest : " + DateFormatUtils.getFullDateTimeString(getActivity(), postLatest));
                // The count is the Utils.getBetween result from the oldest record's period to the
                // current period, so the last page corresponds to the current period.
                count = Utils.getBetween(oldest, postLatest, Utils.getCalendarField(viewState));
                Log.d(TAG, "getCount between : " + count);
            }
            return count;
        }

        @Override
        public void notifyDataSetChanged() {
            // moveTo only posts its work, so the position is computed after super has applied the
            // new count.
            moveTo(mCalendar);
            super.notifyDataSetChanged();
        }

    }
}
