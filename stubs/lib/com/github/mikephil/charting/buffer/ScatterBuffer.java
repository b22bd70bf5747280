// Stand-in for MPAndroidChart 2.x ScatterBuffer, written from this project's calls.
package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/** Two values per entry: x, value. */
public class ScatterBuffer extends AbstractBuffer<Entry> {

    public ScatterBuffer(int size) {
        super(size);
    }

    public void feed(List<Entry> entries) {
        index = 0;
        int end = feedEnd(entries);
        for (int i = mFrom; i < end; i++) {
            Entry e = entries.get(i);
            add(e.getXIndex());
            add(e.getVal() * phaseY);
        }
    }
}
