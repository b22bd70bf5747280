// Stand-in for MPAndroidChart 2.x CandleBodyBuffer, written from this project's calls.
package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.CandleEntry;

/** Room for four values per candle; the app allocates these but draws no bodies, so nothing feeds them. */
public class CandleBodyBuffer extends AbstractBuffer<CandleEntry> {

    public CandleBodyBuffer(int size) {
        super(size);
    }
}
