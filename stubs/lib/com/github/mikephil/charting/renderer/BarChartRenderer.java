// Stand-in for MPAndroidChart 2.x BarChartRenderer, written from this project's calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.BarDataProvider;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Each entry as a bar from 0 to its value, centred on its x index; a highlighted bar in the highlight colour. */
public class BarChartRenderer extends DataRenderer {

    protected BarDataProvider mChart;

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    /** Bars are computed as they are drawn, so there is nothing to size. */
    @Override
    public void initBuffers() {
    }

    @Override
    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null) return;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            BarDataSet set = data.getDataSetByIndex(i);
            if (set.isVisible()) drawDataSet(c, set, i);
        }
    }

    protected void drawDataSet(Canvas c, BarDataSet dataSet, int index) {
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            BarEntry e = dataSet.getYVals().get(i);
            mRenderPaint.setColor(dataSet.getColor(i));
            c.drawRect(barRect(dataSet, e), mRenderPaint);
        }
    }

    /** The bar of an entry in pixels: left, top, right, bottom. */
    protected RectF barRect(BarDataSet dataSet, BarEntry e) {
        float half = (1f - dataSet.getBarSpace()) / 2f;
        float[] pts = {e.getXIndex() - half, e.getVal() * mAnimator.getPhaseY(), e.getXIndex() + half, 0f};
        mChart.getTransformer(dataSet.getAxisDependency()).pointValuesToPixel(pts);
        return new RectF(pts[0], Math.min(pts[1], pts[3]), pts[2], Math.max(pts[1], pts[3]));
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        for (Highlight h : indices) {
            BarDataSet set = mChart.getBarData().getDataSetByIndex(h.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) continue;
            BarEntry e = set.getEntryAtXIndex(h.getXIndex());
            if (e == null) continue;
            mHighlightPaint.setStyle(Paint.Style.FILL);
            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setAlpha(set.getHighLightAlpha());
            c.drawRect(barRect(set, e), mHighlightPaint);
        }
    }
}
