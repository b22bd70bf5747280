package com.garnolia.healthcare.chart2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garnolia.healthcare.R;
import com.garnolia.healthcare.data.dto.BpData;
import com.garnolia.healthcare.data.dto.PedData;
import com.garnolia.healthcare.data.dto.SleepData;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CombinedData;

import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/** The rows the chart tests store, and what they read back from a chart. */
public final class ChartTestData {
    private ChartTestData() { }

    public static BpData bp(int sys, int dia, int pulse, Calendar date) {
        BpData data = new BpData();
        data.setSystolic(sys);
        data.setDiastolic(dia);
        data.setMean((sys + 2f * dia) / 3);
        data.setHeartrate(pulse);
        data.setCheckDate(date);
        data.setRecordType(0);
        data.setError(0);
        return data;
    }

    /** A step record of the steps at date, its other counts 1. */
    public static PedData ped(Calendar date, int steps) {
        PedData ped = new PedData();
        ped.setCheckDate(date);
        ped.setActivity(steps);
        ped.setCalorie(1);
        ped.setTotalActive(1f);
        ped.setActiveTime(1);
        ped.setLongestActive(1);
        ped.setLongestIdle(1);
        ped.setMaxSteps(1);
        return ped;
    }

    /** A sleep record with the flag from start to end, its sleep minutes 0 but the total. */
    public static SleepData sleep(int flag, Calendar start, Calendar end, int totalSleepTime) {
        SleepData sleep = new SleepData();
        sleep.setFlag(flag);
        sleep.setStartDate(start);
        sleep.setEndDate(end);
        sleep.setSoundSleep(0);
        sleep.setLightSleep(0);
        sleep.setTotalSleepTime(totalSleepTime);
        sleep.setWakeUp(0);
        return sleep;
    }

    /** "high/low" of candle set i at x. */
    public static String candle(BarLineChartBase chart, int set, int x) {
        CandleEntry e = (CandleEntry) ((CombinedData) chart.getData()).getCandleData().getDataSetByIndex(set).getEntryForXIndex(x);
        return (int) e.getHigh() + "/" + (int) e.getLow();
    }

    /** The value of the first data set at x. */
    public static float bar(BarLineChartBase chart, int x) {
        return ((BarLineScatterCandleBubbleData) chart.getData()).getDataSetByIndex(0).getYValForXIndex(x);
    }

    /** Taps the chart at value (x, y) on its left axis, draws it, and gives the text of the marker it holds. */
    public static String markerText(BarLineChartBase chart, float x, float y) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        float[] pt = {x, y};
        chart.getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(pt);
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pt[0], pt[1], 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, pt[0], pt[1], 0));
        chart.draw(canvas);
        View marker = ReflectionHelpers.getField(chart, "mMarkerView");
        return ((TextView) marker.findViewById(R.id.tvContent)).getText().toString();
    }
}
