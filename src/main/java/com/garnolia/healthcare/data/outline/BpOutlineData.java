/*
 * Builds the blood-pressure outline card: makeData loads the newest reading for a given Calendar
 * and keeps that Calendar in from_cal, and setBodyView inflates the card, shows that reading with
 * a status icon, then shows the day's average with its own icon. getTodayBp fills bpData from
 * from_cal (or now), and getAverageSys and getAverageDia leave their sums in sys_ave and dia_ave,
 * which setBodyView reuses to classify the average. A Korean locale switches every status icon to
 * the _kor drawable set.
 */
package com.garnolia.healthcare.data.outline;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.adapter.ItemViewHolder;
import com.garnolia.healthcare.data.DataManager;
import com.garnolia.healthcare.data.dto.BpData;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class BpOutlineData extends OutlineItemAbs<BpData>
{
	private final static String TAG = "BpOutlineData";
	/**
	 * Readings returned by findBpChartView in getTodayBp; if both lookups there throw, it keeps
	 * whatever it held before.
	 */
	private ArrayList<BpData> bpData;
	/**
	 * After getAverageSys runs this holds the sum of sysMax over bpData, not an average;
	 * setBodyView divides it by the list size itself.
	 */
	private int sys_ave = 0;
	private int dia_ave = 0;

	/**
	 * The same Calendar object that makeData received, not a copy, so getTodayBp's one-second
	 * shift also moves the caller's Calendar.
	 */
	private Calendar from_cal;

	public BpOutlineData(Context context)
	{
		super(context, context.getString(R.string.outline_bp_pulse));
	}

	@Override
	public void setName(String name)
	{
		super.setName(name);
	}

	@Override
	public boolean isValidBody(View body)
	{
		// Recognises a body that already holds this card's layout by looking for its root view id.
		return body.findViewById(R.id.blood_pressure_outline_body) != null;
	}

	@Override
	public void setBodyView(View body)
	{
		super.setBodyView(body);

		// These views are looked up on body's parent, so body must already be attached, and this
		// runs only after super.setBodyView has inflated the layout.
		TextView sysDia_text = (TextView) ItemViewHolder.findView((View) body.getParent(), R.id.bp_value);
		TextView pulse_text = (TextView) ItemViewHolder.findView((View) body.getParent(), R.id.pulse_value);
		ImageView bpnStatus = (ImageView) ItemViewHolder.findView((View) body.getParent(), R.id.bp_status);

		String lang = getContext().getResources().getConfiguration().locale.getLanguage();

		TextView averBpValue = (TextView) ItemViewHolder.findView((View) body.getParent(), R.id.aver_bp_value);
		ImageView bpnAvgStatus = (ImageView) ItemViewHolder.findView((View) body.getParent(), R.id.bp_ave_status);

		Log.d(TAG, "setBodyView : " + String.valueOf(mData));
		Log.d(TAG, "setBodyView : " + bpnStatus);
		// Must run before the averages below, because it refreshes bpData.
		getTodayBp();

		if (mData != null)
		{
			bpnStatus.setVisibility(View.VISIBLE);
			int sys = mData.getSystolic();
			int dia = mData.getDiastolic();
			Log.d(TAG, "setBodyView sys : " + sys);
			Log.d(TAG, "setBodyView dia : " + dia);
			sysDia_text.setText(getContext().getString(R.string.bp_data, sys, dia));
			// Bands are tested in order low, normal, prehypertension, stage 1, with stage 2 as the
			// fallback; contains takes diastolic as x and systolic as y, and the first band that
			// matches wins.
			if (lang.equals("ko"))
			{
				if (Utils.RECT_LOW.contains(dia, sys))
				{
					bpnStatus.setImageResource(R.drawable.icon_low_kor);
				}
				else if (Utils.RECT_NORMAL.contains(dia, sys))
				{
					bpnStatus.setImageResource(R.drawable.icon_normal_kor);
				}
				else if (Utils.RECT_PREHYPER.contains(dia, sys))
				{
					bpnStatus.setImageResource(R.drawable.icon_prehypertension_kor);
				}
				else if (Utils.RECT_STATE1.contains(dia, sys))
				{
					bpnStatus.setImageResource(R.drawable.icon_stage1_kor);
				}
				else
				{
					bpnStatus.setImageResource(R.drawable.icon_stage2_kor);
				}
			}
			else
			{
				// Same band order as the Korean branch, with the default drawables.
				if (Utils.RECT_LOW.contains(dia, sys))
				{
					bpnStatus.setImageResource(R.drawable.icon_low);
				}
				else if (Utils.RECT_NORMAL.contains(dia, sys))
				{
					bpnStatus.setImageResource(R.drawable.icon_normal);
				}
				else if (Utils.RECT_PREHYPER.contains(dia, sys))
				{
					bpnStatus.setImageResource(R.drawable.icon_prehypertension);
				}
				else if (Utils.RECT_STATE1.contains(dia, sys))
				{
					bpnStatus.setImageResource(R.drawable.icon_stage1);
				}
				else
				{
					bpnStatus.setImageResource(R.drawable.icon_stage2);
				}
			}
		}
		else
		{
			// Without a reading the icon is hidden and the text shows 0/0.
			bpnStatus.setVisibility(View.INVISIBLE);
			sysDia_text.setText(getContext().getString(R.string.bp_data, 0, 0));
		}
		if (mData != null)
		{
			pulse_text.setText(String.valueOf(mData.getHeartrate()));
		}
		else
		{
			pulse_text.setText(String.valueOf(0));
		}
		// These calls also reset and refill sys_ave and dia_ave, which the block below needs; e.g.
		// sysMax 120 and 131 give sum 251 and text 125 by integer division, and an empty or null
		// list gives "--/--".
		averBpValue.setText(getAverageSys(bpData) + "/" + getAverageDia(bpData));

		if (bpData != null && bpData.size() > 0)
		{

			// Reuses the sums left by getAverageSys and getAverageDia, truncating the same way as
			// the displayed text so icon and numbers agree.
			int sys2 = sys_ave / bpData.size();
			int dia2 = dia_ave / bpData.size();

			bpnAvgStatus.setVisibility(View.VISIBLE);
			Log.d(TAG, "setBodyView sys : " + sys2);
			Log.d(TAG, "setBodyView dia : " + dia2);
			if (lang.equals("ko"))
			{
				if (Utils.RECT_LOW.contains(dia2, sys2))
				{
					bpnAvgStatus.setImageResource(R.drawable.icon_low_kor);
				}
				else if (Utils.RECT_NORMAL.contains(dia2, sys2))
				{
					bpnAvgStatus.setImageResource(R.drawable.icon_normal_kor);
				}
				else if (Utils.RECT_PREHYPER.contains(dia2, sys2))
				{
					bpnAvgStatus.setImageResource(R.drawable.icon_prehypertension_kor);
				}
				else if (Utils.RECT_STATE1.contains(dia2, sys2))
				{
					bpnAvgStatus.setImageResource(R.drawable.icon_stage1_kor);
				}
				else
				{
					bpnAvgStatus.setImageResource(R.drawable.icon_stage2_kor);
				}
			}
			else
			{
				if (Utils.RECT_LOW.contains(dia2, sys2))
				{
					bpnAvgStatus.setImageResource(R.drawable.icon_low);
				}
				else if (Utils.RECT_NORMAL.contains(dia2, sys2))
				{
					bpnAvgStatus.setImageResource(R.drawable.icon_normal);
				}
				else if (Utils.RECT_PREHYPER.contains(dia2, sys2))
				{
					bpnAvgStatus.setImageResource(R.drawable.icon_prehypertension);
				}
				else if (Utils.RECT_STATE1.contains(dia2, sys2))
				{
					bpnAvgStatus.setImageResource(R.drawable.icon_stage1);
				}
				else
				{
					bpnAvgStatus.setImageResource(R.drawable.icon_stage2);
				}
			}
		}
		else
		{
			// No readings: the average icon is hidden while the text above shows "--/--".
			bpnAvgStatus.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public int getLayoutResId()
	{
		return R.layout.outline_item_blood_pressure;
	}

	@Override
	public int getNavigateId()
	{
		return R.id.drawer_bp;
	}

	@Override
	public BpData makeData(Calendar cal) throws SqliteBaseException
	{
		// Adding zero days leaves cal unchanged.
		cal.add(Calendar.DAY_OF_MONTH, 0);
		try
		{
			// Only the first element of the returned list is ever used.
			ArrayList<BpData> list = DataManager.getAndroidDataManager().getBPM(cal, 1);
			Calendar selCal = cal;
			this.from_cal = selCal;
			if (list != null && list.size() > 0)
			{
				// A first reading with a positive error code triggers a second query with the
				// extra false argument; an empty result there throws IndexOutOfBoundsException,
				// caught below so the method returns null.
				if (list.get(0).getError() != null && list.get(0).getError() > 0)
				{
					return DataManager.getAndroidDataManager().getBPM(cal, 1, false).get(0);
				}
				else
				{
					Log.d(TAG, "makeData : " + list.get(0).getIdx());
					return list.get(0);
				}
			}
		}
		catch (IndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
		// Reached when the list is null or empty, or when the retry came back empty.
		return null;
	}

	private void getTodayBp()
	{
		// Starts from the Calendar last given to makeData, or from now when makeData has not run.
		Calendar cal = null;
		if (from_cal != null)
		{
			cal = from_cal;
		}
		else
		{
			cal = Calendar.getInstance();
		}
		// When cal is from_cal this mutates that shared object, so each call moves it one more
		// second earlier.
		cal.add(Calendar.SECOND, -1);
		try
		{
			bpData = DataManager.getAndroidDataManager().findBpChartView(cal, Utils.ViewState.DAILY);
		}
		catch (Exception e)
		{
			// Any failure of the first lookup falls back to now minus one second; if that also
			// throws, bpData stays unchanged.
			Calendar cal02 = Calendar.getInstance();
			cal02.add(Calendar.SECOND, -1);
			try
			{
				bpData = DataManager.getAndroidDataManager().findBpChartView(cal02, Utils.ViewState.DAILY);
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Sums getSysMax over the list into sys_ave and returns the truncated mean as text; sys_ave is
	 * reset first so repeated calls do not accumulate, and an empty list, or a null one caught as
	 * NullPointerException, gives "--".
	 */
	private String getAverageSys(ArrayList<BpData> list)
	{
		sys_ave = 0;
		try
		{
			if (list.size() > 0)
			{
				for (int i = 0; i < list.size(); i++)
				{
					sys_ave += list.get(i).getSysMax();
				}
				return String.valueOf(sys_ave / list.size());
			}
			else
			{
				return "--";
			}
		}
		catch (NullPointerException e)
		{
			return "--";
		}
	}

	/**
	 * Mirrors getAverageSys with getDiaMax, leaving the sum in dia_ave for setBodyView's average
	 * icon.
	 */
	private String getAverageDia(ArrayList<BpData> list)
	{
		dia_ave = 0;
		try
		{
			if (list.size() > 0)
			{
				for (int i = 0; i < list.size(); i++)
				{
					dia_ave += list.get(i).getDiaMax();
				}
				return String.valueOf(dia_ave / list.size());
			}
			else
			{
				return "--";
			}
		}
		catch (NullPointerException e)
		{
			return "--";
		}
	}

}
