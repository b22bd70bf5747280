// Stand-in for MPAndroidChart 2.x ScatterChart, written from this project's calls.
package com.github.mikephil.charting.charts;

/** Only its shape enum is used here (scatter data is drawn by the combined chart). */
public class ScatterChart {

    public enum ScatterShape {
        CIRCLE
    }
}
