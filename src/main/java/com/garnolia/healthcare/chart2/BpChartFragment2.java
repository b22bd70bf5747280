/*
 * Draws blood-pressure readings as a combined chart in which each group's candle is drawn only as
 * a thick shadow, with scatter circles marking its high and low. loadState cancels any running
 * BpMeanTask and starts a new one on the thread pool. The task loads BpData rows for the current
 * view state and groups them through the base class. It builds CandleData with createCandleEntry
 * and passes it to prepareData, which adds the scatter layer and wraps both layers in
 * CombinedData. The 120 and 80 limit lines live in the inherited limitLines list and reach the
 * left axis only through applyLimitLines, and getMarkerText reads candle sets 0 and 1 back to
 * build the tap marker.
 */
package com.garnolia.healthcare.chart2;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.garnolia.healthcare.chart.BpCombinedChart;
import com.garnolia.healthcare.chart.CandleShadowRenderer;
import com.garnolia.healthcare.chart.ScatterCircleRenderer;
import com.garnolia.healthcare.data.DataManager;
import com.garnolia.healthcare.data.dto.BpData;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.utils.DefArrayList;
import com.garnolia.healthcare.utils.GroupArray;
import com.garnolia.healthcare.utils.Utils;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.CandleStickChartRenderer;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.ScatterChartRenderer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class BpChartFragment2  extends BaseChartFragment<BpCombinedChart, BpData, CandleEntry> {

	private static final String TAG = "a";

	/**
	 * Replacement scatter renderer put in place by initRenderer; it stays null if the chart's
	 * renderer has no scatter sub-renderer.
	 */
	private ScatterCircleRenderer scatterRenderer;

	/**
	 * Delegates to configureChart, which calls super.styleChart() itself, so the base styling runs
	 * first without recursing back here.
	 */
	@Override
	protected BpCombinedChart styleChart() {
		BpCombinedChart chart = configureChart();
		return chart;
	}

	/**
	 * The view state and date go to the base class through initArgs before the fragment is used.
	 */
	public static BpChartFragment2 newInstance(Utils.ViewState viewState, Calendar date) {
		BpChartFragment2 f = new BpChartFragment2();
		f.initArgs(viewState, date);
		return f;
	}

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		final BpCombinedChart chart = createChartView(getActivity());
		// setupChart, from the base class, returns the view that is actually shown.
		final View view = setupChart(chart);
		return view;
	}

	protected BpCombinedChart configureChart() {
		final BpCombinedChart chart = (BpCombinedChart) super.styleChart();

		YAxis leftAxis = chart.getAxis(YAxis.AxisDependency.LEFT);
		// The two lines built below are not put on the axis here, only into limitLines;
		// applyLimitLines attaches each one once a value comes within about 5% of it.
		leftAxis.removeAllLimitLines(); // reset all limit lines

		LimitLine upLimit = new LimitLine(120f);
		upLimit.enableDashedLine(10f, 5f, 0f);
		upLimit.setLineColor(Color.parseColor("#f85902"));
		upLimit.setLabel(String.valueOf(120));
		upLimit.setTextSize(14f);
		limitLines.add(upLimit);

		LimitLine lowLimit = new LimitLine(80f);
		lowLimit.enableDashedLine(10f, 5f, 0f);
		lowLimit.setLineColor(Color.parseColor("#3db670"));
		lowLimit.setLabel(String.valueOf(80));
		lowLimit.setTextSize(14f);
		limitLines.add(lowLimit);

		// Scatter comes last, so the high/low circles are painted over the candle shadows.
		chart.setDrawOrder(new CombinedChart.DrawOrder[]{
				CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.BUBBLE,
				CombinedChart.DrawOrder.CANDLE, CombinedChart.DrawOrder.LINE,
				CombinedChart.DrawOrder.SCATTER});

		chart.setNoDataText(getString(R.string.desc_insert_new_bp_1));
		chart.setNoDataTextDescription(getString(R.string.desc_insert_new_bp_2));

		chart.setHardwareAccelerationEnabled(false);

		initRenderer();

		return chart;
	}

	/**
	 * Swaps each scatter sub-renderer for a ScatterCircleRenderer and each candle sub-renderer for
	 * a CandleShadowRenderer at the same list position, so their place in the draw order is kept.
	 * initBuffers then runs so the replacements get buffers. Returns early, changing nothing, if
	 * the chart's renderer is not a CombinedChartRenderer.
	 */
	@Override
	protected void initRenderer() {
		CombinedChart mChart = (CombinedChart) getChart();
		final DataRenderer renderer = mChart.getRenderer();
		if (!(renderer instanceof CombinedChartRenderer)) {
			return;
		}
		CombinedChartRenderer combinedChartRenderer = (CombinedChartRenderer) renderer;
		final int size = combinedChartRenderer.getSubRenderers().size();
		for(int i = 0; i < size; i++) {
			final DataRenderer subRenderer = combinedChartRenderer.getSubRenderer(i);
			if (subRenderer instanceof ScatterChartRenderer) {
				scatterRenderer = new ScatterCircleRenderer(mChart, mChart.getAnimator(), mChart.getViewPortHandler());
				combinedChartRenderer.getSubRenderers().set(i, scatterRenderer);
			} else if (subRenderer instanceof CandleStickChartRenderer) {
				CandleShadowRenderer candleShadowRenderer = new CandleShadowRenderer(mChart, mChart.getAnimator(), mChart.getViewPortHandler());
				combinedChartRenderer.getSubRenderers().set(i, candleShadowRenderer);
			}
		}
		combinedChartRenderer.initBuffers();
	}

	protected BpCombinedChart createChartView(Activity activity) {
		return new BpCombinedChart(activity);
	}

	/**
	 * Both body colours are fully transparent, so only the 9-wide shadow from high to low is
	 * visible as a bar. A tap highlights it with a vertical line only.
	 */
	@Override
	protected BarLineScatterCandleBubbleData buildData(BarLineScatterCandleBubbleData data, ArrayList xVals) {
		CandleDataSet candleDataSet = new CandleDataSet(xVals, "Candle DataSet");
		candleDataSet.setShadowColor(Color.argb(0x4d, 0xda, 0xdb, 0xdc));
		candleDataSet.setIncreasingColor(Color.argb(0, 0, 0, 0));
		candleDataSet.setDecreasingColor(Color.argb(0, 0, 0, 0));
		candleDataSet.setDecreasingPaintStyle(Paint.Style.FILL);
		candleDataSet.setBodySpace(.3f);

		candleDataSet.setValueTextSize(10f);
		candleDataSet.setDrawValues(false);

		candleDataSet.setShadowWidth(9f);

		candleDataSet.setHighlightEnabled(true);
		candleDataSet.setHighLightColor(Color.argb(128, 0, 108, 255));
		candleDataSet.setHighlightLineWidth(9f);
		candleDataSet.setDrawHorizontalHighlightIndicator(false);
		candleDataSet.setDrawVerticalHighlightIndicator(true);
		data.addDataSet(candleDataSet);
		return data;
	}

	@Override
	protected ArrayList<BpData> queryItems(Calendar end, Calendar start) throws SqliteBaseException {
		// The end date is passed before the start date, in the order getBPM takes them.
		ArrayList<BpData> items = DataManager.getAndroidDataManager().getBPM(end, start, false);
		return items;
	}

	@Override
	protected ArrayList<BpData> loadItems(Calendar date, Utils.ViewState vs) throws SqliteBaseException {
		// doInBackground calls this with the start of the calendar range.
		ArrayList<BpData> items = DataManager.getAndroidDataManager().findBpChartView(date, vs);
		return items;
	}

	@Override
	protected BarLineScatterCandleBubbleData prepareData(BarLineScatterCandleBubbleData mData) {
		CandleData candleData = (CandleData) mData;
		CombinedChart cc = (CombinedChart) getChart();
		ScatterData scatterData = buildScatterData(candleData);
		ArrayList xVals = new DefArrayList(mData.getDataSetByIndex(0).getEntryCount());
		CombinedData combinedData = new CombinedData(xVals);
		mData.setHighlightEnabled(true);
		scatterData.setHighlightEnabled(true);

		combinedData.setData(candleData);
		cc.setOnChartValueSelectedListener(this);
		combinedData.setData(scatterData);
		return combinedData;
	}

	// every candle data set yields two scatter sets: one of its highs, then one of its lows
	protected ScatterData buildScatterData(CandleData data) {
		// highZero flips after every pass, so the do-while runs exactly twice per candle set: the
		// first pass (true) takes highs, the second (false) takes lows, and it exits with highZero
		// true again for the next set.
		int numOfSet = data.getDataSetCount();
		data.getDataSetByIndex(0).getValueCount();

		ScatterData scatterData = new ScatterData();
		boolean highZero = true;

		for (int index = 0; index < numOfSet; index++) {
			do {
				ArrayList<Entry> entries = new ArrayList<Entry>();
				int countOfEntries = data.getDataSetByIndex(index).getValueCount();
				for (int i = 0; i < countOfEntries; i++) {
					if (highZero) {
						// Each circle keeps its candle's x index i, so it sits on that candle.
						entries.add(new Entry(((CandleEntry) ((CandleDataSet) data.getDataSetByIndex(index)).getYVals().get(i)).getHigh(), i));
					} else {
						entries.add(new Entry(((CandleEntry) ((CandleDataSet) data.getDataSetByIndex(index)).getYVals().get(i)).getLow(), i));
					}
				}

				ScatterDataSet scatterDataSet = new ScatterDataSet(entries, "");
				scatterDataSet.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
				// With one candle set the highs are orange and the lows green. With several sets,
				// both scatter sets from index 0 are orange and all others green; two sets give
				// orange, orange, green, green.
				boolean hc = (numOfSet == 1) ? highZero : (index == 0);
				scatterDataSet.setColor(Color.parseColor(hc ? "#f85902" : "#3db670"));
				scatterDataSet.setScatterShapeSize(6.5f);
				scatterDataSet.setDrawValues(false);

				scatterDataSet.setValueTextSize(10f);
				scatterDataSet.setHighlightLineWidth(2.25f);
				scatterDataSet.setDrawHorizontalHighlightIndicator(false);
				scatterDataSet.setDrawVerticalHighlightIndicator(true);
				scatterData.addDataSet(scatterDataSet);
				highZero = !highZero;
			} while (!highZero);
		}
		return scatterData;
	}

	@Override
	public void loadState(Utils.ViewState viewState, boolean animateY) {
		BpMeanTask u = (BpMeanTask) getDataTask();
		if (u != null && u.getStatus() != AsyncTask.Status.FINISHED) {
			u.cancel(true);
		}
		u = new BpMeanTask(viewState, animateY);
		setDataTask(u);
		u.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (CandleData) getChartData());
	}

	private class BpMeanTask extends BaseLoadTask<CandleData, CandleEntry, CombinedData> {

		public BpMeanTask(Utils.ViewState viewState, boolean animateY) {
			super(viewState, animateY);
			Log.e(TAG , "MeanMaker : " + BpChartFragment2.this);
		}

		@Override
		protected CandleEntry fetchEntry(int start, int end) {
			return createCandleEntry(start, end);
		}

		@Override
		protected CandleEntry fetchGroupEntry(GroupArray group, int start, int end) {
			return createCandleEntryFromGroup(group, start, end);
		}

		@Override
		protected CandleEntry createEntry() {
			return createEmptyCandleEntry();
		}

		@Override
		protected CombinedData doInBackground(CandleData... data) {
			Log.d(TAG, "doInBackground");
			if (data.length == 0) {
				return null;
			}
			CandleData candleData = createCandleData();
			int unit = Utils.getCalendarField(viewState);
			int t = getLabelStep(viewState);
			Log.d(TAG, "doInBackground : " + calendar);
			// The range is built from the view state's calendar field only when none exists yet,
			// and is reused after that.
			if (calendarRange == null) {
				calendarRange = newCalendarRange(unit);
			}

			Calendar start = calendarRange.getStart();

			try {
				setItems(loadItems(start, viewState));
				Log.d(TAG, "doInBackground mData size : " + String.valueOf(items.size()));
				for (BpData item : items) {
					Log.e(TAG, "doInBackground item : " + item);
				}

			} catch (SqliteBaseException e) {
				e.printStackTrace();
			}
			if (items != null && items.size() > 0) {
				groups = groupItems(unit, t);
				// Records which view state the groups were built for.
				loadedViewState = viewState;
				if (groups != null) {
					Log.d(TAG, "doInBackground group size : " + String.valueOf(groups.size()));
				}

				candleData = (CandleData) fillGroups(candleData, groups);
			} else {
				candleData = null;
			}
			if (candleData != null) {
				try {
					return (CombinedData) prepareData(candleData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void applyLimitLines(CandleEntry e) {
			float lastValue = e.getHigh();

			if (lastValue > 0 && limitLines.size() > 0) {
				if (-1 > lastValue) {
					lastValue = -1;
				}
				List<LimitLine> limitLines = ((BpCombinedChart) getChart()).getAxis(YAxis.AxisDependency.LEFT).getLimitLines();
				for (LimitLine limitLine : BpChartFragment2.this.limitLines) {
					// The contains check keeps a line from being added twice across entries.
					if (!limitLines.contains(limitLine) && lastValue * 1.053f > limitLine.getLimit()) {
						((BpCombinedChart) getChart()).getAxis(YAxis.AxisDependency.LEFT).addLimitLine(limitLine);
					}
				}
			}
		}

		@Override
		protected boolean shouldContinue(int mEndGroupIndex) {
			// the first group is skipped unless in daily view
			return viewState != Utils.ViewState.DAILY && mEndGroupIndex == 0;
		}

		protected CandleData createCandleData() {
			CandleData candleData = new CandleData();
			return candleData;
		}

		protected CandleEntry createEmptyCandleEntry() {
			// Placeholder for a group without a row: x index 0 and -1 for every value.
			return new CandleEntry(0, -1, -1, -1, -1);
		}

		/**
		 * Returns the placeholder when groupStartIndex is outside items. In the daily view getHigh
		 * and getLow give the systolic and diastolic maxima of one reading. Otherwise, unless max
		 * equals min for both, the second argument picks the range: 0 gives systolic max/min,
		 * anything else gives diastolic max/min. Example: sysMax 130, sysMin 118, diaMax 85,
		 * diaMin 76 give 130/118 for 0 and 85/76 for 1. Without spread the entry stays
		 * sysMax/diaMax.
		 */
		protected CandleEntry createCandleEntry(final int groupStartIndex, int groupEndIndex) {
			if (groupStartIndex < 0 || items.size() <= groupStartIndex) {
				return createEmptyCandleEntry();
			}
			Log.d(TAG, "createEntry : " + String.valueOf(items.get(groupStartIndex)));
			float highValue = items.get(groupStartIndex).getSysMax().intValue();
			float highValue2 = items.get(groupStartIndex).getDiaMax().intValue();
			float lowValue;
			float lowValue2;
			if (viewState == Utils.ViewState.DAILY) {
				lowValue = highValue;
				lowValue2 = highValue2;
			} else {
				lowValue = items.get(groupStartIndex).getSysMin().intValue();
				lowValue2 = items.get(groupStartIndex).getDiaMin().intValue();

				if (!(highValue == lowValue && highValue2 == lowValue2)) {
					// split into a systolic (index 0) or a diastolic range
					if (groupEndIndex == 0) {
						highValue2 = lowValue;
						lowValue = highValue;
						lowValue2 = highValue2;
					} else {
						highValue = highValue2;
						highValue2 = items.get(groupStartIndex).getDiaMin().intValue();
						lowValue = highValue;
						lowValue2 = highValue2;
					}
				}
			}
			CandleEntry candleEntry = new CandleEntry(0, highValue, highValue2, lowValue, lowValue2, items.get(groupStartIndex).getChecked());
			return candleEntry;
		}

		protected CandleEntry createCandleEntryFromGroup(GroupArray group, int entryIndex, int startIndex) {
			// Maps the entry to the row where its group starts; startIndex goes on as
			// createCandleEntry's range selector.
			return createCandleEntry(group.getStart(entryIndex), startIndex);
		}

		@Override
		protected CandleData createData() {
			return createCandleData();
		}
	}

	@Override
	protected DataSet getDataSet(int index) {
		DataSet xLineSet = null;
		try {
			xLineSet = ((CombinedData) ((BpCombinedChart) getChart()).getData()).getCandleData().getDataSets().get(index);
		} catch (Exception e) {
			xLineSet = ((CombinedData) ((BpCombinedChart) getChart()).getData()).getCandleData().getDataSets().get(0);
		}
		return xLineSet;
	}

	@Override
	protected float getValueAt(int dataSetIndex, int index) {
		CandleEntry candleEntry = (CandleEntry) getEntryAt(dataSetIndex, index);
		// For a split entry this is the range's maximum; in the daily view it is the systolic
		// reading.
		return candleEntry.getHigh();
	}

	@Override
	protected CharSequence getMarkerText(Entry e, Highlight highlight) {
		int index = resolveEntryIndex(e);
		String marker = getDateLabel(index);
		CandleEntry candleEntry1 = (CandleEntry) getPrimaryEntry(index);
		CandleEntry candleEntry2 = (CandleEntry) getEntryAt(1, index);

		int str0pos;
		String str0;
		if (viewState == Utils.ViewState.DAILY || (candleEntry1.getHigh() == candleEntry2.getHigh() && candleEntry1.getLow() == candleEntry2.getLow())) {
			str0 = String.format("%s\n%s ", marker, getString(R.string.sys_slash_dia));
		} else {
			str0 = String.format("%s\n%s ", marker, getString(R.string.abb_systolic));
		}
		// str0pos and str1pos bracket the first number pair.
		str0pos = str0.length();
		str0 += String.format(Locale.ENGLISH, "%.0f/%.0f", candleEntry1.getHigh(), candleEntry1.getLow());
		int str1pos = str0.length();
		str0 += String.format(" %s\n", getString(R.string.mmhg));

		int str2pos;
		int str3pos;
		String str2;
		if (viewState == Utils.ViewState.DAILY || (candleEntry1.getHigh() == candleEntry2.getHigh() && candleEntry1.getLow() == candleEntry2.getLow())) {
			str2 = String.format("%s ", getString(R.string.pulse));
			// str0's length is added because str2 is appended to str0 later, which makes str2pos
			// and str3pos offsets into the final string.
			str2pos = str0.length() + str2.length();
			// The pulse comes from the row of the group this index belongs to.
			str2 += String.format(Locale.ENGLISH, "%d", items.get(getGroupOf(index)).getHeartrate());
			str3pos = str0.length() + str2.length();
			str2 += String.format(" %s", getString(R.string.bpm));
		} else {
			str2 = String.format("%s ", getString(R.string.abb_diastolic));
			str2pos = str0.length() + str2.length();
			str2 += String.format(Locale.ENGLISH, "%.0f/%.0f", candleEntry2.getHigh(), candleEntry2.getLow());
			str3pos = str0.length() + str2.length();
			str2 += String.format(" %s", getString(R.string.mmhg));
		}
		str0 += str2;

		// enlarge the two measured values
		SpannableString span = new SpannableString(str0);
		span.setSpan(new AbsoluteSizeSpan(15, true), str0pos, str1pos, 0);
		span.setSpan(new TypefaceSpan("sans-serif"), str0pos, str1pos, 0);
		span.setSpan(new AbsoluteSizeSpan(15, true), str2pos, str3pos, 0);
		span.setSpan(new TypefaceSpan("sans-serif"), str2pos, str3pos, 0);
		return span;
	}

	@Override
	protected int getLabelStepCount() {
		return 1;
	}
}
