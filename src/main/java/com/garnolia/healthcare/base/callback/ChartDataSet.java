/*
 * Adds, removes and selects keyed chart entries and reports a float value.
 */
package com.garnolia.healthcare.base.callback;

public interface ChartDataSet {
    void addEntry(String key, float x, float y);
    void removeEntry(String key);
    void selectItem(String key);
    float getValue();
}
