/*
 * Shared base for outline cards that holds the context, name, update time, view state and current
 * data. setData derives the update time from the data's own date, and setBodyView empties the
 * previous item body and inflates the subclass's layout into the given body. Subclasses supply
 * getLayoutResId, getNavigateId and makeData, and usually extend setBodyView to fill in values
 * after calling it.
 */
package com.garnolia.healthcare.data.outline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.adapter.ItemViewHolder;
import com.garnolia.healthcare.data.dto.DtoData;
import com.garnolia.healthcare.data.dto.InfoDate;
import com.garnolia.healthcare.utils.DateFormatUtils;
import com.garnolia.healthcare.utils.Utils;

import java.sql.Time;
import java.util.Calendar;

/**
 * T must also be InfoDate so setData can read the record's date for the update time.
 */
abstract class OutlineItemAbs<T extends DtoData & InfoDate> implements OutlineItem<T>
{
	private final Context mContext;
	private String mName;
	private Time mUpdateTime;
	private Utils.ViewState vState = Utils.ViewState.DAILY;
	protected T mData = null;

	public OutlineItemAbs(Context context, String name)
	{
		mContext = context;
		mName = name;
	}

	protected void setVState(Utils.ViewState state)
	{
		vState = state;
	}

	protected Utils.ViewState getVState()
	{
		return vState;
	}

	@Override
	public void setName(String name)
	{
		mName = name;
	}

	@Override
	public String getName()
	{
		return mName;
	}

	@Override
	public Time getUpdateTime()
	{
		return mUpdateTime;
	}

	@Override
	public void setUpdateTime(Time time)
	{
		mUpdateTime = time;
	}

	@Override
	public String getUpdateTimeString()
	{
		// With no data set the time string is empty.
		if (mUpdateTime == null)
		{
			return "";
		}
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(mUpdateTime.getTime());
		// The same Calendar is passed as both start and end of the range.
		return DateFormatUtils.getTimeRangeString(getContext(), cal, cal);
	}

	@Override
	public void setBodyView(View body)
	{
		if (body == null)
		{
			return;
		}
		// Empties the item_body view found under body's parent and clears that parent's tag, so
		// views from a previous card do not remain.
		removeAllViews((ViewGroup) body.getParent());

		ItemViewHolder.clearTag(body);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		ViewGroup parent = (ViewGroup) body;
		// Inflates without attaching and then adds it explicitly, so the layout params come from
		// parent while the view is added exactly once.
		parent.addView(inflater.inflate(getLayoutResId(), parent, false));

	}

	@Override
	public void setData(T data)
	{
		mData = data;
		if (mData != null)
		{
			// The update time comes from getDate's millis, so data passed here must return a
			// non-null date.
			setUpdateTime(new Time(mData.getDate().getTimeInMillis()));
		}
		else
		{
			setUpdateTime(null);
		}
	}

	@Override
	public T getData()
	{
		return mData;
	}

	protected Context getContext()
	{
		return mContext;
	}

	@Override
	public void removeAllViews(ViewGroup baseView)
	{	
		ViewGroup parent = (ViewGroup)ItemViewHolder.findView(baseView, R.id.item_body);
		parent.removeAllViews();
		baseView.setTag(null);

	}
}
