package com.garnolia.healthcare.base.callback;

/**
 * Holds a list's count and index along with position, ratio and alpha values.
 */
public interface ListScrollState {
    void setCount(int count);
    void setIndex(int index);
    void reset2();
    void setAlpha2(float maxAlpha);

    int getCount2();
    int getIndex();
    int getPosition();
    float getRatio();

}
