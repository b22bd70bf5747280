package com.garnolia.healthcare.chart;

import android.content.Context;
import android.graphics.Canvas;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Combined chart that draws a single marker for a group of highlights instead of one marker per
 * highlight.
 */
public class BpCombinedChart extends CombinedChart {

    public BpCombinedChart(Context context) {
        super(context);
    }

    /**
     * draws the MarkerView on a single highlighted position:
     * the third highlight if there are more than two, else the first
     */
    @Override
    protected void drawMarkers(Canvas canvas) {

        if (mMarkerView == null || !mDrawMarkerViews || !valuesToHighlight())
            return;

        int hSize = mIndicesToHighlight.length;

        int i = 2;
        if (hSize <= 2) i = 0;

        Highlight highlight = mIndicesToHighlight[i];

        int xIndex = highlight.getXIndex(); // get the x-position
        highlight.getDataSetIndex();

        float deltaX = xIndex;

        // The marker is skipped until the x animation phase has reached this index.
        if (deltaX <= mDeltaX && deltaX <= mDeltaX * mAnimator.getPhaseX()) {

            Entry e = mData.getEntryForHighlight(mIndicesToHighlight[i]);

            // make sure entry not null
            if (e == null || e.getXIndex() != mIndicesToHighlight[i].getXIndex())
                return;

            float[] pos = getMarkerPosition(e, highlight);

            // check bounds
            if (!mViewPortHandler.isInBounds(pos[0], pos[1]))
                return;

            // callbacks to update the content
            mMarkerView.refreshContent(e, highlight);

            // draw the marker view
            mMarkerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mMarkerView.layout(0, 0, mMarkerView.getMeasuredWidth(), mMarkerView.getMeasuredHeight());

            // A marker that would reach past the top edge is pushed down by the overflow. For
            // example, height 80 at y 30 gives a gap of 50, so it is drawn at y 80.
            if (pos[1] - mMarkerView.getHeight() <= 0) {
                float gap = mMarkerView.getHeight() - pos[1];
                mMarkerView.draw(canvas, pos[0], pos[1] + gap);
            } else
                mMarkerView.draw(canvas, pos[0], pos[1]);
        }
    }

}
