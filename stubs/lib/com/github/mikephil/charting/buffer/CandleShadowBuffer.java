// Stand-in for MPAndroidChart 2.x CandleShadowBuffer, written from this project's calls.
package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.CandleEntry;

import java.util.List;

/** Four values per candle: x, high, x, low. */
public class CandleShadowBuffer extends AbstractBuffer<CandleEntry> {

    public CandleShadowBuffer(int size) {
        super(size);
    }

    public void feed(List<CandleEntry> entries) {
        index = 0;
        int end = feedEnd(entries);
        for (int i = mFrom; i < end; i++) {
            CandleEntry e = entries.get(i);
            add(e.getXIndex());
            add(e.getHigh() * phaseY);
            add(e.getXIndex());
            add(e.getLow() * phaseY);
        }
    }
}
