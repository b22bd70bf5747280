/*
 * Shows a horizontal calendar above a list of two outline items, Bp and weight, and fills them
 * with data for the selected day. Creating the view, restoring state, choosing a date and
 * notifyDataSetChanged all go through setData. setData cancels any running DataAsyncTask and
 * starts a new one, which queries both outlines off the main thread and then refreshes the
 * adapter. mDate is the shared current day: it is stored in the arguments and in saved state. A
 * click on an item passes that item's navigation id and mDate to the host activity, if the host
 * implements FabController.
 */
package com.garnolia.healthcare.fragments.outline;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.adapter.ItemViewHolder;
import com.garnolia.healthcare.adapter.OutlineAdapter;
import com.garnolia.healthcare.base.callback.FabController;
import com.garnolia.healthcare.base.fragment.BaseFragment;
import com.garnolia.healthcare.data.dto.BpData;
import com.garnolia.healthcare.data.dto.PedData;
import com.garnolia.healthcare.data.dto.SleepData;
import com.garnolia.healthcare.data.dto.WeightData;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.data.outline.BpOutlineData;
import com.garnolia.healthcare.data.outline.OutlineItem;
import com.garnolia.healthcare.data.outline.WeightOutlineData;
import com.garnolia.healthcare.utils.DateFormatUtils;
import com.garnolia.healthcare.utils.Utils;
import com.garnolia.healthcare.views.hrztcalendar.CalendarAdapter;
import com.garnolia.healthcare.views.hrztcalendar.OSLHrztCalendarView;

import java.util.ArrayList;
import java.util.Calendar;

