// Stand-in for MPAndroidChart 2.x AbstractBuffer, written from this project's calls.
package com.github.mikephil.charting.buffer;

import java.util.List;

/** Holds the x/y values of entries [from, to) in chart units, ready for Transformer.pointValuesToPixel. */
public abstract class AbstractBuffer<T> {

    public final float[] buffer;
    protected int index = 0;
    protected float phaseX = 1f;
    protected float phaseY = 1f;
    protected int mFrom = 0;
    protected int mTo = Integer.MAX_VALUE;

    public AbstractBuffer(int size) {
        buffer = new float[size];
    }

    public void setPhases(float phaseX, float phaseY) {
        this.phaseX = phaseX;
        this.phaseY = phaseY;
    }

    public void limitFrom(int from) {
        mFrom = Math.max(from, 0);
    }

    public void limitTo(int to) {
        mTo = Math.max(to, 0);
    }

    public int size() {
        return buffer.length;
    }

    /** The entries to feed, after the limits and the x phase. */
    protected int feedEnd(List<T> entries) {
        int to = Math.min(mTo, entries.size());
        return (int) Math.ceil((to - mFrom) * phaseX + mFrom);
    }

    protected void add(float value) {
        if (index < buffer.length) buffer[index++] = value;
    }
}
