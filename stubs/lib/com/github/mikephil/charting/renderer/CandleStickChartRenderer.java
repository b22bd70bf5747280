// Stand-in for MPAndroidChart 2.x CandleStickChartRenderer, written from this project's calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.CandleDataProvider;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Sets the x bounds and hands each visible set to drawDataSet. The app always replaces this renderer
 * with its own subclass (CandleShadowRenderer), which sizes its own buffers and draws the sets and
 * highlights, so the drawing here is left empty.
 */
public class CandleStickChartRenderer extends DataRenderer {

    protected CandleDataProvider mChart;

    public CandleStickChartRenderer(CandleDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void initBuffers() {
    }

    @Override
    public void drawData(Canvas c) {
        CandleData data = mChart.getCandleData();
        if (data == null) return;
        calcXBounds(mChart);
        for (CandleDataSet set : data.getDataSets()) {
            if (set.isVisible()) drawDataSet(c, set);
        }
    }

    protected void drawDataSet(Canvas c, CandleDataSet dataSet) {
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
    }
}
