/*
 * Maps 3003 list positions to consecutive calendar days, with position 3000 as the day the adapter
 * is built. Each position is drawn as a fixed-width cell showing month, day number and weekday.
 * dateAt and positionOf convert between position and date by day offsets from the stored today
 * value, and bindHolder tags each cell view with its date so a click can be mapped back to a
 * position. The selected position is shared state: setSelectedPosition stores it, reports its date
 * to the OnDateSelectedListener and rebinds every cell so the colours follow it. A click only
 * scrolls the list.
 */
package com.garnolia.healthcare.views.hrztcalendar;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.adapter.ItemViewHolder;
import com.garnolia.healthcare.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalendarAdapter extends RecyclerView.Adapter {
    private static final String logTag = "a";

    // position 3000 corresponds to today
    private int selectedPosition = 3000;
    private final Context context;
    /**
     * Reference day for every position-to-date conversion; it is read once in the constructor, so
     * the mapping stays fixed for the adapter's lifetime.
     */
    private final Calendar today;

    private final RecyclerView recyclerView;
    private OnDateSelectedListener listener = null;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ItemViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createHolder(parent, position);
    }

    public CalendarAdapter(Context context, RecyclerView recyclerView, OnDateSelectedListener listener) {
        this.context = context;
        today = Calendar.getInstance();
        this.recyclerView = recyclerView;
        // Cells are a fifth of the list width, so a strip starting at 2998 shows 2998 to 3002 with
        // today, 3000, in the centre.
        this.recyclerView.getLayoutManager().scrollToPosition(2998);
        this.listener = listener;
    }

    /**
     * Offsets a copy of today by position minus 3000 days, so 2999 is yesterday and 3002 is two
     * days ahead; the stored today is left unchanged.
     */
    public Calendar dateAt(int position) {
        Calendar calendar = (Calendar)today.clone();
        calendar.add(Calendar.DATE, position - 3000);
        return calendar;
    }

    /**
     * Reads the date that bindHolder stored as the view tag, so this only works for a holder that
     * has already been bound.
     */
    public int positionOf(ItemViewHolder holder) {
        return daysFrom((Calendar)holder.getItemView().getTag()) + 3000;
    }

    public int positionOf(Calendar calendar) {
        // Counts calendar days, ignoring time of day. Example: dateAt(2990) is 10 days before
        // today, so the day difference is -10 and the result is 2990 again.
        return daysFrom(calendar) + 3000;
    }

    private int daysFrom(Calendar calendar) {
        Calendar start = Utils.getNewClearTime(today);
        Calendar end = Utils.getNewClearTime(calendar);
        // Rounding to the nearest whole day means a gap of 23 or 25 hours between the two times
        // still counts as one day.
        return (int)Math.round((end.getTimeInMillis() - start.getTimeInMillis()) / (double) Utils.ONE_DAY_MILISEC);
    }

    ItemViewHolder.ItemClickListener clickListener = new ItemViewHolder.ItemClickListener() {
        @Override
        public void onClick(ItemViewHolder holder) {
            int position = positionOf(holder);
            // The clicked cell's distance from the selection is added to the visible edge on that
            // side. Example: selected 3000, clicked 2998, with 2998 first visible, gives a target
            // of 2996. Selection itself changes later, when the owning view's scroll listener sees
            // the list settle.
            int standard = 0;
            if (selectedPosition > position)
                standard = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            else
                standard = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            recyclerView.smoothScrollToPosition(standard + (position - selectedPosition));
        }
    };

    public ItemViewHolder createHolder(ViewGroup parent, int position) {
        // The width is taken from the parent when the holder is created, giving five cells per
        // list width.
        int width = parent.getWidth() / 5;

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hrzt_date, parent, false);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = width;
        view.setLayoutParams(lp);

        return new ItemViewHolder(view, clickListener);
    }

    public void bindHolder(ItemViewHolder holder, int position) {
        LinearLayout parent = (LinearLayout) holder.getItemView();
        final Calendar target = dateAt(position);
        // Read back by positionOf(ItemViewHolder) when this cell is clicked.
        parent.setTag(target);
        TextView monthName = (TextView) holder.getItemView().findViewById(R.id.monthName);
        TextView dayNumber = (TextView) holder.getItemView().findViewById(R.id.dayNumber);
        TextView dayName = (TextView) holder.getItemView().findViewById(R.id.dayName);

        monthName.setText(new SimpleDateFormat("MMM").format(target.getTime()));
        dayNumber.setText(new SimpleDateFormat("dd").format(target.getTime()));
        dayName.setText(new SimpleDateFormat("EEE").format(target.getTime()));

        // The selected cell takes precedence. Otherwise positions above 3000 (3001 and 3002, the
        // future days) are shown disabled in the tomorrow colour, and all earlier ones in the
        // yesterday colour.
        if (position == selectedPosition) {
            monthName.setTextColor(context.getResources().getColor(R.color.today));
            monthName.setEnabled(true);
            dayNumber.setTextColor(context.getResources().getColor(R.color.today));
            dayNumber.setEnabled(true);
            dayName.setTextColor(context.getResources().getColor(R.color.today));
            dayName.setEnabled(true);
        } else if (position > getItemCount()-1-2) {
            monthName.setTextColor(context.getResources().getColor(R.color.tomorrow));
            monthName.setEnabled(false);
            dayNumber.setTextColor(context.getResources().getColor(R.color.tomorrow));
            dayNumber.setEnabled(false);
            dayName.setTextColor(context.getResources().getColor(R.color.tomorrow));
            dayName.setEnabled(false);
        } else {
            monthName.setTextColor(context.getResources().getColor(R.color.yesterday));
            monthName.setEnabled(true);
            dayNumber.setTextColor(context.getResources().getColor(R.color.yesterday));
            dayNumber.setEnabled(true);
            dayName.setTextColor(context.getResources().getColor(R.color.yesterday));
            dayName.setEnabled(true);
        }
    }

    public void setDate(Calendar date) {
        Log.d(logTag, "setDate");
        setSelectedPosition(positionOf(date));
    }

    public void setSelectedPosition(int position) {
        Log.d(logTag, "setSelectedPosition : " + position);
        // The position is stored as given, the listener receives its date, and
        // notifyDataSetChanged rebinds every cell so only the new selection keeps the highlight.
        selectedPosition = position;
        Log.d(logTag, "setSelectedPosition 1");
        if(listener != null) {
            Log.d(logTag, "setSelectedPosition 2");
            listener.onSelectedDate(dateAt(selectedPosition));
        }
        Log.d(logTag, "setSelectedPosition 3");
        notifyDataSetChanged();
    }

    public Calendar getSelectedDate() {
        return dateAt(selectedPosition);
    }

    @Override
    public int getItemCount() {
        // Positions 0 to 3002: today and the 3000 days before it, plus two cells after it so today
        // can sit in the centre of five.
        return 3003;
    }

    public static interface OnDateSelectedListener {
        void onSelectedDate(Calendar date);
    }
}
