package com.garnolia.healthcare.data.view;

/**
 * view for Chart<br>
 */
public interface ChartView {
}
