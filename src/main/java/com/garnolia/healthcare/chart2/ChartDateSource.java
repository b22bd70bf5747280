/*
 * Declares one accessor through which a chart, typed by chart and data classes, gives the Calendar
 * date it shows.
 */
package com.garnolia.healthcare.chart2;

import com.garnolia.healthcare.data.dto.DtoData;
import com.garnolia.healthcare.data.dto.InfoDate;
import com.github.mikephil.charting.charts.BarLineChartBase;

import java.util.Calendar;

public interface ChartDateSource<T extends BarLineChartBase,E extends DtoData & InfoDate>{

	Calendar getDate();
}
