// Stand-in for MPAndroidChart 2.x CandleDataSet, written from this project's calls.
package com.github.mikephil.charting.data;

import android.graphics.Paint;

import java.util.List;

public class CandleDataSet extends DataSet<CandleEntry> {

    private int mShadowColor = -1;
    private float mShadowWidth = 3f;

    public CandleDataSet(List<CandleEntry> yVals, String label) {
        super(yVals, label);
    }

    /** -1 (the default) draws the shadow in the set's colour. */
    public int getShadowColor() {
        return mShadowColor;
    }

    public void setShadowColor(int color) {
        mShadowColor = color;
    }

    public float getShadowWidth() {
        return mShadowWidth;
    }

    public void setShadowWidth(float width) {
        mShadowWidth = width;
    }

    /** Candle bodies are never drawn here (the app draws only shadows). */
    public void setBodySpace(float space) {
    }

    /** Candle bodies are never drawn here. */
    public void setIncreasingColor(int color) {
    }

    /** Candle bodies are never drawn here. */
    public void setDecreasingColor(int color) {
    }

    /** Candle bodies are never drawn here. */
    public void setDecreasingPaintStyle(Paint.Style style) {
    }

    @Override
    protected float getEntryMin(CandleEntry e) {
        return e.getLow();
    }

    @Override
    protected float getEntryMax(CandleEntry e) {
        return e.getHigh();
    }
}
