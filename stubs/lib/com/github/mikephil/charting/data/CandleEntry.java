// Stand-in for MPAndroidChart 2.x CandleEntry, written from this project's calls.
package com.github.mikephil.charting.data;

/** A shadow from high to low (open and close are not kept: no body is drawn); its value is the middle of the shadow. */
public class CandleEntry extends Entry {

    private final float mShadowHigh;
    private final float mShadowLow;

    public CandleEntry(int xIndex, float shadowH, float shadowL, float open, float close) {
        this(xIndex, shadowH, shadowL, open, close, null);
    }

    public CandleEntry(int xIndex, float shadowH, float shadowL, float open, float close, Object data) {
        super((shadowH + shadowL) / 2f, xIndex, data);
        mShadowHigh = shadowH;
        mShadowLow = shadowL;
    }

    public float getHigh() {
        return mShadowHigh;
    }

    public float getLow() {
        return mShadowLow;
    }
}
