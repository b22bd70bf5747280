/*
 * Turns a chart item's date source into a Calendar and reports the current view state.
 */
package com.garnolia.healthcare.base.callback;

import com.garnolia.healthcare.utils.Utils;
import com.garnolia.healthcare.chart2.ChartDateSource;

import java.util.Calendar;

public interface ChartCalendarProvider {
    Calendar getCalendarFromChartItem(ChartDateSource chartItem);
    Utils.ViewState getViewState();
}
