/*
 * Draws weight records as a line chart inside the base chart fragment, with a dashed goal-weight
 * limit line and a marker that shows a record's date and weight. queryItems reads weight records
 * between two dates. WeightLoadTask, started by loadState, turns each group of records into one
 * entry, using the last record's weight converted to the user's mass unit. buildData styles the
 * first data set added as an invisible placeholder and every later one as the grey visible series.
 * Tapping a point adds a one-entry data set labelled highlighted that draws a blue ringed circle
 * over it, and the next selection or onNothingSelected removes it.
 */
package com.garnolia.healthcare.chart2;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.chart.CustomLineChartRenderer;
import com.garnolia.healthcare.data.DataManager;
import com.garnolia.healthcare.data.dto.WeightData;
import com.garnolia.healthcare.data.exception.SqliteBaseException;
import com.garnolia.healthcare.utils.DefArrayList;
import com.garnolia.healthcare.utils.GroupArray;
import com.garnolia.healthcare.utils.StringArray;
import com.garnolia.healthcare.utils.Units;
import com.garnolia.healthcare.utils.Units.UnitValue;
import com.garnolia.healthcare.utils.Utils.ViewState;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.LimitLine.LimitLabelPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Line chart of weight records. Data set 0 is an invisible placeholder and data set 1 is the
 * visible series, which is why the index-free accessors all use 1.
 */
public class WeightChartFragment2 extends BaseChartFragment<LineChart, WeightData, Entry> {


  private static final String TAG = "f";

  /**
   * Delegates the base styling hook to setupChart, which calls super.styleChart() for the shared
   * styling; calling this.styleChart from there would recurse.
   */
  @Override
  protected LineChart styleChart() {
    return setupChart();
  }

  /**
   * Both value accessors return entry lists from getEntries, so the chart must already hold line
   * data when they are called.
   */
  @Override
  protected List getValues(int index) {
    return getEntries(index);
  }

  @Override
  protected List getPrimaryValues() {
    return getEntries();
  }

  /**
   * newInstance calls initArgs after the constructor, so the view state and date given here
   * replace the constructor's default.
   */
  public static WeightChartFragment2 newInstance(ViewState viewState, Calendar selectedCal) {
    WeightChartFragment2 fragment = new WeightChartFragment2();
    fragment.initArgs(viewState, selectedCal);
    return fragment;
  }

  public WeightChartFragment2() {
    // WEEKLY is only the default, used until initArgs supplies a view state.
    viewState = ViewState.WEEKLY;
  }


