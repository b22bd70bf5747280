// Stand-in for MPAndroidChart 2.x ScatterChartRenderer, written from this project's calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.ScatterBuffer;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.ScatterDataProvider;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Sizes one buffer per set. The app always replaces this renderer with its own subclass
 * (ScatterCircleRenderer), which draws the sets and highlights, so the drawing here is left empty.
 */
public class ScatterChartRenderer extends DataRenderer {

    protected ScatterDataProvider mChart;
    protected ScatterBuffer[] mScatterBuffers;

    public ScatterChartRenderer(ScatterDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void initBuffers() {
        ScatterData data = mChart.getScatterData();
        if (data == null) return;
        mScatterBuffers = new ScatterBuffer[data.getDataSetCount()];
        for (int i = 0; i < mScatterBuffers.length; i++) {
            mScatterBuffers[i] = new ScatterBuffer(data.getDataSetByIndex(i).getEntryCount() * 2);
        }
    }

    @Override
    public void drawData(Canvas c) {
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
    }
}