public class OutlineFragment extends BaseFragment implements
        ItemViewHolder.ItemClickListener, CalendarAdapter.OnDateSelectedListener {

	private final static String TAG = OutlineFragment.class.getSimpleName();
	private OSLHrztCalendarView mCalendar = null;
	private RecyclerView mOutlineList = null;
	private OutlineAdapter mAdapter = null;
	
	private BpOutlineData mBpmOutline;
	private WeightOutlineData mWeightOutline;

	private FabController mNavigateListener = null;
	/**
	 * This holds the current day. Each DataAsyncTask replaces it with the value from
	 * Utils.getNewClearTime, so other code should not hold on to an older instance.
	 */
	private Calendar mDate = Calendar.getInstance();
	private DataAsyncTask mDataAsyncTask = null;


	private static final String PARAM_CAL = "param_cal";

	public static OutlineFragment newInstance(Calendar cal){
		Log.d(TAG, "newInstance");
		OutlineFragment fragment = new OutlineFragment();
		fragment.initArgs(cal);
		return fragment;
	}

    /**
     * For a non-null calendar, stores its millis under PARAM_CAL in the fragment arguments, where
     * initLayout reads them back.
     */
    protected void initArgs(Calendar cal) {
        Bundle args = new Bundle();
        if(cal == null){
            Log.d(TAG, "initArgs : " + mDate.getTimeInMillis());
            args.putLong(PARAM_CAL, mDate.getTimeInMillis());
        }else{
            args.putLong(PARAM_CAL, cal.getTimeInMillis());
            this.setArguments(args);
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@NonNull
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initLayout(inflater, container, savedInstanceState);
	}

	private View initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "initLayout");
		// A fresh calendar at the current time is the default when there are no arguments.
		mDate = Calendar.getInstance();

		Bundle arg = getArguments();
		if(arg != null) {
			mDate.setTimeInMillis(arg.getLong(PARAM_CAL));
		}
		View view = inflater.inflate(R.layout.outline_all, container, false);
		mCalendar = view.findViewById(R.id.top_calendar);
		mCalendar.setDate(mDate);
		mCalendar.setItemClickAdapter(this);

		mOutlineList = view.findViewById(R.id.outline_list);
		mBpmOutline = new BpOutlineData(getActivity());
		mWeightOutline = new WeightOutlineData(getActivity());

		ArrayList<OutlineItem> m = new ArrayList<>();
		// The list order fixes the adapter positions: position 0 is the Bp item and position 1 is
		// the weight item, and onClick looks items up by position.
		m.add(mBpmOutline);
		m.add(mWeightOutline);

		mAdapter = new OutlineAdapter(getActivity(), m, this);
		mOutlineList.setAdapter(mAdapter);
		mOutlineList.setItemAnimator(new DefaultItemAnimator());
		mOutlineList.setLayoutManager(new LinearLayoutManager(getActivity()));

		// Starts loading data for the starting day as soon as the list exists.
		setData(mDate);
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Hosts that do not implement FabController leave the listener null, and each use of the
		// listener checks for that.
		if(context instanceof FabController)
			mNavigateListener = (FabController) context;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.d(TAG, "onViewCreated");
		super.onViewCreated(view, savedInstanceState);

		if(mNavigateListener != null) {
			mNavigateListener.setTitleRes(R.string.app_name);
			mNavigateListener.hideActionButton();
			mNavigateListener.setHomeVisible(true);
			mNavigateListener.setDrawerEnabled(true);
		}

	}

	@Override
	public void onDetach() {
		// The listener is cleared so that no callback reaches a detached activity.
		mNavigateListener = null;
		super.onDetach();
	}
	
	@Override
	public void setInitialSavedState(Fragment.SavedState state) {
		Log.d(TAG, "setInitialSavedState");
		super.setInitialSavedState(state);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState");
		// The selected day is saved so that onViewStateRestored can bring it back after the
		// fragment is recreated.
		outState.putLong(PARAM_CAL, mDate.getTimeInMillis());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		Log.d(TAG, "onViewStateRestored");
		if(savedInstanceState != null){
			Long arg = savedInstanceState.getLong(PARAM_CAL);
			mDate.setTimeInMillis(arg);
		}
		// This reloads even when there is no saved state, so a freshly created view is loaded a
		// second time; setData cancels the earlier task.
		setData(mDate);
		super.onViewStateRestored(savedInstanceState);
	}

	// ItemViewHolder.ItemClickListener
	@Override
	public void onClick(ItemViewHolder holder) {

		// The holder's laid-out position selects the outline item from the adapter.
		int pos = holder.getLayoutPosition();

		OutlineItem item = mAdapter.getItem(pos);
		if(mNavigateListener != null) {
			mNavigateListener.setExtra(item.getNavigateId(), mDate);
		}
	}

	// CalendarAdapter.OnDateSelectedListener
	@Override
	public void onSelectedDate(Calendar day) {
		// Keeps the calendar's own instance for now; the task created by setData then replaces
		// mDate with its own copy.
		this.mDate = day;
		Log.d(TAG, "onSelectedDate : " + DateFormatUtils.getFullDateString(getActivity(), day));
		setData(day);
	}
	
	/**
	 * Loads both outline values for one day in the background and hands them to the outline items
	 * on the main thread.
	 */
	private class DataAsyncTask extends AsyncTask<Void, Void, Void>{

		private Calendar tmpCalendar = null;
		private BpData bp = null;
		private PedData ped = null;
		private SleepData sleep = null;
		private WeightData weight = null;


		public DataAsyncTask(Calendar cal) {
			super();
			// The constructor runs on the calling thread, so mDate changes before any background
			// work starts. tmpCalendar is one day later, and Calendar.add rolls the month, so 31
			// January becomes 1 February. Both makeData calls receive this later calendar.
			OutlineFragment.this.mDate = Utils.getNewClearTime(cal);
			tmpCalendar = (Calendar) OutlineFragment.this.mDate.clone();
			tmpCalendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The two queries use separate try blocks, so if the Bp query throws, bp stays
				// null and the weight data still loads.
				bp = mBpmOutline.makeData(tmpCalendar);
			} catch (SqliteBaseException e) {
				e.printStackTrace();
			}
			try {
				weight = mWeightOutline.makeData(tmpCalendar);
			} catch (SqliteBaseException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// This runs on the main thread, and a failed query passes null to setData. A cancelled
			// task never reaches this method, because AsyncTask calls onCancelled instead, so a
			// superseded load cannot overwrite newer data.
			mBpmOutline.setData(bp);
			mWeightOutline.setData(weight);
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}
	
	private void setData(final Calendar cal){
		
		if(mDataAsyncTask != null){
			// cancel(true) also interrupts the thread running the old task's background work.
			if(!mDataAsyncTask.isCancelled())
				mDataAsyncTask.cancel(true);
		}
		
		mDataAsyncTask = new DataAsyncTask(cal);
		mDataAsyncTask.execute();
	}

	@Override
	public void notifyDataSetChanged() {
		setData(mDate);

	}

	public void moveTo(Calendar date) {

		// Copies only the instant into mDate and moves the calendar to it; this method itself
		// starts no data load.
		mDate.setTimeInMillis(date.getTimeInMillis());
		mCalendar.setDate(mDate);
	}

	public boolean needFab() {
		return false;
	}

    public boolean showAtFirst() {
        return false;
    }
}
