/*
 * Compound view that hosts a horizontal RecyclerView backed by CalendarAdapter and turns scrolling
 * into date selection. When a scroll settles, the scroll listener selects the cell two places in
 * from the edge it keeps, which is the centre of five cells. The adapter then reports that date
 * back through onSelectedDate, which forwards it to the listener set with setItemClickAdapter.
 * setDate works the other way: it selects a date and scrolls toward it on a later turn of the UI
 * thread.
 */
package com.garnolia.healthcare.views.hrztcalendar;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.utils.animations.ScrollingLinearLayoutManager;

import java.util.Calendar;

public class OSLHrztCalendarView extends RelativeLayout implements CalendarAdapter.OnDateSelectedListener {
    private static final String logTag = OSLHrztCalendarView.class.getSimpleName();

    private RecyclerView recyclerView = null;
    private ScrollingLinearLayoutManager layoutManager;
    private CalendarAdapter adapter;
    private CalendarAdapter.OnDateSelectedListener listener = null;

    public OSLHrztCalendarView(Context context) {
        super(context);
        init();
    }

    public OSLHrztCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OSLHrztCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OSLHrztCalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflated unattached; it is added to this layout only after the list has been set up.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.hrz_calendar, this, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.hrz_calendar);

        layoutManager = new ScrollingLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // The layout manager has to be set before this line, because the adapter constructor calls
        // getLayoutManager().scrollToPosition.
        adapter = new CalendarAdapter(getContext(), recyclerView, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean forward;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Looks at the leftmost attached cell. If more than two thirds of it is on
                    // screen, the strip reveals it fully and selects two cells after it. Otherwise
                    // it works from the right edge and selects two cells before the last visible
                    // one. Example: width 90 and x -20 give 70 > 60, so forward is true.
                    View v = OSLHrztCalendarView.this.recyclerView.getChildAt(0);
                    forward = v.getWidth() + v.getX() > v.getWidth() * 2 / 3;

                    int first;
                    int last;
                    int next;
                    if (forward) {
                        first = layoutManager.findFirstVisibleItemPosition();
                        last = layoutManager.findFirstCompletelyVisibleItemPosition();
                        next = first + 2;
                    } else {
                        first = layoutManager.findLastVisibleItemPosition();
                        last = layoutManager.findLastCompletelyVisibleItemPosition();
                        next = first - 2;
                    }
                    // The list only scrolls when the edge cell is partly hidden; the selection is
                    // made in both cases.
                    if (first != last)
                        OSLHrztCalendarView.this.recyclerView.smoothScrollToPosition(first);
                    adapter.setSelectedPosition(next);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                forward = dx < 0;
            }
        });

        addView(root);
    }

    @Override
    public void onSelectedDate(Calendar date) {
        Log.d(logTag, "onSelectedDate1");
        if (listener != null) {
            Log.d(logTag, "onSelectedDate2");
            listener.onSelectedDate(date);
        }
        Log.d(logTag, "onSelectedDate3");
    }

    public void setItemClickAdapter(CalendarAdapter.OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public Calendar getSelectedDate() {
        return adapter.getSelectedDate();
    }

    public void setDate(Calendar date) {
        // Copied so that changes the caller makes to its Calendar after this call cannot alter the
        // date applied later.
        final Calendar copy = (Calendar)date.clone();
        // Runs later on the UI thread, after work already queued on the list such as a pending
        // layout.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.stopScroll();
                recyclerView.stopNestedScroll();
                adapter.setDate(copy);
                // Two past the selection is the same offset the idle handler subtracts from the
                // last visible cell, so the target puts the selected day in the centre of five.
                recyclerView.smoothScrollToPosition(adapter.positionOf(adapter.getSelectedDate()) + 2);
            }
        });
    }
}
