/*
 * Contract for an outline card bound to one data type: a name and update time, navigation and
 * layout resource ids, binding and clearing its body view, getting and setting its data, and
 * makeData, which builds that data for a given Calendar and may throw SqliteBaseException.
 */
package com.garnolia.healthcare.data.outline;

import android.view.View;
import android.view.ViewGroup;

import com.garnolia.healthcare.data.dto.DtoData;
import com.garnolia.healthcare.data.exception.SqliteBaseException;

import java.sql.Time;
import java.util.Calendar;

public interface OutlineItem<T extends DtoData>
{
	public void setName(String name);

	public String getName();

	public Time getUpdateTime();

	public void setUpdateTime(Time time);

	public int getNavigateId();

	public int getLayoutResId();

	public boolean isValidBody(View body);

	public void setBodyView(View body);

	public void removeAllViews(ViewGroup baseView);

	public void setData(T data);

	public T getData();

	/**
	 * Implementations may return null when nothing is found, as BpOutlineData does.
	 */
	public T makeData(Calendar cal) throws SqliteBaseException;

	public String getUpdateTimeString();
}
