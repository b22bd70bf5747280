// Stand-in for MPAndroidChart 2.x LineChartRenderer, written from this project's calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.LineDataProvider;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Hands each visible set to drawDataSet and draws the highlight lines. The app always replaces this
 * renderer with its own subclass (CustomLineChartRenderer), which draws the sets with toPixels and
 * drawCircle, so drawDataSet is left empty here.
 */
public class LineChartRenderer extends DataRenderer {

    protected LineDataProvider mChart;

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    /** Lines are computed as they are drawn, so there is nothing to size. */
    @Override
    public void initBuffers() {
    }

    @Override
    public void drawData(Canvas c) {
        LineData data = mChart.getLineData();
        if (data == null) return;
        for (LineDataSet set : data.getDataSets()) {
            if (set.isVisible()) drawDataSet(c, set);
        }
    }

    /** The entries of a set in pixels, as x/y pairs. */
    protected float[] toPixels(LineDataSet dataSet) {
        List<Entry> yVals = dataSet.getYVals();
        float[] pts = new float[yVals.size() * 2];
        for (int i = 0; i < yVals.size(); i++) {
            pts[i * 2] = yVals.get(i).getXIndex();
            pts[i * 2 + 1] = yVals.get(i).getVal() * mAnimator.getPhaseY();
        }
        mChart.getTransformer(dataSet.getAxisDependency()).pointValuesToPixel(pts);
        return pts;
    }

    protected void drawDataSet(Canvas c, LineDataSet dataSet) {
    }

    protected void drawCircle(Canvas c, LineDataSet dataSet, float x, float y) {
        mRenderPaint.setStyle(Paint.Style.FILL);
        mRenderPaint.setColor(dataSet.getCircleColor());
        c.drawCircle(x, y, dataSet.getCircleSize(), mRenderPaint);
        if (dataSet.isDrawCircleHoleEnabled()) {
            mRenderPaint.setColor(dataSet.getCircleHoleColor());
            c.drawCircle(x, y, dataSet.getCircleSize() / 2f, mRenderPaint);
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        for (Highlight h : indices) {
            LineDataSet set = mChart.getLineData().getDataSetByIndex(h.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) continue;
            float y = set.getYValForXIndex(h.getXIndex());
            if (Float.isNaN(y)) continue;
            float[] pts = {h.getXIndex(), y * mAnimator.getPhaseY()};
            mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);
            drawHighlightLines(c, pts[0], pts[1], set);
        }
    }
}
