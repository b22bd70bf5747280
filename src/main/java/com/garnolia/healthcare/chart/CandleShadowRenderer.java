package com.garnolia.healthcare.chart;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.CandleBodyBuffer;
import com.github.mikephil.charting.buffer.CandleShadowBuffer;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.CandleDataProvider;
import com.github.mikephil.charting.renderer.CandleStickChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * 봉차트 그림자 부분 오버라이딩 및 예외처리
 */
public class CandleShadowRenderer extends CandleStickChartRenderer {

    private CandleShadowBuffer[] shadowBuffers;
    private CandleBodyBuffer[] bodyBuffers;

    public CandleShadowRenderer(CandleDataProvider chart, ChartAnimator animator,
            ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public void initBuffers() {
        super.initBuffers();
        CandleData candleData = mChart.getCandleData();
        shadowBuffers = new CandleShadowBuffer[candleData.getDataSetCount()];
        bodyBuffers = new CandleBodyBuffer[candleData.getDataSetCount()];
        int index;
        // 그림자와 몸체를 위한 버퍼 초기화
        for (index = 0; index < shadowBuffers.length; index++) {
            CandleDataSet set = candleData.getDataSetByIndex(index);
            shadowBuffers[index] = new CandleShadowBuffer( set.getValueCount() * 4);
            bodyBuffers[index] = new CandleBodyBuffer(set.getValueCount() * 4);
        }
    }


    /**
     * dataSets 의 봉 그림자 그린다
     *
     * @param c        캔버스
     * @param dataSet  데이터셋
     */
    @Override
    protected void drawDataSet(Canvas c, CandleDataSet dataSet) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

        float phaseX = mAnimator.getPhaseX();
        float phaseY = mAnimator.getPhaseY();

        int dataSetIndex = mChart.getCandleData().getIndexOfDataSet(dataSet);
        List<CandleEntry> yVals = dataSet.getYVals();
        int minx = Math.max(dataSet.getEntryPosition(dataSet.getEntryForXIndex(mMinX)), 0);
        int maxx = Math.min(dataSet.getEntryPosition(dataSet.getEntryForXIndex(mMaxX)) + 1, yVals.size());

        int range = maxx - minx;
        int bodyBufferSize = range * 4;
        int dataStartX = (int) Math.ceil(range * phaseX + minx);

        CandleShadowBuffer shadowBuffer = shadowBuffers[dataSetIndex];

        // 버퍼 데이터 그리기
        shadowBuffer.setPhases(phaseX, phaseY);
        shadowBuffer.limitFrom(minx);
        shadowBuffer.limitTo(maxx);
        shadowBuffer.feed(yVals);
        trans.pointValuesToPixel(shadowBuffer.buffer);

        // 각 필드에 적용
        mRenderPaint.setStrokeWidth(dataSet.getShadowWidth());
        for (int j = 0; j < bodyBufferSize; j += 4) {
            // 상한 또는 하한 체크
            if (!fitsBounds(yVals.get(j / 4 + minx).getXIndex(), mMinX, dataStartX))
                continue;

            // 음수엔트리를 지운다
            if (yVals.get(j / 4 + minx).getVal() < 0) {
                continue;
            }

            mRenderPaint.setColor(
                    dataSet.getShadowColor() == -1 ? dataSet.getColor(j / 4 + minx) : dataSet.getShadowColor());
            mRenderPaint.setStyle(Paint.Style.STROKE);
            c.drawLine(
                    shadowBuffer.buffer[j], shadowBuffer.buffer[j + 1],
                    shadowBuffer.buffer[j + 2], shadowBuffer.buffer[j + 3], mRenderPaint);

        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {

        int lastXIndex = -1;
        for (Highlight highlight : indices) {
            int xChartIndex = highlight.getXIndex();

            CandleDataSet set = mChart.getCandleData().getDataSetByIndex(highlight.getDataSetIndex());

            if (set == null || !set.isHighlightEnabled())
                continue;

            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setStrokeWidth(set.getHighlightLineWidth());

            CandleEntry e = set.getEntryForXIndex(xChartIndex);

            if (e == null || e.getXIndex() != xChartIndex)
                continue;

            if (e.getHigh() < 0) {
                continue;
            }

            float low = e.getLow() * mAnimator.getPhaseY();
            float high = e.getHigh() * mAnimator.getPhaseY();
            float y = (low + high) / 2f;

            float[] pts = new float[] {
                    xChartIndex, high,
                    xChartIndex, low,
                    mChart.getXChartMin(), y,
                    mChart.getXChartMax(), y
            };

            mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);

            Path path = new Path();

            if(lastXIndex < 0) {
                // Draw a dashed vertical line across the content area.
                path.reset();

                path.moveTo(pts[0], mViewPortHandler.contentTop());
                path.lineTo(pts[0], mViewPortHandler.contentBottom());

                Paint highlightPaint = new Paint();
                highlightPaint.setStyle(Paint.Style.STROKE);

                highlightPaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));
                highlightPaint.setColor(set.getHighLightColor());

                c.drawPath(path, highlightPaint);

                lastXIndex = xChartIndex;
            }

            // draw the shadow
            path.reset();
            path.moveTo(pts[0], pts[1]);
            path.lineTo(pts[2], pts[3]);

            c.drawPath(path, mHighlightPaint);
        }
    }
}
