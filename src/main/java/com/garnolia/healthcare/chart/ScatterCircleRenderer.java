package com.garnolia.healthcare.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.garnolia.healthcare.utils.GroupArray;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.ScatterBuffer;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.ScatterDataProvider;
import com.github.mikephil.charting.renderer.ScatterChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * 음수 값은 그리지 않고, 데이터셋마다 테두리 원과 채운 원을 번갈아 그린다
 * MPAndroidChart ScatterChartRenderer.java 참고
 */
public class ScatterCircleRenderer extends ScatterChartRenderer {
    GroupArray groupArray = null;

    public ScatterCircleRenderer(ScatterDataProvider chart, ChartAnimator animator,
            ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public void drawData(Canvas c) {

        ScatterData scatterData = mChart.getScatterData();

        int dataSetCount = scatterData.getDataSetCount();
        for (int i = 0; i < dataSetCount; i++) {

            ScatterDataSet set = scatterData.getDataSetByIndex(i);

            if (set.isVisible()) {
                Paint.Style drawStyle;
                if (i % 2 == 0)
                    drawStyle = Paint.Style.STROKE;
                else
                    drawStyle = Paint.Style.FILL_AND_STROKE;

                drawScatterCircles(c, set, drawStyle);
            }
        }
    }

    /**
     * 데이터셋의 값을 원으로 그린다
     *
     * @param c         캔버스
     * @param dataSet   스캐터 데이터셋
     * @param drawStyle 원 그리기 스타일
     */
    protected void drawScatterCircles(Canvas c, ScatterDataSet dataSet, Paint.Style
            drawStyle) {
        // 테두리 원은 위로 조금 올려 그린다
        int holeSize = 0;
        if((drawStyle == Paint.Style.STROKE)) {
            holeSize = 4;
        }

        mRenderPaint.setStrokeWidth(4.5f);

        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

        float phaseX = mAnimator.getPhaseX();
        float phaseY = mAnimator.getPhaseY();

        List<Entry> yVals = dataSet.getYVals();

        final float circleRadius = dataSet.getScatterShapeSize() / 2f;
        dataSet.getScatterShape();

        int setIndex = mChart.getScatterData().getIndexOfDataSet(dataSet);

        ScatterBuffer buffer = mScatterBuffers[setIndex];

        buffer.setPhases(phaseX, phaseY);
        buffer.feed(yVals);

        trans.pointValuesToPixel(buffer.buffer);

        mRenderPaint.setStyle(drawStyle);

        for (int i = 0; i < buffer.size(); i += 2) {

            if (!mViewPortHandler.isInBoundsRight(buffer.buffer[i]))
                break;

            if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[i])
                    || !mViewPortHandler.isInBoundsY(buffer.buffer[i + 1]))
                continue;

            // data 기준 인덱스
            int dataIndex = i / 2;

            // 음수엔트리를 지운다
            if (yVals.get(dataIndex).getVal() < 0) {
                continue;
            }

            mRenderPaint.setColor(dataSet.getColor(dataIndex));

            c.drawCircle(buffer.buffer[i], buffer.buffer[i+1]-holeSize, circleRadius, mRenderPaint);
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {

        for (int i = 0; i < indices.length; i++) {

            ScatterDataSet set = mChart.getScatterData()
                    .getDataSetByIndex(indices[i].getDataSetIndex());

            if (set == null || !set.isHighlightEnabled())
                continue;

            int xIndex = indices[i].getXIndex(); // get the x-position

            mHighlightPaint.setColor(set.getColor(xIndex));
            mHighlightPaint.setStrokeWidth(set.getHighlightLineWidth());
            //get drawStyle
            Paint.Style drawStyle;
            if (i % 2 == 0) {
                drawStyle = Paint.Style.STROKE;
            } else {
                drawStyle = Paint.Style.FILL_AND_STROKE;
            }
            int holeSize = 0;
            if ((drawStyle == Paint.Style.STROKE)) {
                holeSize = 4;
            }

            mHighlightPaint.setStyle(drawStyle);

            if (xIndex > mChart.getXChartMax() * mAnimator.getPhaseX())
                continue;

            final float yVal = set.getYValForXIndex(xIndex);

            if (Float.isNaN(yVal))
                continue;

            // 음수엔트리를 지운다
            if (yVal < 0) {
                continue;
            }

            float y = yVal * mAnimator.getPhaseY(); // get the y-position

            float circleRadius = set.getScatterShapeSize() / 2f;

            float[] pts = new float[] {
                    xIndex, mChart.getYChartMax(),
                    xIndex, mChart.getYChartMin(),
                    mChart.getXChartMin(), y,
                    mChart.getXChartMax(),y
            };

            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            trans.pointValuesToPixel(pts);

            c.drawCircle(pts[0], pts[5] - holeSize , circleRadius, mHighlightPaint);
        }
    }

}