  @Nullable
  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The chart is built from the host Activity and passed to the base setupChart(LineChart)
    // overload, which returns the view; that is a different method from the no-argument setupChart
    // below.
    LineChart lineChart = createChart(getActivity());
    return super.setupChart(lineChart);
  }

  protected LineChart setupChart() {
    // Base styling runs first, so the goal line and axis spacing below are applied on top of it.
    LineChart chart = (LineChart) super.styleChart();
    // add a limitation line
    Units.UnitValue uv = new Units.UnitValue(host.getGoalWeight(), getUnit());
    // The goal is converted to the display unit and truncated by intValue, so a converted goal of
    // 65.8 places the line at 65; the label text is built separately from stringArray.
    float goalWeight = uv.value(getContext()).intValue();
    LimitLine ll2 = new LimitLine(goalWeight, getString(R.string.my_goal_weight));
    // Dashes are 10 long with gaps of 5 and a phase of 0.
    ll2.enableDashedLine(10f, 5f, 0f);
    ll2.setLineColor(Color.parseColor("#f85902"));
    ll2.setLabel(uv.stringArray(getContext()).toString());
    ll2.setTextSize(14f);
    ll2.setLabelPosition(LimitLabelPosition.RIGHT_BOTTOM);
    ll2.setEnabled(true);
    // The line goes into the inherited limitLines list rather than being added to an axis here.
    limitLines.add(ll2);

    chart.setNoDataTextDescription(getString(R.string.desc_insert_new_weight));

    YAxis leftAxis = chart.getAxisLeft();
    // Both axes reserve 50 percent of the axis range as extra space above and below the data, so a
    // nearly flat weight series is not stretched to the full chart height.
    leftAxis.setSpaceTop(50f);
    leftAxis.setSpaceBottom(50f);

    YAxis rightAxis = chart.getAxisRight();
    rightAxis.setSpaceTop(50f);
    rightAxis.setSpaceBottom(50f);

    initRenderer();

    return chart;
  }


  @Override
  protected void initRenderer() {
    // Replaces the default renderer with a CustomLineChartRenderer built on the chart's own
    // animator and viewport handler. initBuffers reads the chart's line data, so it runs only when
    // data is already set.
    LineChart chart = (LineChart) getChart();
    CustomLineChartRenderer renderer = new CustomLineChartRenderer(chart, chart.getAnimator(), chart.getViewPortHandler());
    chart.setRenderer(renderer);
    if (chart.getLineData() != null) {
      renderer.initBuffers();
    }
  }

  protected LineChart createChart(Activity context) {
    return new LineChart(context);
  }

  @Override
  protected BarLineScatterCandleBubbleData buildData(BarLineScatterCandleBubbleData data, ArrayList entries) {
    LineDataSet dataSet;

    dataSet = new LineDataSet(entries, "steps DataSet");
    // The style depends only on how many sets the data already holds. With 0 sets, the new set
    // becomes the transparent placeholder with circles, values and highlighting off. Any later set
    // becomes the grey series, 2 wide, with solid circles of size 5 and a half-transparent blue
    // highlight whose horizontal and vertical indicators are both off.
    if (data.getDataSetCount() > 0) {
      dataSet.setColor(Color.rgb(143, 143, 143));
      dataSet.setCircleColor(Color.rgb(143, 143, 143));
      dataSet.setHighLightColor(Color.argb(128, 0, 108, 255));
      dataSet.enableDashedHighlightLine(10f, 5f, 0f);
      dataSet.setLineWidth(2f);
      dataSet.setDrawHorizontalHighlightIndicator(false);
      dataSet.setDrawVerticalHighlightIndicator(false);
      dataSet.setValueTextSize(10f);
      dataSet.setDrawValues(false);
      dataSet.setHighlightEnabled(true);
      dataSet.setCircleSize(5f);
      dataSet.setDrawCircleHole(false);
    } else {
      dataSet.setColor(Color.TRANSPARENT);
      dataSet.setDrawValues(false);
      dataSet.setHighlightEnabled(false);
      dataSet.setDrawHighlightIndicators(false);
      dataSet.setDrawCubic(false);
      dataSet.setDrawVerticalHighlightIndicator(false);
      dataSet.setDrawCircles(false);
      dataSet.setFillAlpha(255);
      dataSet.setDrawHorizontalHighlightIndicator(false);
    }

    // The set is appended, so each call adds one set, and the same data object is returned.
    data.addDataSet(dataSet);

    return data;
  }

  @Override
  protected ArrayList<WeightData> queryItems(Calendar end, Calendar start)
      throws SqliteBaseException {
    // The end date comes first, matching the getBMS(endCal, startCal) signature.
    return DataManager.getAndroidDataManager().getBMS(end, start);
  }

  @Override
  protected BarLineScatterCandleBubbleData prepareData(BarLineScatterCandleBubbleData data) {
    LineChart chart = (LineChart) getChart();
    LineData lineData;
    // With no earlier sets, an empty LineData is returned. Otherwise a new LineData keeps the old
    // sets and takes x values from a DefArrayList sized by set 0's entry count.
    if (data == null || data.getDataSetCount() == 0) {
      lineData = new LineData();
    } else {
      lineData = new LineData(
          new DefArrayList(data.getDataSetByIndex(0).getEntryCount()),
          data.getDataSets());
    }

    lineData.setHighlightEnabled(true);
    // Registers this fragment for selection callbacks on every prepare, which drives
    // onValueSelected and onNothingSelected.
    chart.setOnChartValueSelectedListener(this);

    return lineData;
  }

  @Override
  public void loadState(ViewState viewState, boolean useUpdateDate) {
    // A previous load that has not finished is cancelled with interruption, so only the newest
    // task keeps running. The new task is stored before it runs on the current chart data.
    WeightLoadTask task = (WeightLoadTask) getDataTask();
    if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
      task.cancel(true);
    }

    task = new WeightLoadTask(viewState, useUpdateDate);
    setDataTask(task);

    task.execute((LineData) getChartData());
  }

  @Override
  protected List<? extends DataSet<Entry>> getDataSets() {
    // Both data set accessors read the chart's current LineData, so data must be set before they
    // are used.
    LineChart chart = (LineChart) getChart();
    return chart.getLineData().getDataSets();
  }

  @Override
  protected DataSet getDataSet(int index) {
    LineChart chart = (LineChart) getChart();
    return chart.getLineData().getDataSetByIndex(index);
  }

  protected ArrayList<Entry> getEntries() {
    return getEntries(1);
  }

  protected ArrayList<Entry> getEntries(int index) {
    DataSet<Entry> e = getDataSet(index);
    return (ArrayList<Entry>) e.getYVals();
  }


  @Nullable
  @Override
  protected Entry getPrimaryEntry(int indexXVals) {
    return getEntryAt(1, indexXVals);
  }

  @Nullable
  @Override
  protected Entry getEntryAt(int indexDataSet, int indexXVals) {
    getEntries(indexDataSet);
    // getEntryForXIndex looks the entry up by x index and may return null, as the @Nullable marks.
    return getDataSet(indexDataSet).getEntryForXIndex(indexXVals);
  }

  @Override
  protected float getPrimaryValue(int index) {
    return getValueAt(1, index);
  }

  @Override
  protected float getValueAt(int indexDataset, int index) {
    // Callers must pass an x index that has an entry in that set, because the entry is
    // dereferenced directly.
    return getEntryAt(indexDataset, index).getVal();
  }

  @Override
  protected CharSequence getMarkerText(Entry e, Highlight h) {
    // The date heading and the shown weight come from the last record of the selected group, the
    // same record getGroupEntry plots: getDateLabel and the group array both take the x index.
    int position = e.getXIndex();
    String dateString = getDateLabel(position);
    WeightData data = items.get(getGroups().getEnd(position));
    // The three-argument UnitValue converts the record's weight from its stored unit to the
    // display unit from getUnit.
    Units.UnitValue uv = new Units.UnitValue(data.getWeight(), data.getMassUnit(), getUnit());
    StringArray strArry = uv.stringArray(getContext());
    // The date and a newline are placed in front of the value pieces, so the value text starts at
    // piece 1; the spans below use the offsets that pos returns.
    strArry.appendStart(String.format("%s\n", dateString));

    SpannableString spanString = new SpannableString(strArry.toString());
    // Text between pos(1) and pos(2) gets a size of 15, with the true flag meaning dip, and text
    // between pos(2) and pos(3) gets the sans-serif family. When the array holds more than three
    // pieces, pos(3) to pos(5) get the same pair.
    spanString.setSpan(
        new AbsoluteSizeSpan(15, true),
        strArry.pos(1), strArry.pos(2), 0
    );

    spanString.setSpan(
        new TypefaceSpan("sans-serif"),
        strArry.pos(2), strArry.pos(3), 0
    );

    if(strArry.size() > 3) {
      spanString.setSpan(
          new AbsoluteSizeSpan(15, true),
          strArry.pos(3), strArry.pos(4), 0
      );

      spanString.setSpan(
          new TypefaceSpan("sans-serif"),
          strArry.pos(4), strArry.pos(5), 0
      );
    }
    return spanString;
  }

  private int getUnit() {
    // Falls back to kilograms while no host is attached, so conversions still have a target unit.
    return host == null ? Units.MASS_UNIT_KG : host.getMassUnit();
  }

  @Override
  public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
    // Any earlier overlay labelled highlighted, matched ignoring case, is removed before the -1
    // check below, so tapping an empty slot also clears the old overlay.
    LineDataSet set2 = (LineDataSet)((LineChart)getChart()).getLineData().getDataSetByLabel("highlighted", true);
    if(set2!=null) {
      ((LineData)((LineChart)getChart()).getData()).removeDataSet(set2);
    }

    // A -1 from the group array for this x index stops here without adding an overlay.
    if (getGroups().get(e.getXIndex()) == -1) {
      return;
    }

    // The overlay copies the value of data set 1 at the tapped x index into a one-entry set, drawn
    // as a blue circle with a white hole, and its own highlighting is off. Adding a set changes
    // the set count, so initBuffers rebuilds the renderer buffers before invalidate redraws.
    ArrayList<Entry> entries = new ArrayList<>();
    entries.add(new Entry(((LineDataSet)((LineChart)getChart()).getLineData().getDataSetByIndex(1)).getEntryForXIndex(e.getXIndex()).getVal(), e.getXIndex()));
    LineDataSet highligtedEntry = new LineDataSet(entries, "highlighted");
    highligtedEntry.setDrawValues(false);
    highligtedEntry.setHighlightEnabled(false);
    highligtedEntry.setCircleColor(Color.rgb(17, 127, 221));
    highligtedEntry.setCircleColorHole(Color.WHITE);
    highligtedEntry.setCircleSize(5f);
    highligtedEntry.setDrawCircleHole(true);


    ((LineChart)getChart()).getLineData().addDataSet(highligtedEntry);
    ((LineChart)getChart()).getRenderer().initBuffers();

    ((LineChart)getChart()).invalidate();
  }

  @Override
  public void onNothingSelected() {
    // Removes the overlay before the base class handles the empty selection.
    LineDataSet set2 = (LineDataSet)((LineData)((LineChart)getChart()).getData()).getDataSetByLabel("highlighted", true);
    if(set2!=null) {
      ((LineData)((LineChart)getChart()).getData()).removeDataSet(set2);
    }
    super.onNothingSelected();
  }

  @Override
  protected int getLabelStepCount() {
    return 1;
  }

  /**
   * Loads entries off the main thread. The weight field carries the value that updateWeight
   * computes to fetchGroupEntry, which reads it right after the call.
   */
  private class WeightLoadTask extends BaseLoadTask<LineData, Entry, LineData> {


    float weight = 0f;

    @Override
    protected LineData createData() {
      return createEmptyData();
    }

    public WeightLoadTask(ViewState viewState, boolean useUpdateDate) {
      super(viewState, useUpdateDate);
    }

    protected LineData createEmptyData() {
      return new LineData();
    }

    @Override
    protected Entry fetchEntry(int startIndex, int endIndex) {

      // Only an index inside items gives a real entry, placed at x index 0; -1 or an index past
      // the end returns createEntry's null. The local weight shadows the field, so the field is
      // not changed here.
      if(startIndex > -1 && items.size() > startIndex) {
        WeightData data = items.get(startIndex);
        UnitValue uv = new UnitValue(data.getWeight(), data.getMassUnit(), getUnit());
        float weight = uv
            .value(getContext());
        return new Entry(weight, 0);
      }else{
        return createEntry();
      }
    }

    @Override
    protected boolean shouldContinue(int position) {
      if(viewState != ViewState.DAILY && position == 0) return true;
      else return false;
    }

    @Override
    protected Entry fetchGroupEntry(GroupArray group, int groupIndex, int groupSize) {

      // When start equals end, the group holds one record and goes through fetchEntry. A wider
      // group takes its last record's weight through updateWeight and uses groupIndex as both x
      // and data; for example, group 3 spanning items 5 to 8 plots items[8] at x 3. The -1 start
      // check runs only when groupSize is not positive and returns a value of -1 at x 0. With a
      // positive groupSize, a group whose start and end are both -1 reaches fetchEntry and yields
      // null.
      int startIndex = group.getStart(groupIndex);
      int endIndex = group.getEnd(groupIndex);

      if(groupSize > 0){
        if ((endIndex - startIndex) == 0) {
          return fetchEntry(startIndex, groupSize);
        } else {
          updateWeight(items, group.getStart(groupIndex), group.getEnd(groupIndex));

          return new Entry(weight, groupIndex, groupIndex);
        }
      }

      if (startIndex == -1) {
        return new Entry(-1, 0);
      }

      if ((endIndex - startIndex) == 0) {
        return fetchEntry(startIndex, groupSize);
      } else {
        updateWeight(items, group.getStart(groupIndex), group.getEnd(groupIndex));

        return new Entry(weight, groupIndex, groupIndex);
      }

    }

    protected void updateWeight(ArrayList<WeightData> list, int fromPos, int toPos) {
      // An empty list leaves weight at its earlier value, which is 0 in a new task. Only toPos is
      // read, so the result is the last record's weight converted to the display unit.
      if(list.size() == 0) return;

      WeightData data = list.get(toPos);

      UnitValue uv = new UnitValue(data.getWeight(), data.getMassUnit(), getUnit());
      weight = uv.value(getContext());
    }

    @Override
    protected Entry createEntry() {
      // fetchEntry returns this null for any index outside items.
      return null;
    }
  }


}
